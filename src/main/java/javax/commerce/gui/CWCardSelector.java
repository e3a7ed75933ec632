package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CWCardSelector extends CWPanel
	implements ActionListener
{
	CardListener cardListener;
	
	CWCardPocket[] cardPocket;

	int numSelectors = 3;

	Dimension cardSize = new Dimension(160,100);

	public CWCardSelector() {
		setLayout(new VFlowLayout(0, 5, 10));
		cardPocket = new CWCardPocket[numSelectors];
		for(int i=0; i < numSelectors; i++)
		{
        		cardPocket[i] = new CWCardPocket();
			// Each pocket gets an index space of 1000, starting at i*1000. removeCard depends on
			// this to find the owning pocket.
			cardPocket[i].setNextIndex(i*1000); // give all cardpockets their own index space
        		cardPocket[i].setCardSize(cardSize);

			cardPocket[i].addActionListener(this);
		        add(cardPocket[i]);
		}
	}

	int nextToAdd;
	
	public Integer addCard(Image image) { // add to the pockets in turn
		Integer id = cardPocket[nextToAdd].addCard(image);
		// Cards are dealt to the pockets round-robin.
		nextToAdd = (nextToAdd + 1) % numSelectors;
		return id;
	}

	public void removeCard(Integer id) { // the id tells which pocket holds the card
		// This only holds while a pocket has handed out fewer than 1000 indexes. Beyond that, the
		// id maps to the wrong pocket or out of range.
		int pos = id.intValue() / (int)1000;
		cardPocket[pos].removeCardByIndex(id);
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if(!(obj instanceof CWCardPocket))
		{
			return;
		}
		if(cardListener == null)
		{
			return;
		}

		// 2021: card focused, 2020: card selected
		int id = (e.getID() == CWCardPocket.SELECTION_CHANGED ? 2021 : 2020);
	
		// Find the cardpocket
		int x=0;
		for (x=0; x < numSelectors; x++)
		{
			if(obj.equals(cardPocket[x])) { break; }
		}
		
		// not one of our pockets
		if(x >= numSelectors)
		{
			return;
		}
		
		// Get the image then
		Integer index = cardPocket[x].getLastCardSelected();
		// process the event

		CardEvent cardEvent = new CardEvent(CWCardSelector.this, id, index, cardPocket[x].getLastImageSelected(), null);

		// Send the cardEvent
		if(id == 2021)
		{
			cardListener.cardFocused(cardEvent);
		}
		else
		{
			cardListener.cardSelected(cardEvent);
		}
	}
	
	public void setEnabled(boolean value) {
		for(int i=0; i < numSelectors; i++) {
			cardPocket[i].setEnabled(value);
		}
	}
	
	public void clear() {
		for(int i=0; i < numSelectors; i++) {
			cardPocket[i].removeAllCards();
		}
		// The round-robin restarts at the first pocket. The pockets' index counters are not reset.
		nextToAdd = 0;
	}
	
	// Added interface definition from the event models

	public void addCardListener(CardListener listener) {
		cardListener = (CardListener)CWMulticaster.add(cardListener, listener);
	}

	public void removeCardListener(CardListener listener) {
		cardListener = (CardListener)CWMulticaster.remove(cardListener, listener);
	}


}
