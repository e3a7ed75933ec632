package java.security;

import sun.security.pkcs.PKCS5;

/**
 * Base class for symmetric cipher implementations supplied by providers.
 * It defines the engine methods a provider implements and the static
 * methods that create concrete cipher objects for a transformation.
 *
 * <p> A Cipher object can be in one of the following states:
 * <ul>
 * <li>Uninitialized
 * <li>For encryption
 * <li>For decryption
 * </ul>
 *
 * <p> A Cipher is initialized for encryption with
 * <code>initEncrypt(Key)</code> and for decryption with
 * <code>initDecrypt(Key)</code>. The <code>crypt</code> methods process
 * the data and finish the operation.
 */ 

public  abstract class Cipher implements Cloneable
{
    /**
     * Possible states of the <code>Cipher</code> object
     */
    public static final int UNINITIALIZED					= (int)0;
    public static final int ENCRYPT						= (int)1;
    public static final int DECRYPT						= (int)2;

    private int state										=UNINITIALIZED ;

    final static int ECB										= 0;
    final static int CBC										= 1;
    final static int CFB										= 2;
    final static int OFB										= 3;

    final static int PKCS5  = 0;

    /**
     * Fields used to determine what type of processing has to be
     * performed for the current instance of <code>Cipher</code>
     */
    
    int type								=-1;

    final static int PADDING_BUFFERING							= 0;
    final static int PADDING_NON_BUFFERING						= 1;
    final static int NON_PADDING_BUFFERING						= 2;
    final static int NON_PADDING_NON_BUFFERING					= 3;

    Padding paddingObject;
    byte[] buffer;
    int bufferLen;
    int blockSize;
    private String algName;
    private String modeName;
    private String paddingName;
    private String provider;
    protected CipherPermit permit;

    /**
     * A byte buffer to hold output from the update methods.
     */

    byte[]                  updateBuffer;

    /**
     * Constructs a new instance of <code>Cipher</code>.
     */

    protected Cipher()
    {
    }

    /**
     * The two flags select which of the four update paths is used. The no-argument constructor
     * leaves type at -1.
     */
    protected Cipher( boolean bufferingEngine , boolean padding , String provider ) {
	if( padding && bufferingEngine )
	    type = PADDING_BUFFERING;
	else if( padding && !bufferingEngine )
	    type = PADDING_NON_BUFFERING;
	else if( !padding && bufferingEngine )
	    type = NON_PADDING_BUFFERING;
	else if( !padding && !bufferingEngine )
	    type = NON_PADDING_NON_BUFFERING;
	this.provider = provider;
    }

    /**
     * Sets the permit object of this cipher.
     *
     * @param permit the <code>CipherPermit</code> object.
     */

    void setPermit( CipherPermit permit ) {
	this.permit = permit;
    }

    /**
     * Returns a <code>Cipher</code> object that implements the 
     * specified transformation.
     *
     * @param permit the CipherPermit object to set on a found implementation.
     * @param transformation the transformation required
     *
     * @return a Cipher object that implements a transformation of
     *			<i>transformation</i>.
     * @exception NoSuchAlgorithmException if <i>algorithm</i> not found
     *
     * @see Security
     */

    static Cipher getInstance( CipherPermit permit , String transformation ) throws NoSuchAlgorithmException {
	try {
	    // A provider that registers the full transformation name is tried first. A null result
	    // means no such provider exists.
	    Cipher cipher = (Cipher) getImplNoException(permit, transformation, "Cipher",null);
	    
	    // Without full decomposition, a name with no slash is kept whole and does not throw.
	    PrivateAlgorithm privateAlgorithm = new PrivateAlgorithm( transformation, false );
	    
	    // The fallback builds only ECB with PKCS#5 padding. Every other mode throws
	    // ProviderException.
	    if( cipher == null ) {	    	//There is no concrete implementation
		// Decompose and parse the specified transformation.
		privateAlgorithm  = new PrivateAlgorithm(transformation);

		//Obtain an implementation of the algorithm alone
		//and set up the mode and padding on it.
		cipher = (Cipher) Security.getImpl(privateAlgorithm.algName, "Cipher",(String) null)[0];
		cipher.setPermit( permit );
		switch( privateAlgorithm.mode ) {
		case ECB:   // ECB/<padding>
		   switch( privateAlgorithm.padding ) {
		   case PKCS5:    //PKCS5 Padding  
		   cipher.setPadding(new PKCS5());
		   break;
		   default:
		   throw new InternalError("unknown standard padding: " + privateAlgorithm.padding);
		   }
		   break;
	       case CBC:   //CBC Mode
		   throw new ProviderException("default not implemented");
	       case CFB:   //CFB Mode 
		   throw new ProviderException("default not implemented");
	       case OFB:   //OFB Mode 
		   throw new ProviderException("default not implemented");
	       default:
		   throw new InternalError("unknown standard mode: " + privateAlgorithm.mode);

		}
	    }
	    // This runs after setPadding, so the parsed padding name replaces the one taken from
	    // paddingScheme.
	    cipher.initialize( privateAlgorithm );
	    return cipher;
	} catch( NoSuchProviderException e ) {
	    // The provider is null here, so NoSuchProviderException is reported as an internal error.
	    throw new InternalError("no provider specified");
	}
    }

