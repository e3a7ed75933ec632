package javax.commerce.base;

/** 
 * Class which creates <i>MimeDescriptor</i> objects. 
 * A <i>MimeDescriptor</i> is used by the <I>JECF</I> 
 * package to associate a file extension and a description with a mime type.
 */
public class MimeDescriptor {

	private static final String PROP_MIME_REGISTRATION_CLASS = "jecf.mimeregistration.class";

	private String mimetype;
	private String extension;
	private String description;

	/**
	 * @param mimetype		The mime-type that you want registered
	 * @param extension		The file extension that you'd like associated
	 * 						with this mime type.
	 * @param description	A short description of the file type
	 *						like: "Text File"
	 */
	public MimeDescriptor(String mimetype, String extension, String description){
		// Goes through the public setters, so a subclass overriding them also affects
		// construction.
		setMimeType(mimetype);
		setExtension(extension);
		setDescription(description);
	}
	
	/** @return The Mime Type associated with this mime descriptor*/
	public String getMimeType(){
		return mimetype;
	}
	
	/** @return The extension associated with this mime descriptor*/
	public String getExtension(){
		return extension;
	}
	
	/** @return A short description of the mime descriptor */
	public String getDescription(){
		return description;
	}
	
	/** Sets the mime type for this descriptor*/
	public void setMimeType(String s){
		mimetype = s;
	}
	
	/** Sets the mime extension for this descriptor*/
	public void setExtension(String s){
		extension = s;
	}
	
	/** Sets the mime description for this descriptor*/
	public void setDescription(String s){
		description = s;
	}
	
	/** Overrides the <code>toString</code> method to produce a meaningful output string*/
	public String toString(){
		// The extension is kept without a leading dot and toString adds one: "txt" prints as
		// ".txt". Null fields print as "null".
		return "Mime Type = "+mimetype+"\nExtension = ."+extension+"\nDescription = "+description;
	}
}
