/*
 * Defines a minimal instrument bean with a Money limit property, plus a bean info that names it,
 * and checks how CommerceBeans handles them. Instantiation must set the default context, the class
 * must be classed as an instrument bean, and the introspected info must carry the custom name. The
 * test then shows the bean's customizer in a real frame and finds the text field for the limit
 * property. It types into that field on the AWT event thread and checks that the bean's limit
 * changed.
 */
package javax.commerce.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.beans.BeanDescriptor;
import java.util.Vector;

import javax.commerce.gui.CWBeanCustomizer;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWTextField;
import javax.commerce.gui.InstrumentComponentView;
import javax.commerce.util.Money;

import org.junit.Test;

public class CommerceBeansTest {

	/** An instrument bean as a cassette would write one. */
	public static class Card implements Instrument {
		CommerceContext context;
		String name = "card", description = "";
		Money limit;
		/**
		 * Money.Make can throw, hence the constructor's throws clause; the limit starts at zero,
		 * so the customizer's field first reads 0 USD.
		 */
		public Card() throws Exception { limit = Money.Make("0 USD"); }
		public void setContext(CommerceContext ctx) { context = ctx; }
		public CommerceContext getContext() { return context; }
		public void dispose() { }
		public String getName() { return name; }
		public void setName(String value) { name = value; }
		public String getDescription() { return description; }
		public void setDescription(String value) { description = value; }
		public Money getLimit() { return limit; }
		public void setLimit(Money value) { limit = value; }
	}

	/**
	 * Supplies the bean descriptor and the display name that the test later reads back through
	 * CommerceBeanIntrospector.
	 */
	public static class CardBeanInfo extends SimpleCommerceBeanInfo {
		public BeanDescriptor getBeanDescriptor() { return new BeanDescriptor(Card.class); }
		public String getBeanName() { return "Test Card"; }
	}

	/**
	 * Depth-first walk that adds every descendant of c to all, each container ahead of its own
	 * children.
	 */
	static void collect(Container c, Vector all) {
		for (Component k : c.getComponents()) {
			all.addElement(k);
			if (k instanceof Container) collect((Container) k, all);
		}
	}

	/**
	 * An instrument bean made through CommerceBeans gets the default context, its own
	 * CommerceBeanInfo merged with the generated one, the instrument view found by name from the
	 * view search path, and the customizer, whose Money row writes what is typed into the bean.
	 */
	@Test
	public void instrumentBeanIsViewedAndCustomised() throws Exception {
		Card card = (Card) CommerceBeans.instantiate(Card.class);
		assertSame(CommerceBeans.getDefaultContext(), card.getContext());
		assertEquals(CommerceBeans.INSTRUMENT_BEAN, CommerceBeans.catagorizeToInt(Card.class));
		CommerceBeanInfo info = CommerceBeanIntrospector.getCommerceBeanInfo(Card.class);
		assertEquals("Test Card", info.getBeanName());

		Component view = CommerceBeans.getComponentView(card);
		assertSame(card, ((InstrumentComponentView) view).getBean());

		CWBeanCustomizer customizer = (CWBeanCustomizer) CommerceBeans.getCustomizer(card);
		Frame frame = new Frame();
		frame.add(customizer);
		frame.setSize(400, 300);
		frame.setVisible(true);
		try {
			Vector all = new Vector();
			collect(customizer, all);
			CWTextField limitField = null;
			// The limit field is taken to be the component right after the label reading limit in
			// walk order; the loop bound keeps i + 1 within the vector.
			for (int i = 0; i < all.size() - 1; i++)
				if (all.elementAt(i) instanceof CWLabel && "limit".equals(((CWLabel) all.elementAt(i)).getText()))
					limitField = (CWTextField) all.elementAt(i + 1);
			assertEquals("0 USD", limitField.getText());
			final CWTextField field = limitField;
			// Key events are dispatched on the event thread, and invokeAndWait returns only once
			// they are handled, so the assertion below sees the update.
			EventQueue.invokeAndWait(new Runnable() { public void run() {
				for (char ch : "25".toCharArray())
					field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch));
			}});
			assertEquals("250 USD", card.getLimit().toString());
		} finally {
			// Disposes the native frame even when an assertion above has failed.
			frame.dispose();
		}
	}
}