    /**
     * A transformation for the cipher object, parsed from
     * <algorithm>/<Mode>/<Padding>
     */

    static class PrivateAlgorithm {

	String algName;
	int mode								= -1;
	String modeName;
	int padding								= -1;
	String paddingName;

	PrivateAlgorithm( String algName ) throws NoSuchAlgorithmException {
	    this( algName , true );
	}

	/**
	 * Accepted forms: "A" keeps A whole and throws only when doFullDecompose is set. In "A/M", M
	 * is taken as a mode, or as a padding if it is not a known mode. "A/M/P" needs both M and P to
	 * be known.
	 */
	PrivateAlgorithm( String algName, boolean doFullDecompose ) throws NoSuchAlgorithmException {
	    this.algName = algName;

	    int first;
	   if( (first = algName.indexOf('/')) == -1 ) {
		   if (doFullDecompose)
		       throw new NoSuchAlgorithmException( algName );	     
		   else
		       return;
	   }

	    this.algName = algName.substring( 0 , first );

	    //At this point we have the algorithm.

	   int second;
	   String tModeName, tPaddingName;
	   if( (second = algName.indexOf('/' , first+1)) == -1 ) {

	       tModeName = algName.substring(first+1);
	       int tMode = getMode( tModeName );
	       if (tMode != -1) {
		   mode = tMode;
		   modeName = tModeName;
		   return;
	       }
	       if (getPadding( tModeName ) != -1) {
		   padding = mode;
		   paddingName = tModeName;
		   return;
	       }
	       if (doFullDecompose)
		   throw new NoSuchAlgorithmException( "unknown mode or padding: " + tModeName );
	       else
		   return;

	   }

	    //Get the mode
	    tModeName = algName.substring( first+1 , second );
	   // With two slashes, an unknown mode or padding throws even when doFullDecompose is false.
	   mode = getMode( tModeName );
	   if( mode == -1 )
	       throw new NoSuchAlgorithmException( "unknown mode " + tModeName );
	   modeName = tModeName;

	   //Get the padding
	   paddingName = algName.substring(second+1);
	   padding = getPadding(paddingName);
	   if( padding == -1  )
	       throw new NoSuchAlgorithmException( "unknown padding " + paddingName );
	}

	//Map a mode string to a constant
	static int getMode( String mode ) {
	    int tMode = -1;
	    if( mode.equals("ECB") )
		tMode = ECB;
	    else if( mode.equals("CBC") )
		tMode = CBC;
	    else if( mode.equals("CFB") )
		tMode = CFB;
	    else if( mode.equals("OFB") )
		tMode = OFB;

	    return tMode;
	}

	//Map a padding string to a constant
	static int getPadding( String padding ) {
	    int tPadding = -1;

	    // Matching is exact and case-sensitive, and "PKCS#5" is the only known padding.
	    if( padding.equals( "PKCS#5" ) )
		tPadding = PKCS5;

	    return tPadding;
	}

	public String toString() {
	    return "Private algorithm: "+algName+
		" [ "+modeName+"]" +
		"["+paddingName+"]";
	}
    }

	
    /**
     * Returns a <code>Cipher</code> object that implements the 
     * specified transformation as supplied by the specified provider.
     *
     * @param permit the CipherPermit object to set on the implementation.
     * @param transformation the transformation required
     * @param provider the name of the provider.
     *
     * @return a Cipher object that implements a transformation of
     *			<i>transformation</i>.
     * @exception NoSuchAlgorithmException if the transformation is not properly formed
     *							or a concrete implementation of the cipher cannot be created.
     *
     * @see Security
     */

