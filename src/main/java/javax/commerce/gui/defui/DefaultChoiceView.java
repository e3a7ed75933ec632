/*
 * Placeholder choice view: the constructor ignores its context, painting does nothing, and the
 * size and inset queries all return null, so callers must handle null.
 */
package javax.commerce.gui.defui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWChoiceView;
import javax.commerce.gui.CWidget;

public class DefaultChoiceView implements CWChoiceView {

 public DefaultChoiceView(CommerceContext media) {
 }

 public void paint(Graphics g, CWidget c) {
 }
 public java.awt.Dimension getPreferredSize(CWidget c) {
   return null;
 }
 public java.awt.Dimension getMinimumSize(CWidget c)
 {
   return null; 
 }

 public java.awt.Insets getInsets(CWidget c)
 {
   return null;
 }

}
