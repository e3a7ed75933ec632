/*
 * Paints a panel whose background is a tile image repeated across its whole area, then lets the
 * parent class paint on top. The tile's size read at construction may still be unknown, and then
 * paint draws a single copy until imageSized records real dimensions.
 */
package javax.commerce.browser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.commerce.gui.CWPanel;

class ButtonPanel extends CWPanel {
  Image tile;
  Dimension imgsize;

  ButtonPanel() {
    try {
      tile = context.getImage(null, "graphics/browser/leather.gif");
      imgsize = new Dimension(tile.getWidth(this), tile.getHeight(this));
    } catch(IOException e) {
      e.printStackTrace();
      imgsize = new Dimension(-1, -1);
    }
  }

  protected void imageSized(Image im, int width, int height) {
    imgsize.width = width;
    imgsize.height = height;
  }

  public void paint(Graphics g) {
    if((imgsize.width < 0) || (imgsize.height < 0))
      g.drawImage(tile, 0, 0, this);
    else {
      // Tile the background image over the whole panel
      Dimension sz = getSize();
      // Counts round up so partial tiles cover the edges: a 100-high panel with 30-high tiles
      // gives 3 + 1 = 4 rows.
      int rcount = sz.height / imgsize.height +
		     (sz.height % imgsize.height > 0 ? 1 : 0);
      int ccount = sz.width / imgsize.width + 
		     (sz.width % imgsize.width > 0 ? 1 : 0);

      for(int row = 0; row < rcount; row++) {
	for(int col = 0; col < ccount; col++) {
	  g.drawImage(tile, col * imgsize.width, row * imgsize.height,
		      (col == 0 && row == 0 ? this : null));
	}
      }
    }

    super.paint(g);
  }
}
