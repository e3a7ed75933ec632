/*
 * Defines a pluggable renderer that paints a CWidget and reports that widget's preferred size,
 * minimum size and insets.
 */
package javax.commerce.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

public interface CWView {
 
  public void paint(Graphics rg, CWidget c);	
  public Dimension getPreferredSize(CWidget c); 
  public Dimension getMinimumSize(CWidget c);
  public Insets getInsets(CWidget c);
}