    static Cipher getInstance( CipherPermit permit , String transformation , String provider ) throws 
							   NoSuchAlgorithmException {

	try {
	    // The full transformation must be registered with this provider; there is no ECB fallback
	    // here.
	    Cipher cipher = (Cipher) Security.getImpl( transformation , "Cipher" , provider )[0];

	    // Because parsing skips full decomposition, a bare algorithm name is accepted here.
	    cipher.initialize( new PrivateAlgorithm(transformation,false) );
	    cipher.setPermit( permit );
	    return cipher;
	} catch (NoSuchProviderException e) {
	    throw new InternalError("no provider specified");
	}
    }

    /**
     * Only a missing algorithm yields null. NoSuchProviderException propagates to the caller.
     */
    static Object getImplNoException( CipherPermit permit, String transform, String type, String provider )
	throws NoSuchProviderException
    {
	try {
	    Cipher cipher = (Cipher) Security.getImpl( transform , type , provider )[0];
	    cipher.setPermit( permit );
	    return cipher;
	} catch(NoSuchAlgorithmException e) {
	    return null;
	} 

    }

    final void setPadding( Padding paddingObject ) {
	this.paddingName = paddingObject.paddingScheme();
	this.paddingObject = paddingObject;
    }

    void initialize( PrivateAlgorithm algorithm ) {
	this.modeName = algorithm.modeName;
	this.paddingName = algorithm.paddingName;
	this.algName = algorithm.algName;
    }

    /**
     * Returns the state of the <code>Cipher</code> object.
     * @return the state of the <code> Cipher</code> object.
     * @see #UNINITIALIZED
     * @see #ENCRYPT
     * @see #DECRYPT
     */

    public final int getState() {
	return state;
    }

    /**
     * Gets the algorithm name of this <code>Cipher</code> object. 
     * @return the algorithm used for encryption and decryption.
     */
    public final String getAlgorithm() {
	return this.algName;
    }

    /**
     * Gets the mode of operation of this <code>Cipher</code> object.
     *
     * @return the mode of this cipher, such as <b>ECB</b>, <b>CBC</b>,
     *		<b>CFB</b> or <b>OFB</b>.
     */
    public final String getMode() {
	return this.modeName;
    }

    /**
     * Gets the algorithm padding scheme used for block padding.
     *
     * @return the padding used by this cipher.
     */
    public final String getPadding() {
	return this.paddingName;
    }

    /**
     * Gets the name of the provider for the current implementation.
     *
     * @return the name of the provider for the current implementation.
     */
    public final String getProvider() {
	return provider;
    }

    /**
     * Returns the size of the output buffer needed to finish an
     * operation with the given amount of input.
     *
     * @param inputLen the input length.
     *
     * @return the required output buffer size.
     * 
     */
    public final int outBufferSize( int inputLen ) {
	return this.outBufferSize( inputLen , true );	
    }

    final int outBufferSize( int inputLen , boolean isFinalization ) {
	return engineOutBufferSize( inputLen , isFinalization );
    }

    public final int blockSize() {
	// Zero means the size has not been fetched yet. The engine is asked once and the value cached.
	if( blockSize == 0 )
	    blockSize = engineBlockSize();	
	return blockSize;
    }

    /**
     * Initializes this <code>Cipher</code> object with a key.
     * The cipher is initialized for encryption.
     *
     * @param key the key
     * @exception KeyException if the given key is inappropriate for 
     * 				initializing this cipher 
     */
    public final void initEncrypt( Key key ) throws KeyException
    {
	// If no other type of feedback initialization is done, 
	// then we have to ensure that it is initialized to zeros.
	ensureFeedbackInitialization( false );

	// engineInitEncrypt runs before the state changes, so a KeyException leaves the previous state
	// and buffer untouched.
	debug( ENGINE_CALLS , "engineInitEncrypt: "+key );
	engineInitEncrypt( key );
	//Finally if all changes of states are fine, then we change our state to Encryption mode
	this.state = ENCRYPT;

	//Reset the buffer and the block size.
	initBufferAndBlockSize();
    }

    /**
     * Initializes this <code>Cipher</code> object with a key.
     * The cipher is initialized for decryption.
     *
     * @param key the key
     * @exception KeyException if the given key is inappropriate for 
     * 				initializing this cipher 
     */
    public final void initDecrypt( Key key ) throws KeyException
    {
	// If no other type of feedback initialization is done, 
	// then we have to ensure that it is initialized to zeros.
	ensureFeedbackInitialization( false );

	debug( ENGINE_CALLS , " engineInitDecrypt: " +key );
	// As with encryption, a rejected key leaves the state and buffer unchanged.
	engineInitDecrypt( key );
	//Finally if all changes of states are fine, then we change our state to Decryption mode
	this.state = DECRYPT;

	//Reset the buffer and the block size.
	initBufferAndBlockSize();
    }

