package javax.commerce.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.gui.image.ImageTools;

/**
* CWCardPocket is a pocket that holds several images shown as cards.
* There is an action event sent when:
*	1) a card is selected (from out of the pocket), and
*	2) when the card is released.
**/
public class CWCardPocket
	extends CWidget
        implements MouseMotionListener, MouseListener
{
	public static final int SELECTION_CHANGED = 0;
	public static final int CARD_SELECTED = 1;		
	
	// This datastructure keeps track of the ordering of cards
	// in the pocket.  Element 0 is the card which an end-user sees
	private Vector cards;

	// Inner class that keeps track of the card area
	// as well as the current index in the cards Vector.
	private class Card
	{
		Rectangle area;			// area the card is taking up in the panel
		private int vectorindex;		// index
		Image image;            		// the regular image
		Image grayImage;        		// the gray image
		
		public Card(int i, Image image, Dimension cardSize)
		{
			vectorindex = i;
			this.image = image;
			// Create a gray copy of the image
			this.grayImage = ImageTools.makeGray(this.image);
			
			// Find the x of the card
			int x = xvariance;

			// Position 0 always sits at x = xvariance (8). Every other position gets a random x in
			// [0, 16), so a card jitters each time its position changes.
			if(i > 0)
			{
				// Perturb the card x position
				x = (int)(Math.random() * xvariance * 2);
			}
										
			// Cards step down by the card height minus the overlap. With the default 160x100 size
			// the overlap is 50, so position 2 sits at y=100.
			this.area = new Rectangle(x, (i * (cardSize.height - cardOverlap)), cardSize.width, cardSize.height);
		}
		
		/**
		 * cardSize is not used here. The area stays the same and only the normal and gray images
		 * are replaced.
		 */
		public void setImage(Image image, Dimension cardSize)
		{	
			this.image = image;
			this.grayImage = ImageTools.makeGray(this.image);
		}
		
		public int getIndex()
		{
			return vectorindex;
		}
		
		/**
		 * The position must match the card's slot in the cards Vector. Every caller that moves a
		 * Vector element calls this too, so the two stay in step.
		 */
		public void setIndex(int i, Dimension cardSize)
		{
			vectorindex = i;

			// Find the x of the card
			int x = xvariance;

			if(i > 0)
			{
				// Perturb the card x position
				x = (int)(Math.random() * xvariance * 2);
			}

			// Redefine area
			this.area = new Rectangle(x, (i * (cardSize.height - cardOverlap)), cardSize.width, cardSize.height);
		}
		
	}

     
	// Mapping from cardIndexes to cards -- cardIndexes do not get changed
	// when cards get removed or inserted.
	private Hashtable images;


	// Card Variables
	public Dimension cardSize;
	public Dimension defaultSize = new Dimension(160, 100);
	
	
	// Selection state
	private boolean selected = false;
	/**
	 * This is a position in the cards Vector, not a cardIndex. A value of -1 means no card is
	 * selected.
	 */
	private int cardSelected = -1; // track element position
	private Integer lastCardSelected;    
	
	/**
	 * These are percentages of the card height. setCardSize turns them into the pixel fields
	 * pocketOverlap and cardOverlap.
	 */
	public static final int pctPocketOverlap = 30;
	public static final int pctCardOverlap = 50;
	
	// x offset at which a selected card is displayed
	public static final int xseloffset = 20;
	public static final int xvariance = 8;

	/**
	 * The Y offset is negative, so subtracting it moves a drawing 4 pixels down.
	 */
	public static final int STACKED_X_OFFSET = 4;
	public static final int STACKED_Y_OFFSET = -4;

	// This is calculated from pctPocketOverlap
	private int pocketOverlap;
	// This is calculated from pctCardOverlap
	private int cardOverlap;

	private int currentIndex;
	private ActionListener actionListener;

	/**
	* CWCardPocket constructor
	**/

       public CWCardPocket()
       {
               super();
               this.cards = new Vector();
               this.images = new Hashtable();
		
               // setCardSize has to run before any card is added, because it sets cardOverlap,
               // which Card uses to lay out its area.
               setCardSize(defaultSize);

               // Add Listeners
               addMouseListener(this);
               addMouseMotionListener(this);
               setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
       }


	public void contextShift() {
	}

	/**
	* CWCardPocket method sets the next index to use (this lets several pockets
	* use their own index spaces)
	**/
       public synchronized void setNextIndex(int index) { currentIndex = index; }

	/**
	* CWCardPocket method returns the number of cards that reside in the pocket
	* @return The number of cards.
	**/
       public synchronized int getNumCards() { return cards.size(); }

	/**
	* CWCardPocket method returns the card index at a particular card position.
	* @param pos The position in the pocket which you want to look up an index for
	* @return The cardIndex for the position.
	**/
	public synchronized Integer cardPosToIndex(int pos) { return (Integer)cards.elementAt(pos); }

	/**
	* CWCardPocket method returns the position of a cardIndex.
	* @param cardIndex The card index which you want to look up the position for
	* @return The position of the cardIndex, or -1 if there is no such card.
	**/
	public synchronized int indexToCardPos(Integer cardIndex) { 
		Card card = (Card)images.get(cardIndex);
		if(card==null)
			return -1;
		else
			return card.getIndex();
	}

	/**
	* CWCardPocket method returns an image by cardIndex
	* @return image with the cardIndex.
	**/
	public synchronized Image getImageByIndex(Integer key) {
		Card card = (Card)images.get(key);
		if(card==null)
			return null;
		else
			return card.image;
	}


	/**
	* CWCardPocket method returns the image associated with the last card selected by the user.
	* @return image with the cardIndex.
	**/
	public synchronized Image getLastImageSelected()
	{
		Card card = (Card)images.get(lastCardSelected);
		if(card==null)
			return null;
		else
			return card.image;
	}
	
	/**
	* CWCardPocket method removes all the cards and clears all data structures.
	**/
	public synchronized void removeAllCards()
	{
		// Clear Vector
               cards.removeAllElements();

               // Clear out all the images
               images.clear();

               repaint();
       }

	/**
	* CWCardPocket hook for removing a card from an image tracker; does nothing.
	**/
	void removeCardFromTracker(int id, Card card) {
       }

	/**
	* CWCardPocket hook for adding a card to an image tracker; does nothing.
	**/
	void addCardToTracker(int id, Card card) {
       }


	/**
	* CWCardPocket method adds a card at the end and returns its cardIndex
	**/
	public synchronized Integer addCard(Image image)
	{
		// cardIndexes keep counting up and are never reused after a removal. Positions, by
		// contrast, shift.
		Integer cardIndex = new Integer(currentIndex++);
		// The new card's position is the old size, which is the slot addElement fills next.
		int vectorindex = cards.size();
		cards.addElement(cardIndex);

		// add to hashtable
		Card card = new Card(vectorindex, image, cardSize);
		images.put(cardIndex, card);

		addCardToTracker(cardIndex.intValue(), card);
		repaint();

		return cardIndex;
	}


	/**
	* CWCardPocket method pushes up all the vector elements from the the specified position.
	* It is used by insert, which needs to push up all the
	* elements from a specific position
	**/
	void pushupVector(int pos) {
		// Each card from pos onward takes position i+1. This must run before insertElementAt,
		// while cards.elementAt(i) still holds the card that used to be at i.
		int size = cards.size();
               // position less than size
               for(int i=pos; i < size; i++)
               {
			Integer cardIndex = (Integer)cards.elementAt(i);
			Card card = (Card)images.get(cardIndex);
			card.setIndex(i+1, cardSize); //push up one
               }
	}

	/**
	* CWCardPocket method pushes down all the vector elements from the the specified position.
	* It is a shortcut method for delete.  Delete notices that it needs to push down all the
	* elements from a specific position
	**/
	void pushdownVector(int pos) {
		// Each card from pos onward takes position i-1. The card at pos itself briefly gets pos-1
		// and is then removed. Call this before removeElementAt so that the indices still line up.
		int size = cards.size();
               // position less than size
               for(int i=pos; i < size;  i++)
               {
			Integer cardIndex = (Integer)cards.elementAt(i);
		    	Card card = (Card)images.get(cardIndex);
		    	card.setIndex(i-1, cardSize); //push down one
               }
	}

	/**
	* CWCardPocket method removes an card at a particular index position
	* @param position of card
	**/
	public synchronized void removeCardByPos(int cardPos) {
		removeCardByIndex(cardPosToIndex(cardPos));
		repaint();
	}

	/**
	* CWCardPocket method removes a card by an index (independant of position).
	* Keep in mind that there is a difference between a card and a card index
	* @param cardIndex of card
	**/
       public synchronized void removeCardByIndex(Integer cardIndex) {
	       // Let's compute the card index from the hash table
	       Card card;
	       // Unknown cardIndexes are ignored without error.
	       int pos = -1;
	       if ((card = (Card)images.get(cardIndex)) == null) return;
			
	       pos = card.getIndex();

	       // Positions are updated first, then the Vector entry is removed, then the map entry.
	       // Any exception is printed, which can leave the two structures out of step.
	       try {
		       removeCardFromTracker(cardIndex.intValue(), card);
		       pushdownVector(pos);
		       cards.removeElementAt(pos);
		       images.remove(cardIndex);
	       } catch (Exception e) { e.printStackTrace(); }
		
		repaint();
	}



	/**
	* CWCardPocket method swaps the card at the pos1 with the card at the pos2.
	* It does not actually swap the locations of the cards, it just swaps their index
	* postions used during the drawing process
	* @param pos1 position of first card to swap
	* @param pos2 position of second card to swap
	**/
	public synchronized void swapCardPositions(int pos1, int pos2)
	{
		// Let's check that the indexes exist
		Integer cardIndex1 =  (Integer)cards.elementAt(pos1);
		// elementAt throws for a bad position, so the null check only catches null entries.
		Integer cardIndex2 =  (Integer)cards.elementAt(pos2);
		if((cardIndex1 == null) || (cardIndex2 == null))
			return;
			
		// Get the actual card
		Card card1 = (Card)images.get(cardIndex1);
		Card card2 = (Card)images.get(cardIndex2);
		
		// Switch the ordering
		card1.setIndex(pos2, cardSize);
		card2.setIndex(pos1, cardSize);
		
		cards.setElementAt(cardIndex1, pos2);
		cards.setElementAt(cardIndex2, pos1);
	}
	

	/**
	* CWCardPocket method inserts an image at a specific position, then adds
	* the new card to the tracker
	* @param image to insert at the postition
	* @param pos position of where to insert the image
	**/
	public synchronized Integer insertCardAtPos(Image image, int pos)
	{
		// Cards are shifted before the new index goes in. pos may equal size, which works the same
		// as addCard.
		pushupVector(pos);
		// This draws from the same counter as addCard, so inserted cards also get a new, unique
		// cardIndex.
		Integer cardIndex = new Integer(currentIndex++);
		cards.insertElementAt(cardIndex, pos);
		Card card = new Card(pos, image, cardSize);
	        images.put(cardIndex, card);

		addCardToTracker(cardIndex.intValue(), card);
		
		repaint();
		return cardIndex;
       }

	/**
	* CWCardPocket method updates the image at a specific card index
	* @param cardIndex of a card
	* @param image to put at the card index
	**/
	public synchronized void setCardAtIndex(Integer cardIndex, Image image)
	{
	        Card card;
        	if((card = (Card)images.get(cardIndex)) == null)
                	return;

                // take out of tracker
		removeCardFromTracker(cardIndex.intValue(), card);

		// update the image in the card
		card.setImage(image, cardSize);

		// put it back in the tracker
		addCardToTracker(cardIndex.intValue(), card);
		repaint();
	}


	/**
	* CWCardPocket method returns the card indexes in position order
	* @return vector of card indexes
	**/
	public synchronized Vector getCardIndexes() {
		// This returns the live Vector, not a copy. Changing it bypasses the Card positions.
		return cards;
	}

	/**
	* CWCardPocket method adds all the cards from an array
	* @return vector of indexes coresponding to new cards added
	**/
	public Vector addCards(Image[] cards) { 
		Vector cardIndexes = new Vector();
		for(int i=0;i<cards.length;i++) {
			cardIndexes.addElement(addCard(cards[i]));
		}
		return cardIndexes;
	} 
	

    
	public Rectangle getSelectionBounds()
	{
		// The bounds reach xseloffset to the left of x=0 so the shifted selected card fits. They
		// also reach below for every card laid out in the fan.
		return new Rectangle(-xseloffset, 0, cardSize.width + (2*xvariance) + xseloffset, cardSize.height + (cards.size() * (cardSize.height - cardOverlap)));
	}

	private void drawCard(Graphics gc, Card card, boolean colored) 
	{
		// While a selection is active, every card that is not colored is drawn gray.
		Image image = (selected && !colored) ? card.grayImage : card.image;
        	int imgWidth = image.getWidth(this);
	        int imgHeight = image.getHeight(this);

		// A negative size means the image has not loaded yet. The card is skipped, and this
		// widget, as the observer, gets repainted when the image arrives.
		if((imgWidth < 0) || (imgHeight < 0))
			return;
		else if(colored) // is selected
			gc.drawImage(image, card.area.x - xseloffset, card.area.y, card.area.width + card.area.x - xseloffset, card.area.y + card.area.height, 0, 0, imgWidth, imgHeight, this);
		else
			gc.drawImage(image, card.area.x, card.area.y, card.area.width + card.area.x, card.area.y + card.area.height, 0, 0, imgWidth, imgHeight, this);
	}

	private void drawCardInPocket(Graphics gc, Card card, boolean colored, int x, int y) 
	{
		Image image = colored ? card.image : card.grayImage;
        	int imgWidth = image.getWidth(this);
	        int imgHeight = image.getHeight(this);

		if((imgWidth < 0) || (imgHeight < 0))
			return;
			
		// Subtracting STACKED_Y_OFFSET pushes the card down 4 pixels, inside the pocket.
		gc.drawImage(image, x, y - STACKED_Y_OFFSET, card.area.width + x, y + card.area.height - STACKED_Y_OFFSET, 0, 0, imgWidth, imgHeight, this);
	}
	
	private void drawPocket(Graphics g) 
	{

		// Draw the edge of the pocket
		g.setColor(new Color(123, 49, 4));
		// These three lines form the pocket edge. They sit at height minus pocketOverlap based on
		// defaultSize, not on cardSize.
		g.drawLine((2 + STACKED_X_OFFSET ), (defaultSize.height - pocketOverlap ) - 1 - STACKED_Y_OFFSET, (defaultSize.width + xvariance + STACKED_X_OFFSET + 2), (defaultSize.height - pocketOverlap)-1 - STACKED_Y_OFFSET);
		
		g.setColor(new Color(198, 123, 90));
		g.drawLine((2  + STACKED_X_OFFSET), (defaultSize.height - pocketOverlap )-2 - STACKED_Y_OFFSET, (defaultSize.width + xvariance + STACKED_X_OFFSET + 2), (defaultSize.height - pocketOverlap)-2 - STACKED_Y_OFFSET);
		
		g.setColor(Color.black);
		g.drawLine((2  + STACKED_X_OFFSET), (defaultSize.height - pocketOverlap )-3 - STACKED_Y_OFFSET, (defaultSize.width + xvariance + STACKED_X_OFFSET + 2), (defaultSize.height - pocketOverlap)-3 - STACKED_Y_OFFSET);
	}

	
	public void paint(Graphics g) 
	{
		// An empty pocket draws nothing at all, not even the pocket edge.
		if(cards.size() <= 0) {
			return;
		}

		if (cards != null)
		{
			if(!selected)
			{
				try
				{
					// Get first card
					Integer cardIndex = (Integer)cards.elementAt(0);
					Card card = (Card)images.get(cardIndex);
					
					// draw the next card once after so that we can make it look like the last card
					if(cards.size() > 1)
					{
						Integer nxtCardIndex = (Integer)cards.elementAt(1);
						Card nxtCard = (Card)images.get(nxtCardIndex);
					
						// draw the next card in the stack
						drawCardInPocket(g, nxtCard, true, card.area.x + STACKED_X_OFFSET, card.area.y - STACKED_Y_OFFSET);
					}
					
					// Draw the first card in the pocket as active (colored image)
					drawCardInPocket(g, card, true, card.area.x, card.area.y);
					
					// Draw pocket over the card
					drawPocket(g);
				}
				catch (Exception e)
				{
					dbg(e);
				}
			}
			else // If there is a selected card then paint everything in gray except the selected card
			{


				// Clipping to the selection bounds lets the fanned cards draw outside the pocket's
				// own height.
				g.setClip(getSelectionBounds());

				// Draw the pocket
				drawPocket(g);

				// Draw the cards that are not selected in gray
				for(int x=0; x < cards.size(); x++)
				{
					if(x != cardSelected)
					{
						try
						{
							Integer cardIndex = (Integer)cards.elementAt(x);
							Card card = (Card)images.get(cardIndex);
						
							// In this loop x is never cardSelected, so every card here is passed
							// colored=false and drawn gray.
							drawCard(g, card, (cardSelected == x));
						}
						catch (Exception e)
						{
							dbg(e);
						}
					}
					
				}

				// Draw the selected card ontop of the other cards, but in color
				Integer cardIndex = (Integer)cards.elementAt(cardSelected);
				Card card = (Card)images.get(cardIndex);
				drawCard(g, card, true);
				
			}
		}
		else {
			// Draw pocket
			drawPocket(g);

		}


	}

	// Added interface definition from the event models

	public void addActionListener(ActionListener listener) {
		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListener = AWTEventMulticaster.remove(actionListener, listener);
	}

	/**
	* CWCardPocket method calculates the preferred size of the window
	* @return preferred size of the window
	**/
	public Dimension getPreferredSize()
	{
		// Only the top part of a card shows above the pocket. With the default 160x100 this gives
		// 176 x (100-30+4) = 176x74.
		return new Dimension(cardSize.width + (2 * xvariance),
		                     (cardSize.height - pocketOverlap) + Math.abs(STACKED_Y_OFFSET));
	}
	
	/**
	* CWCardPocket method calculates the minimum size of the window
	* @return minium size of the window
	**/
	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	/**
	* CWCardPocket method allows you to set the card size attribute
	* @param cardSize dimension of the cards
	**/
	public void setCardSize(Dimension cardSize)
	{
		this.cardSize = cardSize;
		// Integer division truncates the result. A height of 100 gives a card overlap of 50 and a
		// pocket overlap of 30.
		cardOverlap = cardSize.height * pctCardOverlap / 100;
		pocketOverlap = cardSize.height * pctPocketOverlap / 100;
	}

    
	/**
	* CWCardPocket method allows you to set the card size attribute
	* @param width of cards
	* @param height of cards
	**/
	public void setCardSize(int width, int height)
	{
		setCardSize(new Dimension(width, height));
	}

    
	/** 
	* CWCardPocket method returns the current card size param
	* @return size of the cards
	**/
        public Dimension getCardSize()
        {
               return cardSize;
        }

	/** 
	* CWCardPocket method returns the last card selected
	* @return cardIndex of the last card selected
	**/
        public Integer getLastCardSelected()
        {
               return lastCardSelected;
        }

	
	/**
	* CWCardPocket method returns whether the pocket is in the selection state
	**/
	public boolean getSelected()
	{
		return selected;
	}
	
	
	/**
	* CWCardPocket method sets the selection boolean (use with caution!)
	**/
	public void setSelected(boolean isSelected)
	{
		selected = isSelected;
	}
	
	
	public Rectangle getCardPosArea(int cardPos)
	{
		Integer cardIndex = (Integer)cards.elementAt(cardPos);
		return ((Card)images.get(cardIndex)).area;
	}
	
	public int getSelectedPos()
	{
		return cardSelected;
	}
	
	public void setSelectedPos(int i)
	{
		cardSelected = i;
	}


	public void sendActionEvent() {
		// This throws when cardSelected is -1, so callers must set a valid position first.
		lastCardSelected = (Integer)cards.elementAt(cardSelected);	
		// Send out action event
		if (actionListener != null && isEnabled()) {
			// While dragging, the event ID is SELECTION_CHANGED. After release, when selected is
			// already false, it is CARD_SELECTED.
			if(getSelected())
				actionListener.actionPerformed(new ActionEvent(this, SELECTION_CHANGED, ""));
			else
				actionListener.actionPerformed(new ActionEvent(this, CARD_SELECTED, ""));
		}
			
	}

	// Event handling
	public void mouseDragged(MouseEvent e)
	{
		// Only handle drags while in the selection state
		if(getSelected() == false)
			return;

		// determine which area we've dragged over
		int s = -1;
		// The size of the indices that we can drag over
		int numposs = cards.size();
		if(numposs <= 0) {
			return;
		}

		// The last matching card wins, so overlapping areas favor the higher position.
		for(int i=0; i < numposs; i++)
		{
			// Retrieve the index, which then accesses the card on the screen
			if(getCardPosArea(i).contains(e.getX(), e.getY())) {
				s = i;
			}
		}
			
		// Deselect if outside card pool (factor in variance)
		if (s < 0)
		{
			// Only execute if were coming out of the card pool
			setSelected(false);
			// Leaving every card area clears the selection state. A later release then still sees
			// cardSelected as -1 and does nothing.
			if(getSelectedPos() >= 0)
			{
				// Repaint selector
				setSelectedPos(s);
				repaintAll(getSelectionBounds());
			}
		}
		else if(getSelectedPos() != s)
		{
	        	setSelectedPos(s);
	
			// The event is sent only when the card under the pointer changes, not on every drag
			// move.
			nextBasePanelPaint_paintMeOnTop();
			repaintAll(getSelectionBounds());
			// Fire action events and calculate clip
			sendActionEvent();		

		}
		
	}
	
	public void mouseMoved(MouseEvent e)
	{
		return;
	}
	
	public void mousePressed(MouseEvent e)
	{
		if(cards.size() <= 0) {
			return;
		}
	
		if(!isEnabled())
			return;
			
		setSelected(true);
		// Pressing anywhere always selects the top card first.
		setSelectedPos(0);

		nextBasePanelPaint_paintMeOnTop();
		repaintAll(getSelectionBounds());
	
		// Fire action events and calculate clip
		sendActionEvent();		
	}
	
	public void mouseReleased(MouseEvent e)
	{
		if(cards.size() <= 0) {
			return;
		}

		// Swap the image out of the pool	
		if(getSelectedPos() >= 0)
		{
			// selected has to be cleared before sendActionEvent so that listeners get
			// CARD_SELECTED, not SELECTION_CHANGED.
			setSelected(false);
			
			// Fire action events and calculate clip
			sendActionEvent();
			
			// Swap all the cards
			swapCardPositions(0, getSelectedPos());
			setSelectedPos(-1);
		
			// Redraw card to pocket
			repaintAll(getSelectionBounds());
		
		}
		else if(getSelected())
		{
			setSelected(false);
			setSelectedPos(-1);
			repaintAll(getSelectionBounds());
		}
	}
	
	public void mouseEntered(MouseEvent e)
	{
		return;
	}
	
	public void mouseExited(MouseEvent e)
	{
		// Deselect
		if(getSelected())
		{
			setSelected(false);
			setSelectedPos(-1);

			// Redraw card to pocket
			repaintAll(getSelectionBounds());
			
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
		return;
	}
	
}
