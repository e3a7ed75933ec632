/*
 * Paints link states with images fetched through the commerce context: selected, pressed, enabled
 * and disabled, each scaled to the link bounds. The decorator context is both the lookup key for
 * loading and, cast to a Component, the image observer, so it must be a Component whenever an
 * image is drawn. Background painters leave the area untouched.
 */
package javax.commerce.gui.html;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;

public class DecoratorImage implements HTMLDecorator {
	
	Image imgSelected, imgPressed, imgEnabled, imgDisabled;
	Object decContext;
	
	public DecoratorImage(CommerceContext context, Object decoratorContext, 
											String selected, 
											String pressed,
											String enabled, String disabled) {
		decContext = decoratorContext;
		// A failure on any load is printed and skips the loads after it, so those images stay null
		// and their states paint nothing.
		try {
			if (selected != null)
				imgSelected = context.getImage(decoratorContext, selected);
			if (pressed != null)
				imgPressed = context.getImage(decoratorContext, pressed);
			if (enabled != null)
				imgEnabled = context.getImage(decoratorContext, enabled);
			if (disabled != null)
				imgDisabled = context.getImage(decoratorContext, disabled);
		} catch (Exception e) {
			System.out.println(e);
		}				
	}
	
	public void paintSelectedBackground(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintPressedBackground(Graphics g, Rectangle r) {
	}

	public void paintSelected(Graphics g, Rectangle r, boolean larger) {
		if (imgSelected != null)
			g.drawImage(imgSelected, r.x, r.y, r.width, r.height, (Component)decContext);
	}
	
	public void paintEnabled(Graphics g, Rectangle r, boolean larger) {
		if (larger && imgEnabled != null)
			g.drawImage(imgEnabled, r.x, r.y, r.width, r.height, (Component)decContext);
		else if (larger == false && imgDisabled != null)
			g.drawImage(imgDisabled, r.x, r.y, r.width, r.height, (Component)decContext);
	}

	/**
	 * Without a pressed image, the selected image is shown instead.
	 */
	public void paintPressed(Graphics g, Rectangle r) {
		if (imgPressed != null)
			g.drawImage(imgPressed, r.x, r.y, r.width, r.height, (Component)decContext);
		else
			paintSelected(g, r, true);
	}
	
}