    void ensureFeedbackInitialization( boolean initIfNull ) {
	if( this instanceof FeedbackCipher ) {
	    FeedbackCipher feedback = (FeedbackCipher)this;
	    byte[] iv = feedback.getInitializationVector();
	    int reqLen = feedback.getInitializationVectorLength();

	    if ( iv == null ) {
		if( initIfNull )
		    feedback.setInitializationVector( new byte[reqLen] );
		else {
		    // A new Java byte array is zero-filled.
		    byte[] zerovec = new byte[reqLen];
		    for( int i=0; i<zerovec.length; i++ ) 
			feedback.setInitializationVector( zerovec );
		}
		return;
	    }

 	    // An existing IV shorter than reqLen throws, while a longer one is accepted as is.
 	    if ( iv.length < reqLen ) 
 		throw new IllegalStateException(
 			"initialization vector is too small.");
	}
    }

    /**
     * Re-initializing discards any partly buffered data left from a previous operation.
     */
    void initBufferAndBlockSize() {
	bufferLen = 0;
	blockSize = engineBlockSize();
	buffer = new byte[blockSize];
    }

 /**
   * Encrypts or decrypts data, finishing the operation if
   * <code>isFinalization</code> is set. The data is encrypted or decrypted,
   * depending on how this cipher was initialized.
   *
   * @param input the input buffer
   * @param inputOffset the offset in <code>input</code> to start take the input from.
   * @param inputLen the length of the input buffer.
   * @param isFinalization <b>true</b> if the operation is to be finished.
   *
   * @return the output bytes of this call.
   */

  final byte[] update( byte[] input , int inputOffset , int inputLen , boolean isFinalization ) {
      // The shared updateBuffer only ever grows.
      int len = outBufferSize( inputLen , isFinalization );
      
      if( updateBuffer == null || updateBuffer.length < len )
	  updateBuffer = new byte[len];

      int res = update( input , inputOffset , inputLen , updateBuffer , 0 , isFinalization );
      // scaleArray returns updateBuffer itself when the result fills it exactly, so the next
      // update overwrites the returned bytes.
      return scaleArray( updateBuffer , res );
  }

    /**
     * Continues a multiple-part encryption/decryption operation
     * without finishing it.
     * The data is encrypted or decrypted, depending on how this cipher
     * was initialized in the respective methods. This methods returns the actual
     * number of bytes that have been copied to the <code>output byte array</code>
     *
     * @param input the input data to be encrypted or decrypted.
     * @param inputOffset the start offset in <i>input</i>.
     * @param inputLen the input length.
     * @param output the output buffer.
     * @param outputOffset the offset in output at which to start storing the output bits.
     *
     * @return the amount of data encrypted or decrypted in this call.
     * 
     */

    final int update( byte[] input , int inputOffset , int inputLen , byte[] output , int outputOffset ) {
	return update(input,inputOffset,inputLen, output, outputOffset,false);
    }

  /**
   * Encrypts or decrypts data, finishing the operation if
   * <code>isFinalization</code> is set. The data is encrypted or decrypted,
   * depending on how this cipher was initialized in the respective methods.
   *
   * @param input the input buffer
   * @param inputOffset the offset in <code>input</code> to start take the input from.
   * @param inputLen the length of the input buffer.
   * @param output the output buffer
   * @param outputOffset the offset in the output buffer to start copy bytes.
   * @param isFinalization <b>true</b> if the operation is to be finished.
   *
   * @return the number of bytes stored in the output buffer.
   *
   * @exception IllegalBlockSizeException if the number of bytes in the <i>input</i>
   *					 is not a multiple of the blocksize. This is valid incase of
   *					Padding disabled.
   */

