/*
 * Static helpers that wrap an image's producer in a filter and let the default toolkit build the
 * result. chromaText chains them: it draws black text on white, makes the white transparent, then
 * replaces the black text pixels with the tiled background, giving text filled by the background
 * image.
 */
package javax.commerce.gui.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import javax.commerce.gui.TextDrawMetrics;

public class ImageTools {
	public static Image chromaText(Component comp, TextDrawMetrics dtm, Font font, Dimension area, Image background) throws Exception {
		Image textImage = comp.createImage(area.width, area.height);
		Graphics g = textImage.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, area.width, area.height);
		g.setColor(Color.black);
		g.setFont(font);
		dtm.draw(g, font, new Rectangle(0, 0, area.width, area.height));
		g.dispose();

		// Only the RGB part of white is passed because TransparentFilter compares against pixels
		// with alpha stripped; opaque black text pixels then equal Color.black's getRGB exactly,
		// which ChromaKeyFilter needs.
		return chromaKey(makeTransparent(textImage, Color.white.getRGB() & 0xFFFFFF), Color.black, background);
	}

	public static Image chromaKey(Image img, Color keyColor, Image img2) {
		ChromaKeyFilter filter = new ChromaKeyFilter(keyColor, img2);
		FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(fis);
	}

	public static Image mergeImages(Image img, Image img2, Color keyColor) {
		// Unlike chromaKey, here the key is tested against img2's pixels, not img's.
		ImageMergeFilter filter = new ImageMergeFilter(keyColor, img2);
		FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(fis);
	}

	public static Image makeTransparent(Image img, int pix) {
		TransparentFilter filter = new TransparentFilter(pix);
		FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(fis);
	}

	public static Image makeGrey(Image img) {
		// Alternate spelling that delegates to makeGray.
		return makeGray(img);
	}

	public static Image makeGray(Image img) {
		GrayFilter filter = new GrayFilter();
		FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(fis);
	}

	public static Image crop(Image img, int width, int height) {
		// Keeps only the top-left width by height region.
		CropImageFilter filter = new CropImageFilter(0, 0, width, height);
		FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(fis);
	}
}
