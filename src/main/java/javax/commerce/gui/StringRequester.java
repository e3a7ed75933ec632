/*
 * Dialog that asks the user for one line of text below a message, with Okay and Cancel buttons.
 * Both constructors build the same GridBag layout: one draws an image inside the message panel,
 * the other puts a caller's component in its own column to the left. The static request methods
 * build the dialog and return the result of display() cast to String. async_actionPerformed ends
 * the dialog by passing the entered text (for Okay or Enter in the field) or null (for Cancel) to
 * finished, and records the outcome in status.
 */
package javax.commerce.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.commerce.beans.CommerceContext;

///////////////////////////////////////////////////////////////
//
// Diagram as follows:
//
//   Any size    ----COLUMN 1----  ------COLUMN 2------
//
//               |     Image   | |   Text Display     ||
//               |             | |   Window           ||
//   height h    |             | |                    ||
//               |             | |                    ||
//               |             | |                    ||
//               |             | |                    ||
//              | Entry Field (full size)             ||
//              |----------------------------------------|
//                              Buttons
//    
///////////////////////////////////////////////////////////////

public class StringRequester
  extends TrustedDialog
{
   public static final int CANCELED = -1;
   public static final int OKAY = 0;
   /**
    * Not a status: passed as the modifiers argument, it makes the entry field echo '*' instead of
    * the typed characters.
    */
   public static final int PASSWORD = -2;

   CWButton Okay, Cancel;
   TextDisplayPanel Contents;
   CWTextField Entry;
   GridBagLayout gridbag;
   boolean DONE = false;
   int PModifiers = 0;

   public StringRequester(CommerceContext cb,
			  Container parent,
			  Image loaderImage,
			  String headingText,
			  String requestText,
			  int modifiers)
   {
     super(parent, headingText, cb);
     PModifiers = modifiers;

     Okay = new CWButton("Okay!");
     Cancel = new CWButton("Cancel!");
     // Two trailing line breaks leave space under the request text; the message panel drops the
     // image if it exceeds 400 by 400.
     Contents = new TextDisplayPanel(requestText+"\n\n",
				      loaderImage,
				      400,400);
     Entry = new CWTextField();

     if(modifiers == PASSWORD) {
	Entry.setEchoChar('*');
     }
     
     gridbag = new GridBagLayout();
     setLayout(gridbag);

     // First, add the message panel
     constrain(this, Contents,
	       0, 0, 2, 1,
	       GridBagConstraints.BOTH,
	       GridBagConstraints.WEST,
	       1.0, 1.0, 0, 0,0,0);

     // Then, add the text entry box
     constrain(this, Entry,
	       0, 1, 2, 1,
	       GridBagConstraints.HORIZONTAL,
	       GridBagConstraints.WEST,
	       1, 0, 0, 0,0,0);


     // Then, add the button border of the thing

     CWPanel buttonpanel = new CWPanel();
     buttonpanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
     buttonpanel.add(Okay);
     buttonpanel.add(Cancel);
     // Row 2 is left empty, and GridBagLayout gives an empty row no height, so the buttons sit
     // directly under the entry field.
     constrain(this, buttonpanel,
	       0, 3, 2, 1,
	       GridBagConstraints.HORIZONTAL,
	       GridBagConstraints.WEST,
	       1, 0,
	       0, 0,0,0);
   
     // add action listeners for the buttons
     Okay.addActionListener(this);
     Cancel.addActionListener(this);
     // Listening on the field makes Enter act the same as the Okay button.
     Entry.addActionListener(this);

     // Packing first gives size() the laid-out size that the centering below needs.
     pack();
     if(parent != null) {
	// Try to obey the center constraint

	Point loc = parent.location();
	Dimension parentsize = parent.size();
	Dimension mysize = size();

	// Centers on the parent: a parent at (100,50) sized 800x600 and a 400x300 dialog give
	// (300,200).
	move(loc.x + (parentsize.width - mysize.width)/2,
	     loc.y + (parentsize.height - mysize.height)/2);
     } else {
	move(100,100);
     }
   }


   /**
    * Starts as OKAY, so getStatus reports OKAY until Cancel sets CANCELED.
    */
   int status = OKAY;
   public StringRequester(CommerceContext cb,
			  Container parent,
			  Component leftSide,
			  String headingText,
			  String requestText,
			  int modifiers)
   {
     super(parent, headingText, cb);
     PModifiers = modifiers;

     Okay = new CWButton("Okay!");
     Cancel = new CWButton("Cancel!");
     Contents = new TextDisplayPanel(requestText+"\n\n",
				      null,
				      390 - leftSide.getSize().width,
				      400);
     Entry = new CWTextField();

     if(modifiers == PASSWORD) {
	Entry.setEchoChar('*');
     }
     
     gridbag = new GridBagLayout();
     setLayout(gridbag);

     // First, add the left side panel 
     constrain(this, leftSide,
	       0, 0, 1, 1,
	       GridBagConstraints.NONE,
	       GridBagConstraints.WEST,
	       0.0, 0.0,
	       2,5,2,5);

     // Then, add the message panel
     constrain(this, Contents,
	       1, 0, 1, 1,
	       GridBagConstraints.BOTH,
	       GridBagConstraints.WEST,
	       1.0, 1.0,
	       0, 0,0,0);

     // Then, add the text entry box
     constrain(this, Entry,
	       0, 1, 2, 1,
	       GridBagConstraints.HORIZONTAL,
	       GridBagConstraints.WEST,
	       1, 0, 
	       0, 0,0,0);


     // Then, add the button border of the thing

     CWPanel buttonpanel = new CWPanel();
     buttonpanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
     buttonpanel.add(Okay);
     buttonpanel.add(Cancel);
     constrain(this, buttonpanel,
	       0, 3, 2, 1,
	       GridBagConstraints.HORIZONTAL,
	       GridBagConstraints.WEST,
	       1, 0, 0, 0,0,0);
   
     // add action listeners for the buttons
     Okay.addActionListener(this);
     Cancel.addActionListener(this);
     Entry.addActionListener(this);

     pack();
     if(parent != null) {
	// Try to obey the center constraint

	Point loc = parent.location();
	Dimension parentsize = parent.size();
	Dimension mysize = size();

	move(loc.x + (parentsize.width - mysize.width)/2,
	     loc.y + (parentsize.height - mysize.height)/2);
     } else {
	move(100,100);
     }
   }

   public void show() {
     super.show();
     // Focus moves to the entry field once the dialog shows, so the user can type at once.
     Entry.requestFocus();
   }


   // Here is where the string requester is called.

   /**
    * Simplest way to call the String requester with a component
    **/
    static public String request(CommerceContext cb,
			  Container parent,
			  Component leftSide,
			  String headingText,
			  String requestText)
   {
     // OKAY as modifiers means plain echo; only PASSWORD masks input.
     return
       (String)((new StringRequester(cb,
				   parent,
				   leftSide,
				   headingText,
				   requestText,
				   OKAY)).display());
   }
    

    /**
     * Simplest way to call the String requester with an image.
     **/
   static public String request(CommerceContext cb,
			   Container parent,
			   Image requesterImage,
			   String headingText,
			   String requestText)
   {
     return
       (String)((new StringRequester(cb,
				    parent,
				    requesterImage,
				    headingText,
				    requestText,
				    OKAY)).display());
   }


   public int getStatus() {
     return status;
   }

   /**
    * Events from any other source are ignored.
    */
   public void async_actionPerformed(ActionEvent e) {
     Object ob = e.getSource();
     if(ob == Okay || ob == Entry) {
	// Status is set before finished so it is already correct when getStatus is read after the
	// dialog closes.
	status = OKAY;
	finished(Entry.getText());
     } else if(ob == Cancel) {
	status = CANCELED;
	finished(null);
     }
   }
}