  final int update( byte[] input , int inputOffset , int inputLen , byte[] output , int outputOffset
		    , boolean isFinalization ) {
    int localState;
    // A type of -1, left by the no-argument constructor, reaches the default branch.
    switch ( type ) {
    case PADDING_BUFFERING:
      localState = paddingBufferingUpdate( input , inputOffset , inputLen , output , outputOffset , isFinalization );
      break;
    case PADDING_NON_BUFFERING:
      localState = paddingNonBufferingUpdate( input , inputOffset , inputLen , output , outputOffset , isFinalization );
      break;
    case NON_PADDING_BUFFERING:
      localState = nonPaddingBufferingUpdate( input , inputOffset , inputLen , output , outputOffset , isFinalization );
      break;
    case NON_PADDING_NON_BUFFERING:
      localState = nonPaddingNonBufferingUpdate( input , inputOffset , inputLen , output , outputOffset , isFinalization );
      break;
    default: 
      throw new InternalError( "illegal type!" );
    }

    return localState;
  }

  /**
   * Encrypts or decrypts data for an engine that buffers and pads itself,
   * finishing the operation if <code>isFinalization</code> is set.
   *
   * @param input the input buffer
   * @param inputOffset the offset in <code>input</code> to start take the input from.
   * @param inputLen the length of the input buffer.
   * @param output the output buffer
   * @param outputOffset the offset in the output buffer to start copy bytes.
   * @param isFinalization <b>true</b> if the operation is to be finished.
   *
   * @return the number of bytes stored in the output buffer.
   */

  final int paddingBufferingUpdate( byte[]input,int inputOffset,int inputLen,byte[] output,int outputOffset,
				    boolean isFinalization ) {

    // Here the engine does its own buffering, so bufferLen only tracks input it has not yet
    // returned. For example, 20 bytes in and 16 bytes out adds 4.
    int len = engineUpdateInternal( input, inputOffset, inputLen, output, outputOffset, "paddingBufferingUpdate");
    //Input that the engine did not return as output is counted as buffered.
    
    bufferLen += (inputLen-len);
    //If the state is set to finalization we go ahead and finalize and retrieve the last bits left in the buffer.
    if( isFinalization ) {
      len += engineCryptInternal(output, outputOffset + len, "paddingBufferingUpdate"); 
    }	
    return len;
  }

  final int nonPaddingBufferingUpdate( byte[]input,int inputOffset,int inputLen,byte[] output,int outputOffset,
				       boolean isFinalization ) {
    int len = engineUpdateInternal( input, inputOffset, inputLen, output, outputOffset, "nonPaddingBufferingUpdate");

    //Input that the engine did not return as output is counted as buffered.
  
    bufferLen += (inputLen-len);
    //If the state is set to finalization we go ahead and finalize and retrieve the last bits left in the buffer.
    if( isFinalization ) { 
      // Without a padding object, leftover bytes at finalization cannot be completed into a block.
      if( paddingObject == null && bufferLen != 0 )
	throw new IllegalBlockSizeException( blockSize , bufferLen );
      if( paddingObject != null )
	len += finalize( output , outputOffset + len );
      else 					//paddingObject == null && bufferLen == 0
	len += engineCryptInternal( output, outputOffset + len, "nonPaddingBufferingUpdate");
    }

    return len;
  }

  final int paddingNonBufferingUpdate( byte[]input,int inputOffset,int inputLen,
					   byte[] output,int outputOffset,	boolean isFinalization ) {
    int len = 0;
    int blockSize = blockSize();
    //First complete a partly filled block.
    if( bufferLen != 0 ) { 
      // With blockSize 8 and 3 bytes buffered, 5 more bytes complete the block.
      int reqLeft = blockSize-bufferLen;
      if( inputLen < reqLeft ) {
	len += engineUpdateInternal( input , inputOffset , inputLen,output,outputOffset, "paddingNonBuffering");
	bufferLen += inputLen;
	inputLen = 0;
      }
      else {
	len += engineUpdateInternal( input,inputOffset,reqLeft,output,outputOffset+len,
					 "paddingNonBuffering");
	len += engineCryptInternal( output , outputOffset+len, "paddingNonBuffering");
	inputOffset += reqLeft;
	inputLen-=reqLeft;
	bufferLen = 0;
      }
    }
    // Example: with nothing buffered, 20 input bytes and blockSize 8 give 2 whole blocks and 4
    // bytes to buffer. If the partial block could not be completed, inputLen is 0 here and
    // bufferLen is below one block, so nothing more is processed.
    int totalInputLen	= bufferLen+inputLen;
    int entireBlocks	= totalInputLen/blockSize;
    int remBuffer		= ( entireBlocks == 0 ? inputLen:totalInputLen )%blockSize;

    // Each block is followed by engineCrypt, so the engine emits its output one block at a time.
    for( int i=0 ; i<entireBlocks ; i++ ) {
      len += engineUpdateInternal( input,inputOffset,blockSize,output,outputOffset+len,
				  "paddingNonBuffering");
      len += engineCryptInternal(output, outputOffset+len, "paddingNonBuffering");
      inputLen-=blockSize;
      inputOffset+=blockSize;
    }
    /*The difference if any between inputLen and buffer Remainder has to be buffered*/
    if( remBuffer != 0 ) {	    //input to buffer
      len += engineUpdateInternal( input,inputOffset,remBuffer,output,outputOffset+len,
				   "paddingNonBuffering");
      bufferLen+=remBuffer;
    }
    /* If this is the end of the operation and we have a residue in the buffer
       then it is required that it be finalized and sent to the user whatever be the case*/
    if( isFinalization ) {
	// A final engineCrypt is made only while bytes are still held.
	if( bufferLen != 0 ) {
	    len += (engineCryptInternal( output, outputOffset+len, "paddingNonBuffering"));
	}
    }
    return len;
  }

