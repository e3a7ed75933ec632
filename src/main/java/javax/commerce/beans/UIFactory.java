/*
 * Defines the factory that commerce beans use to build their widgets and look up shared styling. A
 * CommerceContext is handed in through setCommerceContext. Callers then ask for new label, panel,
 * button, text field, choice, selector, scroll and border views, and for the common border
 * decorator. Integer keys select fonts through getFontStyle and colours through getColorStyle, so
 * one implementation can give every view a consistent look.
 */
package javax.commerce.beans;

import java.awt.Color;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.CWBasePanelView;
import javax.commerce.gui.CWBorderButtonView;
import javax.commerce.gui.CWBorderDecorator;
import javax.commerce.gui.CWButtonView;
import javax.commerce.gui.CWChoiceView;
import javax.commerce.gui.CWLabelView;
import javax.commerce.gui.CWPanelView;
import javax.commerce.gui.CWScrollBarView;
import javax.commerce.gui.CWScrollPanelView;
import javax.commerce.gui.CWSelectorView;
import javax.commerce.gui.CWTextFieldView;

public interface UIFactory
{
	/**
	 * These are font keys for getFontStyle, grouped as heading, variable and fixed families in
	 * large, default and small sizes. The numbers are not in family order: FS_VARIABLE_MEDIUM is
	 * 19 and FS_VERY_SMALL is 20.
	 */
	public static final int FS_HEADING_LARGE = 10;
	public static final int FS_HEADING_DEFAULT = 11;
	public static final int FS_HEADING_SMALL = 12;
	
	public static final int FS_VARIABLE_LARGE = 13;
	public static final int FS_VARIABLE_DEFAULT = 14;	
	public static final int FS_VARIABLE_SMALL = 15;
	public static final int FS_VARIABLE_MEDIUM = 19;
	
	public static final int FS_FIXED_LARGE = 16;
	public static final int FS_FIXED_DEFAULT = 17;	
	public static final int FS_FIXED_SMALL = 18;

	public static final int FS_VERY_SMALL = 20;

	/**
	 * FS_COMPONENT_FACE is a font key despite its place here; the CS_ keys that follow are for
	 * getColorStyle.
	 */
	public static final int FS_COMPONENT_FACE = 22;
	public static final int CS_BGND_TEXT_CLEAN = 24;
	public static final int CS_BGND_GRAPH_CLEAN = 25;
	public static final int CS_BGND_TEXT_CLEAN2 = 26;
	public static final int CS_BGND_GRAPH_CLEAN2 = 27;
    

	public static final int CS_OBJECT_SELECTED = 28;

	public static final int CS_SHADE_BRIGHT = 30;
	public static final int CS_SHADE_LIGHT = 31;
	public static final int CS_SHADE_DARK = 32;
	public static final int CS_SHADE_DARKER = 33;
	public static final int CS_SHADE_DARKEST = 34;
	
	public static final int CS_HTMLLINK = 36;
	public static final int CS_HTMLLINK_SELECTED = 37;

	public static final int CS_COMPONENT_FACE = 40;
	public static final int CS_COMPONENT_SELECTED = 41;
	public static final int CS_COMPONENT_DESELECTED = 42;

	public static final int CS_BGND_BANNER = 50;
	public static final int CS_BGND_BANNER2 = 51;


	
	public void setCommerceContext( CommerceContext context );

	public CWLabelView makeLabelView();
	public CWPanelView makePanelView();
	public CWSelectorView makeSelectorView();
	public CWButtonView makeButtonView();
        public CWTextFieldView makeTextFieldView();
	public CWChoiceView makeChoiceView();

	public CWBasePanelView makeBasePanelView();
	public CWBorderButtonView makeBorderButtonView();
	public CWScrollBarView makeScrollBarView();
	public CWScrollPanelView makeScrollPanelView();
	public CWBorderDecorator getBorderDecorator();
	/**
	 * Font keys run from 10 to 22 and colour keys from 24 to 51, so no key belongs to both
	 * lookups.
	 */
	public FontStyle getFontStyle( int key );
	public Color getColorStyle( int key );
}
