/*
 * Listener for CardEvents, with one method for each of the two card event types.
 */
package javax.commerce.gui;

import java.util.EventListener;

public interface CardListener extends EventListener
{
	public void cardSelected(CardEvent event);
	public void cardFocused(CardEvent event);
	}