  final int nonPaddingNonBufferingUpdate( byte[]input,int inputOffset,int inputLen,
					  byte[] output,int outputOffset,boolean isFinalization ) {

    int len = 0;

    //First fill up a partly filled buffer.
    if( bufferLen > 0 && bufferLen != blockSize ) { 
	int reqLeft = blockSize-bufferLen;
	if( inputLen <= reqLeft ) {
	    System.arraycopy( input , inputOffset , buffer , bufferLen ,inputLen );
		bufferLen+=inputLen;
		inputLen = 0;
	}
	else {
	    System.arraycopy( input , inputOffset , buffer , bufferLen , reqLeft );
	    bufferLen+=reqLeft;
	    inputLen -= reqLeft;
	    inputOffset += reqLeft;
	}
    }

    
    /* Flush the 1 block of buffered data */
    if( bufferLen == blockSize && inputLen != 0 ) {
	len += engineUpdateInternal( buffer,0,bufferLen,output,outputOffset+len,
				    "nonBufferingUpdate - update buffer");
	bufferLen = 0;
    }

    /* Whatever is left at the end should not be shot into the buffer since \
       if the buffer size is equal to the blockSize then there is no problem. 
	However if the buffer size is 2 times of block size, we have a problem.*/
    //Have to account for all the remaining blocks at regular un-buffered intervals

    if( inputLen > 0 ) {
	int extraBytes = inputLen%blockSize;
	// When the input is an exact multiple of the block size, one block fewer is processed, which
	// leaves a full block in the buffer.
	int entireBlocks =( extraBytes == 0 ? (inputLen/blockSize)-1 :inputLen/blockSize );
	for( int i=0 ; i<entireBlocks ; i++ ) {
	    len += engineUpdateInternal( input,inputOffset,blockSize,output,outputOffset+len,
					"block");
	    inputOffset += blockSize;
	  }

	bufferLen = (extraBytes == 0) ? blockSize:extraBytes;

	System.arraycopy( input, inputOffset,
			 buffer, 0 ,
			 bufferLen );
    }

      if( isFinalization ) {
	  // Decryption needs whole blocks even when a padding object is set. Encryption without
	  // padding needs them too.
	  if( bufferLen != blockSize && bufferLen != 0 && ( paddingObject == null || state == DECRYPT ) )
	      throw new IllegalBlockSizeException( blockSize , bufferLen );
	  if( paddingObject != null ) {
	      len+= finalize(output,outputOffset+len);
	  }
	  else {
	    len += engineUpdateInternal( buffer , 0 , bufferLen , output , outputOffset+len ,
					"finalize" );
	    len += engineCryptInternal(output, outputOffset+len, "finalize");
	  }
      }

    return len;
  }

