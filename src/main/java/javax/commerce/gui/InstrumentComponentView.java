/*
 * Shows a commerce bean's icon as an image and accepts only Instrument beans. setBean stores the
 * bean, then asks the introspected bean info for an icon and displays it when one comes back.
 */
package javax.commerce.gui;

import java.awt.Image;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.beans.CommerceBeanView;
import javax.commerce.beans.Instrument;
import javax.commerce.beans.NotCompatibleException;

public class InstrumentComponentView extends CWImage implements CommerceBeanView {
	private CommerceBean bean;
	
	public void setBean(CommerceBean bean) throws NotCompatibleException {
		if (!(bean instanceof Instrument))
			throw new NotCompatibleException();
		// Stored before the lookup, so getBean returns this bean even when no icon is found or the
		// lookup throws.
		this.bean = bean;
		
		try {
			Image icon = CommerceBeanIntrospector.getCommerceBeanInfo(bean.getClass()).getIcon(bean, 256);

			// With no icon, setImage is skipped and the image shown before stays.
			if (icon == null)
				return;
				
		 	setImage(icon);
		}
		catch (Exception e) {
			// Lookup failures are only printed; the bean stays set.
			e.printStackTrace();
		}
	}

	public CommerceBean getBean() {
		return bean;
	}
}
