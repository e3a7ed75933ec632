/*
 * Shows progress as a bar filled in progressColor over a fraction of its inner width, with an
 * optional centred label ending in the whole percentage, such as "Loading (%50)". startAnimation
 * runs run on another thread, which advances the phase runnum and repaints every 50 ms while
 * running is set and the widget is showing. While that loop runs, paint overlays red vertical bars
 * whose heights follow a sine of that phase. stop only clears running, and the loop exits at its
 * next check.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.commerce.base.JECF;

public class Thermometer extends CWidget implements Runnable{

   private float fraction;
   int border;
   double runnum;
   boolean running;
   String label;
   boolean labelXOR = true;
   Color progressColor = Color.blue;


   public void contextShift() {
   }


   public void setBorder(int b) {
      border = b;
   }

   public int getBorder() {
      return border;
   }

   public void setProgressColor(Color c) {
      progressColor = c;
   }

   public Color getProgressColor() {
      return progressColor;
   }

   public void setLabel(String str) {
      label = str;
      repaint();
   }

   public String getLabel() {
      return label;
   }

   public void setLabelXOR(boolean xor) {
      labelXOR = xor;
   }

   public boolean getlabelXOR() {
      return labelXOR;
   }

   public void startAnimation() {
      if (running) return;
      Thread t = JECF.makeThread((Runnable)this);
      t.start();
   }

   public void stopAnimation() {
      stop();
   }

   public void setPercent(int percent) {
      // Values outside 0 to 100 are ignored and the previous fraction stays, while 50 gives 0.5;
      // during animation the running loop does the repaint.
      if (percent >= 0 && percent <= 100)
         fraction = (float)percent/(float)100;
      if (!running) repaint();
   }

   public void setPercent(float percent) {
      if (percent >= 0 && percent <= 100)
         fraction = (float) percent/ (float) 100;
      if (!running) repaint();
   }

   public void paint(Graphics g) {
      Dimension size = getSize();
      int w = size.width;
      int h = size.height;

      g.setColor(progressColor);
      // The filled width is fraction times the width inside the border, so w 200, border 2 and
      // fraction 0.5 give 98 pixels.
      g.fillRect(border, border, (int)
                 (fraction * (w - border - border)), h - border - border);

      if (running) {
         double k = 25.132741228718345/ (double)w;
         int rh = h - border * 2;
         int ww = w - border * 2;
         // Every third pixel gets a 2-pixel bar centred vertically, reaching up to half the inner
         // height on each side; its red value grows from 127 at the left edge to at most 254 at
         // the right.
         for (int i = border; i < w-border; i += 3) {
            double u = 0.5 + 0.5*Math.sin(runnum + k*i);
            int lh = (int)(rh/2 * u);
            int rr = 127 + (i-border)*128/(ww+1);
            int gg = (int) (fraction * (float) 128);
            g.setColor(new Color(rr, 0, 0));
            g.fillRect(i, border + rh/2 - lh, 2, lh*2);
         }
      }

      if (label != null) {
         // In XOR mode the label stays readable over both the bar and the background; paint mode
         // is restored after drawing.
         if (labelXOR) {
            g.setColor(getBackground());
            g.setXORMode(progressColor);
         }
         else {
            g.setColor(getForeground());
         }
         int fpercent = (int) (fraction * (float) 100);
         String s = label + " (%" + fpercent + ")";
         Font f = getFont();
         g.setFont(f);
         FontMetrics fm = g.getFontMetrics(f);
         int sw = fm.stringWidth(s);
         int sh = fm.getAscent() + fm.getDescent();
         g.drawString(s,
            (w - sw)/2, (h-sh)/2 + fm.getAscent());
         if (labelXOR)
            g.setPaintMode();
      }
   }


   public void stop() {
      running = false;
   }


   public void run() {
      // Returns at once if an animation loop has already set running.
      if (running) return;
      running = true;
      Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
      while (running && isShowing()) {
         runnum = runnum + Math.PI/8;
         repaint();
         try {
            Thread.currentThread().sleep(50);
         }
         catch (Exception e) {}
      }
      running = false;
   }

   /**
    * returns our current size
    */
    public Dimension getPreferredSize() {
    	return getSize();
    }
    /**
     * Returns our minimum size.
     */
    public Dimension getMinimumSize() {
        return new Dimension(16,16);
    }

}