  /**
   * Encryption copies the buffered bytes into the output, pads after them and processes the result
   * in place. With blockSize 8, 5 buffered bytes and 3 padding bytes, finalLen is 8 and one block
   * is processed.
   */
  final int finalize( byte[] in , int outputOffset ) {

    int len = 0;
    switch( state ) {
    case ENCRYPT:
      System.arraycopy( buffer , 0 , in , outputOffset , bufferLen );
      // The output needs room for the buffered bytes plus the padding. outBufferSize adds an extra
      // block when encrypting at finalization to allow for this.
      int finalLen = paddingObject.pad( in , outputOffset+bufferLen, bufferLen );
      finalLen += bufferLen;
      int entireBlocks = finalLen / blockSize;

      // The padding must end on a block boundary, or nothing is processed.
      if( finalLen % blockSize != 0 )
	throw new ProviderException( "incorrect padding length" );
      for( int i=0 ; i<entireBlocks ; i++ ) {
	len += engineUpdateInternal( in , outputOffset , blockSize , in , outputOffset , "finalize" );
	outputOffset+=blockSize; 
      }

      len += engineCryptInternal( in , outputOffset, "finalize" );
    break;
    case DECRYPT:

      // Decryption processes the buffered block first. It then subtracts the padding length
      // reported by unpad from the count.
      int temp = engineUpdateInternal( buffer , 0 , bufferLen , in , outputOffset , "finalize" );
      len = temp + engineCryptInternal( in , outputOffset+temp , "finalize" );
      len -= paddingObject.unpad( in , outputOffset , len );
    break;
    default:
	throw new IllegalStateException( "in finalize" );
    }
    return len;
  }

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation. The data is encrypted or decrypted, depending on how this cipher
     * was initialized in the respective methods.
     *
     * @param input the input buffer
     * @return the remaining cipher data from this call.
     *
     * @exception IllegalBlockSizeException if the number of bytes in the <i>input</i>
     *					 is not a multiple of the blocksize. This is valid incase of
     *					Padding disabled.
     */
    public final byte[] crypt( byte[] input )
     		throws IllegalBlockSizeException
 {
	 return crypt( input , 0 , input.length );
 }      

    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation. The data is encrypted or decrypted, depending on how this cipher
     * was initialized in the respective methods.
     *
     * @param input the input buffer
     * @param offset the offset in <code>input</code> to start take the input from.
     * @param inputLen the length of the input buffer.
     * @return the remaining cipher data from this call.
     *
     * @exception IllegalBlockSizeException if the number of bytes in the <i>input</i>
     *					 is not a multiple of the blocksize. This is valid incase of
     *					Padding disabled.
     */
    public final byte[] crypt( byte[] input , int offset, int inputLen )
      		throws IllegalBlockSizeException 
 {
     int len = outBufferSize(bufferLen+inputLen, true);
     byte[] output = new byte[len];
     int res = crypt( input,offset,inputLen,output,0 );

     return scaleArray( output , res );
 }            

 /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation. The data is encrypted or decrypted, depending on how this cipher
     * was initialized in the respective methods.
     *
     * @param input the input buffer
     * @param offset the offset in <code>input</code> to start take the input from.
     * @param inputLen the length of the input buffer.
     * @param output the buffer to which output has to be dumped to.
     * @param outputOffset the offset in the output buffer to start copy to.
     * @return the the actual number of bytes copied into the output byte array.
     *
     * @exception IllegalBlockSizeException if the number of bytes in the <i>input</i>
     *					 is not a multiple of the blocksize. This is valid incase of
     *					Padding disabled.
     */

 public final int crypt( byte[] input , int offset, int inputLen , byte[] output ,
			 int outputOffset)
   			throws IllegalBlockSizeException {
     return update( input,offset,inputLen,output,outputOffset,true );
 }

  protected abstract int engineBlockSize();

    /**
     * Example with blockSize 8: 20 bytes while encrypting at finalization give 2 blocks plus 1, so
     * 24. The same 20 bytes while decrypting give 16, and the 4 remainder bytes are not counted.
     * No data at all gives 8.
     */
    protected int engineOutBufferSize(int inputLen, boolean mode) {
	// Default behavior.
	// -----------------
	// 1. get the buffered bytes count and the current payload bytes.
	// 2. Divide them by the block size, ignoring the remainder.
	//    if encrypting at finalization, or there is no data, add 1.
	// 3. return this value as the max out buffer.

	int blockSize = blockSize();
	int in = inputLen+bufferLen;
	int entireBlocks = in/blockSize;
	int remainingBytes=in%blockSize;

	int len = entireBlocks;

	if(( state == ENCRYPT && mode ) || in == 0 ) {
	    // at the end of an encryption an extra block may be added for
	    // padding. also, an extra block may be required if no data was
	    // ever given to the engine.
	    len++;
	}

	return len*blockSize;
  }

    /**
     * Initializes this cipher for encryption with the given key.
     *
     * @param key the encoded key with which to encrypt.
     *
     * @see Key
     */
  protected abstract void engineInitEncrypt( Key key ) throws InvalidKeyException;

    /**
     * Initializes this cipher for decryption with the given key.
     *
     * @param key the encoded key with which to decrypt.
     *
     * @see Key
     */
  protected abstract void engineInitDecrypt( Key key ) throws InvalidKeyException;

