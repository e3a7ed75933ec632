/*
 * Combines two event listeners into one object that forwards every tree, image-loader and card
 * event to the first listener and then to the second. The static add and remove methods build and
 * trim chains of these pairs, so a field holding one EventListener can stand for any number of
 * listeners. Each slot holds either a plain listener or another CWMulticaster, which makes a
 * binary tree. Events go depth-first, first before second. Each forwarding method casts both slots
 * to its own interface, so every listener in a chain must implement the interface of any event
 * that is sent through it.
 */
package javax.commerce.gui;

import java.util.EventListener;

public class CWMulticaster implements CWTreeListener, ImageLoaderListener, CardListener {

	/**
	 * Either a plain listener or a nested CWMulticaster; addInternal never builds a pair with a
	 * null slot.
	 */
	protected EventListener first;
	protected EventListener second;

	//-------------------------------------------------------------------------
	protected CWMulticaster(EventListener A, EventListener B) {
		first = A;
		second = B;
	}
 
	//-------------------------------------------------------------------------
	//----- CWTreeListener implementation
	//-------------------------------------------------------------------------	
	 public void NodeRequestingOpen(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeRequestingOpen(evt);
		 ((CWTreeListener)second).NodeRequestingOpen(evt);
	 }
	
	//-------------------------------------------------------------------------
	public void NodeRequestingClose(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeRequestingClose(evt);
		 ((CWTreeListener)second).NodeRequestingClose(evt);
	}
 
	//-------------------------------------------------------------------------
	public void NodeSelected(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeSelected(evt);
		 ((CWTreeListener)second).NodeSelected(evt);
	}
	//-------------------------------------------------------------------------
	public void NodeMouseCovered(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeMouseCovered(evt);
		 ((CWTreeListener)second).NodeMouseCovered(evt);
	}
 
	//-------------------------------------------------------------------------
	public void NodeMouseUncovered(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeMouseUncovered(evt);
		 ((CWTreeListener)second).NodeMouseUncovered(evt);
	}
	
	//-------------------------------------------------------------------------
	public void NodeOpened(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeOpened(evt);
		 ((CWTreeListener)second).NodeOpened(evt);
	}
	
	//-------------------------------------------------------------------------
	public void NodeClosed(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeClosed(evt);
		 ((CWTreeListener)second).NodeClosed(evt);
	}
	
	//-------------------------------------------------------------------------
	public void NodeDoubleClicked(CWTreeEvent evt) {
		 ((CWTreeListener)first).NodeDoubleClicked(evt);
		 ((CWTreeListener)second).NodeDoubleClicked(evt);
	}
 
	 //-------------------------------------------------------------------------
	 //	ImageLoaderListener implementation
	 //-------------------------------------------------------------------------	
	 public void imageLoadError(ImageLoaderEvent evt) {
                                
		((ImageLoaderListener)first).imageLoadError(evt);
         ((ImageLoaderListener)second).imageLoadError(evt);
	}
 
	 //-------------------------------------------------------------------------
	 public void imageSizeLoaded(ImageLoaderEvent evt) {
		((ImageLoaderListener)first).imageSizeLoaded(evt);
         ((ImageLoaderListener)second).imageSizeLoaded(evt);
	 }
	//-------------------------------------------------------------------------
	public void imageLoaded(ImageLoaderEvent evt){
        ((ImageLoaderListener)first).imageLoaded(evt);
        ((ImageLoaderListener)second).imageLoaded(evt);
    
    }

	 //-------------------------------------------------------------------------
	 public void allImageSizesLoaded(ImageLoaderEvent evt){
	((ImageLoaderListener)first).allImageSizesLoaded(evt);
        ((ImageLoaderListener)second).allImageSizesLoaded(evt);
	
    }

	 //-------------------------------------------------------------------------

		 public void allImagesLoaded(ImageLoaderEvent evt){
	((ImageLoaderListener)first).allImagesLoaded(evt);
        ((ImageLoaderListener)second).allImagesLoaded(evt);
	}

	 //-------------------------------------------------------------------------
	 //	CardListener implementation
	 //-------------------------------------------------------------------------	
	 public void cardSelected(CardEvent evt) {
		 ((CardListener)first).cardSelected(evt);
		 ((CardListener)second).cardSelected(evt);

     }

	 //-------------------------------------------------------------------------
	 public void cardFocused(CardEvent evt) {
		 ((CardListener)first).cardFocused(evt);
		 ((CardListener)second).cardFocused(evt);

    }
 
	 
	 //-------------------------------------------------------------------------
	 //----- Static methods
	 //-------------------------------------------------------------------------

	public static EventListener add(EventListener a, EventListener b) {
		// Null-tolerant join: add(null, x) returns x itself, and add(x, y) returns a new pair that
		// calls x before y.
		return addInternal(a,b);
	} 
	
	
	//-------------------------------------------------------------------------
	public static EventListener remove(EventListener l, EventListener oldl) {
		// Returns the chain with oldl taken out, the same object if oldl was not found, or null
		// once nothing is left.
		return removeInternal(l, oldl);
	} 
	
	
	//-------------------------------------------------------------------------
	//----- protected methods
	//-------------------------------------------------------------------------
 	protected EventListener remove(EventListener oldl) {
		// Matches by identity. A direct child equal to oldl makes this whole node collapse to its
		// sibling, so no one-slot pair is left behind.
		if (oldl == first)
			return second;
		if (oldl == second)
			return first;
		// Otherwise the removal goes down both subtrees; each one comes back unchanged, reduced,
		// or null.
		EventListener a2 = removeInternal(first, oldl);
		EventListener b2 = removeInternal(second, oldl);
		// If neither side changed, this node is returned as is, so the tree is not rebuilt when
		// oldl was absent.
		if (a2 == first && b2 == second) {
			return this;
		}
		// Rebuilding through addInternal drops a side that became null. Example: first=A,
		// second=pair(B,C); removing B makes b2 = C, and the result is a new pair(A,C).
		return addInternal(a2, b2);
	} 
	
	
	//-------------------------------------------------------------------------
  protected static EventListener addInternal(EventListener a, EventListener b) {
	
	// A null side returns the other listener unwrapped, so no pair ever holds a null.
	if (a == null)  return b;
	if (b == null)  return a;
	return new CWMulticaster(a, b);
  } 
  
	//-------------------------------------------------------------------------
   protected static EventListener removeInternal(EventListener l, EventListener oldl) {
	 
	// The listener itself or an empty chain removes to null. A pair removes recursively, and any
	// other listener is kept.
	if (l == oldl || l == null) {
		return null;
	} else if (l instanceof CWMulticaster) {
		return ((CWMulticaster)l).remove(oldl);
	} else {
	   return l;		
	}
   }

}

// End of file
