/*
 * Carries a card's ID, image and position from a CWCardSelector source; all three are set once in
 * the constructor and only read back through getters.
 */
package javax.commerce.gui;

import java.awt.Image;
import java.awt.Point;

public class CardEvent extends CWEvent
{
	/**
	 * Codes for the constructor's type argument, one for each of CardListener's two methods.
	 */
	public static final int CARD_SELECTED = 2020;
	public static final int CARD_FOCUSED = 2021;
	
	private Integer cardID;
	private Image cardImage;
	private Point position;

	public CardEvent(CWCardSelector source, int type, Integer cardID, Image cardImage, Point position)
	{
		super(source, type);
		this.cardID = cardID;
		this.cardImage = cardImage;
		this.position = position;
	}

	public Point getImageLocation()
	{
		return position;
		}
	
	public Image getImage()
	{
		return cardImage;
		}

	public Integer getCardID()
	{
		return cardID;
		}
	}