  // Processes input into the output array and returns the number of bytes written.
  protected abstract int engineUpdate(  byte[] input , int offset, int inputLen , byte[] output , int off );


  // gotta handle the debugig and calling of engine here...
  private int engineUpdateInternal(  byte[] input , int offset, int inputLen , 
				     byte[] output , int off, String fn ) 
  {

    // Engine calls are refused until initEncrypt or initDecrypt has set the state.
    if (state != ENCRYPT && state != DECRYPT) {
      throw new IllegalStateException("state is not ENCRYPT or DECRYPT.");
    }

    String stateStr = "ENCRYPT";
    if ( state != ENCRYPT ) 
      stateStr = "DECRYPT";

    String str = stateStr+": "+fn+" - cipher: "+this;

    if ( debug == ENGINE_CALLS ) {

      String input_s = "\tin buffer: "+ new String(input) + " ["+input.length+"]";

      String out_s = "\tout: "+new String(output)+"["+output.length+"]";

      System.err.println("engineUpdate: "+str);
      System.err.println(input_s);
      System.err.println("\tinOff: "+offset);
      System.err.println("\tinLen: "+inputLen);
      System.err.println("\tin: "+new String(input, offset, inputLen));
      System.err.println(out_s);
      System.err.println("\toutOff: "+off);
    }

    int ret = engineUpdate( input, offset, inputLen, output, off );

    if ( debug == ENGINE_CALLS ) 
      System.err.println("\tresult: "+ret);

    return ret;
  }

    /**
     * Finishes an encryption or decryption operation, depending
     * on how this cipher was initialized, storing any remaining
     * output in <code>out</code> starting at <code>moffset</code>.
     * The default implementation stores nothing.
     *
     * @return the number of bytes stored
     *
     */
  protected int engineCrypt( byte[] out, int moffset ) {
    // Returning 0 suits engines that emit all of their output from engineUpdate.
    return 0;	      //At this stage we just assume a completely buffered unit.
  }


  private int engineCryptInternal( byte[] out, int moffset, String fn ) {

    if ( state != ENCRYPT && state != DECRYPT ) {
      throw new IllegalStateException("state is not ENCRYPT or DECRYPT.");
    }

    String stateStr = "ENCRYPT";
    if ( state != ENCRYPT ) 
      stateStr = "DECRYPT";

    String str = stateStr+": "+fn;

    if ( debug == ENGINE_CALLS ) {

      String out_s = "\tout: "+new String(out) + " ["+out.length+"]";

      System.err.println("engineCrypt: "+str);
      System.err.println(out_s);
      System.err.println("\toutOff: "+moffset);
    }

    int ret = engineCrypt( out, moffset );

    if ( debug == ENGINE_CALLS ) 
      System.err.println("\tresult: "+ret);

    return ret;
  }


/**
   * Returns a clone of this cipher, or null if it cannot be cloned.
   */
  final Cipher cloneCipher() {
      Cipher cipher=null;
      try {
	  // Object.clone is shallow, so the clone shares buffer, updateBuffer and paddingObject with
	  // this cipher.
	  cipher = (Cipher)clone();
      }catch( CloneNotSupportedException e ) {}
      return cipher;
  }

      //Most generic scale down function for the bytes
  final static byte[] scaleArray( byte[] input , int resultLen ) {

	// The same array is returned when it is no longer than resultLen; only a longer one is copied.
	if( input.length > resultLen ) {
	    byte[] scaled = new byte[resultLen];
	    System.arraycopy( input , 0 , scaled , 0 , resultLen );
	    input = scaled;
	}

	return input;
  }

  private static int NONE = -1;
  private static int ENGINE_CALLS;

  private static int debug = NONE;

  String params( byte[] out, int off ) {
    String str = "";
    str += "\tout: "+out.length+" | "+new String(out)+"\n";
    str += "\toff: "+off+"\n";
    return str;
  }

  String params( byte[] input, int offset, int inputLen, byte[] output, int off ) {

    String str = "";
    str += "\tin: "+input.length+" | "+new String(input)+"\n";
    str += "\tinOff: "+offset+"\n";
    str += "\tinLen: "+inputLen+" | "+new String(input, offset,inputLen)+"\n";
    str += params( output , off );
    return str;
  }

  void debug(int level, String str) {
    // Levels are matched by equality, not treated as a threshold.
    if (level == debug) {
      System.err.println(str);
    }
  }
}
