/*
 * Keeps a double-buffered AWT panel that draws lightweight child components over a background
 * image that the context's base panel view paints. Painting goes through two images: `background`
 * holds only the view's drawing, and `offscreen` is built from it before being copied to the
 * screen. Slow steps, such as redrawing the background, validating, and painting one component,
 * are queued as work atoms. One service thread at a time pulls them from the queue and ends after
 * a time without work. Nothing is drawn until the background has been painted at least once since
 * the buffers were last created.
 */
package javax.commerce.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.peer.LightweightPeer;

import javax.commerce.base.JECF;
import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.CassetteClassLoader;
import javax.commerce.util.Debug;
import javax.commerce.util.FIFO;

public class CWBasePanel extends Panel 
	 			   		 implements CommerceBean, 
			   			            Runnable,
			   		                CWFriendlyContainer, TrustedContainer,
				   			        ImageLoaderListener {


    /**
     * Replaced by setContext, which also passes it to every CWidget child and rebuilds the view
     * from it.
     */
    CommerceContext ccontext;

    /**
     * Gates all drawing. createOffscreen clears it, and only work orders 1 and 3 set it, once the
     * view has painted into `background`.
     */
    private boolean validbackground = false;
    /**
     * Pending work atoms, drained by run(). Duplicates are refused, so BPWorkAtom.equals decides
     * which requests merge.
     */
    private FIFO workQueue = new FIFO();
    /**
     * Receives untrusted() notices. If it is null, those notices are dropped.
     */
    private TrustedContainer trustedContainer;
    
    /**
     * Made by the context's UI factory. It paints the background and supplies the insets.
     */
    CWBasePanelView view;

    Image offscreen; // Used for double buffering to get rid of flicker
    Image background; // a copy of the background image without the "doublebuffer" stuff

    /**
     * Painted last by the next superPaint pass and then cleared, so the request lasts for one pass
     * only.
     */
    Component topComponent;
    Shape topComponentBounds;

    /**
     * Milliseconds of idleness a service thread survives. Each idle pass takes
     * serviceThreadWaitTime off it, so ten idle passes end the thread.
     */
    private static final int serviceThreadTimeToLive = 10000;
    private static final int serviceThreadWaitTime = 1000;
    /**
     * Most threads performWork will count as running at once.
     */
    private static final int serviceThreads = 1;
    /**
     * Guarded by `this`. It goes up in performWork before a thread starts and down when run()
     * exits.
     */
    private int numThreads;


    /**
     * The view is built and initialised before the context field is set, so view.init must not
     * depend on getContext().
     */
    public CWBasePanel(CommerceContext ccontext) {
        view = ccontext.getUIFactory().makeBasePanelView();
        view.init(this);
        this.ccontext = ccontext;

        workQueue.setAllowDuplicates(false); // set the FIFO up to discourage duplicate entries...
    }


    public CommerceContext getContext() {
        return ccontext;
    }

    /**
     * Children are updated before the field changes, and then the view is rebuilt for the new
     * context.
     */
    public void setContext(CommerceContext ccontext) {
//      Sometimes people set their context to the same context they are already in.
//      This short-circuits that.
        if (this.ccontext.isSpecificInstanceOf(ccontext)) return;

                // Walks backwards and skips an index that has disappeared, because children can be
                // removed while the loop runs.
                int ccount = getComponentCount();
                    if (ccount > 0) {
                    for (int i=ccount-1; i>=0; --i) {
                                    Component comp;
                try {
                    comp = getComponent(i);
                } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                }
                if (!(comp instanceof CWidget)) continue;
            CWidget cw = (CWidget)comp;
                    cw.setContext(ccontext);
                    }
                } else {
                    // With no children to update, the panel is only marked invalid. validateAll
                    // below queues the validation itself.
                    invalidate();
                }

        this.ccontext = ccontext;


        if (Debug.resources) Debug.res("<= Setting the context of "+getClass().getName()+" to "+ccontext+" =>");
        view =  this.ccontext.getUIFactory().makeBasePanelView();  
        view.init(this);
        validateAll();
    }

    public void dispose() {
    }


//
// DEBUG STUFF
//
    
    public void dbg(String s) {
        Debug.println(s);
    }
    public void dbg(Exception e) {
        Debug.printStackTrace(e);
    }


    
//
// ImageUpdate routine
//

    public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
        // False tells AWT to stop sending updates for this image. The checks run in order, so
        // flags WIDTH|ALLBITS return true, because WIDTH is tested before ALLBITS.
        if (((flags & (ABORT|ERROR)) > 0)) {
            return false;
        } else
        if ((flags & (FRAMEBITS)) > 0) return false;
        if ((flags & (WIDTH)) > 0) return true;
        if ((flags & (HEIGHT)) > 0) return true;
        if ((flags & (ALLBITS)) > 0) return false;
        if ((flags & (SOMEBITS)) > 0) return true;
        return true;
    }


//
// ImageLoaderListener Methods
//


    public void imageLoadError(ImageLoaderEvent evt) {}
    public void imageSizeLoaded(ImageLoaderEvent evt) {}
    public void imageLoaded(ImageLoaderEvent evt) {    }



    /**
     * Order 3 repaints the background image without repainting the screen.
     */
    public void allImageSizesLoaded(ImageLoaderEvent evt) {
        performWork(new BPWorkAtom(3, null)); // update background
    }

    public void allImagesLoaded(ImageLoaderEvent evt) {
        performWork(new BPWorkAtom(1, null)); // redraw background and repaint
    }


    /**
     * Asynchronous: the validate and repaint happen on the service thread, and only once buffers
     * exist.
     */
    public void validateAll() {
        performWork(new BPWorkAtom(4, null)); // validate and repaint
    }


    final void setTrustedContainer(TrustedContainer tc) {
        trustedContainer = tc;
    }

    /**
     * A widget told me it was from an untrusted source.  
     * Passes the notice on to the trusted container, if any.
     */
    public void untrusted() {
        if (trustedContainer != null)
            trustedContainer.untrusted();
    }
        
//
// Override addImpl method so we can catch
// plug-ins before they make any drawing
// operations!
//
    protected void addImpl(Component comp, Object constraints, int index) {
        // The context is set before the component joins the container, so it is in place before
        // the component can draw.
        if (comp instanceof CWidget) ((CWidget)comp).setContext(ccontext);
        super.addImpl(comp, constraints, index);

        String [] trustedRoleNames = null;
        // A null loader or the system loader gets the system role names. A cassette loader gives
        // its own roles, and any other loader leaves the names null.
        ClassLoader cl = comp.getClass().getClassLoader();
        if (cl == null || cl == ClassLoader.getSystemClassLoader()) trustedRoleNames = CWidget.systemRoleNames;
        else
        if (cl instanceof CassetteClassLoader) trustedRoleNames = ((CassetteClassLoader)cl).getRoleNames();
        
        // The component stays added even when it is found untrusted. The container is only
        // notified.
        if (!CWidget.isTrusted(trustedRoleNames)) {
            System.out.print("\n\nWidget from untrusted source: "+comp+" Roles=");
            if (trustedRoleNames!=null) for (int i=0; i<trustedRoleNames.length; ++i) System.out.print(trustedRoleNames[i]+",");
            System.out.println("\n\n");
            untrusted();
        }

    }

        
//
// Methods to handle WorkProcs
//
//
    public Image createOffscreen(int width, int height) {
        // Both images are replaced under the same lock that createOffscreenGraphics and
        // paintBackground take, so a copy never mixes old and new buffers.
        try {
            synchronized (this) {
                validbackground = false;
                offscreen = createImage(width, height);
                background = createImage(width, height);
            }
            // Queues a background redraw. If createImage returned null because the panel cannot
            // display yet, performWork drops this request.
            performWork(new BPWorkAtom(1, null));
            return offscreen;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Rectangles of 1 pixel or less in either dimension are never queued. Other rectangles are
     * handed to the service thread as order 2.
     */
    public void asyncRepaintComponent(Component comp, Point op, Rectangle rect) {
        if (rect.width > 1 && rect.height > 1)
            performWork(new BPWorkAtom(2, new PaintComponentWork(comp, op, rect)));
        else if (Debug.ui_paints) Debug.uip("Problem:  Component "+comp+" bounds: "+rect);
    }



    /**
     * Paints a single component into the offscreen buffer and copies only the area it touched to
     * the screen, without a full paint pass.
     */
    public void repaintComponent(Component comp, Point op, Rectangle rect) {

        if (!comp.isShowing()) {
            return;
        }

        if (offscreen == null)
            if (createOffscreen(getSize().width, getSize().height) == null) return;

// If the background is still invalid, SUPPRESS ALL DRAWING OPERATIONS:
        if (!validbackground) {
            System.out.println("INVALID BACKGROUND -- NOT PAINTING!");
            return;
        }


        Graphics g;
        if (rect.width > 1 && rect.height > 1) {
            // Rectangle that contains the destination of the paint
            // that is both relative to the image and contained
            // by the image itself.
            Dimension ourBounds = getSize();
            Rectangle validRect1 =
                rect.intersection(new Rectangle(0, 0, ourBounds.width, ourBounds.height));

            // An opaque CWidget is filled with its background colour over its whole size inside
            // the clip, so the background image is not copied. Other components get the background
            // image copied first.
            if ((comp instanceof CWidget) && !((CWidget)comp).getTransparent()) {
                g = offscreen.getGraphics();
                g.setClip(validRect1);
                g.setColor(comp.getBackground());
                Dimension d = comp.getSize();
                g.fillRect(op.x, op.y, d.width, d.height);
            } else {
                g = createOffscreenGraphics(validRect1);
            }
        } else {
            if (Debug.debug) dbg("Problem:  Component "+comp+" bounds: "+rect);
            return;
        }
        if (g == null) return;

        // After the translation the clip bounds are in component coordinates. With op=(10,20) and
        // a clip of (10,20,30,40), getClipBounds gives (0,0,30,40), and translating back restores
        // (10,20,30,40) in panel coordinates.
        g.translate(op.x, op.y);
            comp.paint(g);
            Rectangle rectRef = g.getClipBounds();
                    rectRef.translate(op.x, op.y);
                g.dispose();

        if (!comp.isShowing()) return;
        // Screen drawing is skipped if the panel stopped showing or has no graphics. The offscreen
        // buffer still keeps the new pixels.
        Graphics scrG = getGraphics();
        if (scrG == null) return;
            scrG.drawImage(offscreen,
                rectRef.x, rectRef.y, rectRef.x + rectRef.width, rectRef.y + rectRef.height,
                rectRef.x, rectRef.y, rectRef.x + rectRef.width, rectRef.y + rectRef.height, null);
            scrG.dispose();
    }


    /**
     * Only remembers the request. The next superPaint paints `tc` above every other child and then
     * forgets it.
     */
    public void nextPaint_paintComponentOnTop(Component tc, Shape s) {
        topComponent = tc;
        topComponentBounds = s;
    }
        
    
    /**
     * Paints at once on the calling thread instead of queueing work.
     */
    public void repaintRegion(Shape s) {
        Graphics g = getGraphics();
        g.setClip(s);
        paint(g);
        g.dispose();
    }


// paint the lightweight components to the offscreen-drawable area of Graphics g.
// traversal path is backward, to attempt to solve updating problems where the box under
// the super-window is invalid yet the "super-window" has already painted.
    public void superPaint(Graphics g) {
        // In AWT, index 0 is the top of the z-order, so going from the last index to the first
        // paints bottom to top.
        int cCount = getComponentCount();
            Shape s = g.getClip();
        Rectangle rect = s.getBounds();

            for (int i=cCount-1; i>=0; --i) {

                Component comp;
                    try {
                        // If a child vanishes during the walk, the whole pass ends here, including
                        // the top component step.
                        comp = getComponent(i);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        return;
                    }



                // and if it is lightweight,
                // we will paint the doublebuffered
                // area with it.....
                if (comp != null) {
                    if (comp == topComponent) continue;  // handled below, after all other components
                    if (comp.isLightweight()) {
                        Rectangle compBounds = comp.getBounds();
                        if (compBounds.intersects(rect)) {
                            // The clip is set in panel coordinates before the translation, so it
                            // follows the component into its own 0,0-based coordinates.
                            g.setClip(compBounds.intersection(rect));
                            g.translate(compBounds.x, compBounds.y); // for a while we will work on 0,0 based image.
                            try {
                                if ((comp instanceof CWidget) && !((CWidget)comp).getTransparent()) {
                                    g.setColor(comp.getBackground());
                                    // Only a Container has insets. For other components the fill
                                    // covers their full bounds.
                                    Insets insets = comp instanceof Container ? ((Container)comp).getInsets() : new Insets(0, 0, 0, 0);
                                    g.fillRect(insets.left, insets.top,
                                            compBounds.width - insets.left - insets.right,
                                            compBounds.height - insets.top - insets.bottom);
                                }
                                comp.paint(g);
                            } catch (Exception ex) {
                                dbg(ex);
                            }
                            g.translate(-compBounds.x, -compBounds.y);
                                g.setClip(s);
                        }
                    }
                }
                }
                // Uses the stored shape as its clip without intersecting it with the original
                // clip, and then restores the original clip.
                if (topComponent != null) {
                    g.setClip(topComponentBounds);
                Rectangle bounds = topComponentBounds.getBounds();
                    g.translate(bounds.x, bounds.y);
                    topComponent.paint(g);
                    g.translate(-bounds.x, -bounds.y);
                    topComponent = null;
                topComponentBounds = null;
                    g.setClip(s);
                }
    }


// for now, we will use paint().
    public void update(Graphics g) { paint(g); }


// Doublebuffering and lightweight painting happen *here*
    public void paint(Graphics g) {
        // Paint is dropped until the buffers exist and the background has been drawn. Creating the
        // buffers here queues the first background redraw.
        if (offscreen == null)
            if (createOffscreen(getSize().width, getSize().height) == null) return;
// If the background is still invalid, SUPPRESS ALL DRAWING OPERATIONS:

        if (!validbackground) {
            return;
        }

        // Only the damaged area is rebuilt. With a clip of (0,0,50,50), the background is copied
        // into that square, the children are painted over it, and that square is copied to the
        // screen.
        Rectangle d = g.getClipBounds();
        if (d == null) return;
        Graphics gTemp = createOffscreenGraphics(d);
        if (gTemp == null) return;

        superPaint(gTemp);
        g.drawImage(offscreen,
                 d.x, d.y, d.x + d.width, d.y + d.height,
                 d.x, d.y, d.x + d.width, d.y + d.height, null);
        gTemp.dispose();
    }

    public Insets getInsets() {
        return view.getInsets(this);
    }

    /**
     * Buffers are recreated only when the size changes, so moving the panel keeps them and their
     * valid background.
     */
    public void reshape(int x, int y, int width, int height) {
        boolean resized = getSize().width != width || getSize().height != height;
        super.reshape(x, y, width, height);
        if (resized) {
            createOffscreen(width, height);
        }
    }

    /**
     * Copies a rectangle from the background image to the same coordinates in `g`, unclipped by
     * the caller's current clip.
     */
    private void copyBackground(Graphics g, Rectangle rect) {
        if (background == null) return;
        g.drawImage(background,
                 rect.x, rect.y, rect.x + rect.width, rect.y + rect.height,
                 rect.x, rect.y, rect.x + rect.width, rect.y + rect.height, null);
    }

// Basically the scheme is this:
//   1. Create an offscreen graphics to "collate" our thoughts
//   2. Copy the "background" into the offscreen graphics
//   3. Let all components in turn draw to it
//   4. Copy the offscreen graphics to the screen graphics
    public synchronized Graphics createOffscreenGraphics(Rectangle rect) {
        // Null tells callers that the buffers do not exist yet. Each caller then skips drawing.
        if (offscreen == null) return null;
        if (background == null) return null;

        // The returned graphics draws into the shared offscreen image, and the caller must dispose
        // of it.
        Graphics gTemp = offscreen.getGraphics();
        copyBackground(gTemp, rect);
        gTemp.setClip(rect);
        return gTemp;
    }

    /**
     * Called only from work atoms. performWork refuses work while `background` is null, so the
     * image exists here.
     */
    synchronized void paintBackground() {
        Graphics gBackground = background.getGraphics();
        view.paintBackground(this, gBackground);
        gBackground.dispose();
    }

    /**
     * Asks AWT to repaint the rectangle with no delay. Panel.repaint is used directly, not an
     * override.
     */
    void startRepaint(Rectangle rect) {
        super.repaint(0L, rect.x, rect.y, rect.width, rect.height);
    }






//
// ABSTRACTED WORKER SCHEME
//

    void performWork(WorkAtom workAtom) {
            // Things aren't ready yet; the offscreen buffers
            // have not been created.
        if (background == null) return;

        if (!workQueue.push(workAtom)) return; // push returns false if already existing.

        // The count is checked and raised under the lock. The thread is then started outside it.
        boolean spawn = false;
        synchronized (this) {
            if (numThreads < serviceThreads) {
                numThreads++;
                spawn = true;
            }
        }
        if (spawn)
            JECF.makeThread(this).start();
    }


// Services messages on the queue and kills itself after TTL
    public void run() {

        // Refuses to serve if the count shows more than one thread, which guards against starting
        // a second one.
        if (numThreads > 1) {
            Debug.println("TOO MANY THREADS IN CWBasePanel ???");
            return;
        }

        // The loop condition makes showing true whenever threadHasLived is false. So the first
        // pass always runs and sets threadHasLived, and later passes continue only while the panel
        // is showing and time remains.
        int timetolive = serviceThreadTimeToLive;
        boolean didSomething = false;
        boolean threadHasLived = false;
        boolean showing;

// Optimization:  don't consume resources when you're not being
// displayed -- EXCEPT once, at startup.
        while ((showing = isShowing() || !threadHasLived) && timetolive > 0) {
        try {
            if (!threadHasLived && showing)
                threadHasLived = true;

                  WorkAtom ot = (WorkAtom)workQueue.pop();
                    if (ot != null)
                        didSomething = true;
                    else
                        didSomething = false;
                    if ((ot == null) && (timetolive <= 0)) break;

                        // Drains the whole queue in one pass, including atoms pushed while earlier
                        // ones ran.
                        while (ot != null) {
                            ot.performWork();
                            ot = (WorkAtom)workQueue.pop();
                        }
               // Idle upkeep: a panel left invalid is validated and repainted here.
               if (!didSomething && !isValid() && showing) {
                   if (Debug.debug) Debug.println("BASE PANEL IDLE VALIDATION...");
                   validate();
                   repaint();
               }
                // A background that is still invalid is requeued. No new thread starts because
                // this thread is already counted.
                if (!didSomething && !validbackground && showing) {
                    if (Debug.debug) Debug.println("BASE PANEL IDLE DRAWBACKGROUND...");
                       performWork(new BPWorkAtom(1, null));
                }


        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any work resets the lifetime. Each idle pass costs 1000 ms, so 10000 ms allows ten idle
        // passes.
        if (didSomething)
            timetolive = serviceThreadTimeToLive;
        else
            timetolive -= serviceThreadWaitTime;

            // Sleeps until an atom arrives or the wait runs out, whichever comes first.
            if (timetolive > 0) {
                workQueue.waitForPop(Math.min(serviceThreadWaitTime, timetolive));
            }
        }

        // After the count drops, the next performWork starts a fresh thread.
        synchronized (this) {       
            numThreads--;
        }
    }




/**
 * Work item for the base panel's service thread.
 * Work orders: 1 = redraw background and repaint, 2 = paint a component,
 * 3 = update background, 4 = validate and repaint, 5 = repaint a rectangle.
 */
class BPWorkAtom extends WorkAtom {

    BPWorkAtom(int workorder, Object workdata) {
        super(workorder, workdata);
    }


    /**
     * Runs on the service thread. As an inner class, it acts directly on the panel that created
     * it.
     */
    protected void performWork() {
        switch (workorder) {
            case 5:
                startRepaint((Rectangle)workdata);
                break;
            case 4:
                Debug.uiv("***** validating and repainting complete base-panel");
                CWBasePanel.this.validate();
                CWBasePanel.this.repaint();
                break;
            // Redraws the background image and makes drawing possible, but leaves the screen
            // repaint to later paints.
            case 3:
                Debug.uip("***** updating background on base panel");
                paintBackground();
                validbackground = true;
                break;
            case 1:
                Debug.uip("***** redrawing background for base panel");
                paintBackground();
                validbackground = true;
                CWBasePanel.this.repaint();
                break;
            // Carries a PaintComponentWork that holds the component, its origin and the dirty
            // rectangle.
            case 2:
                PaintComponentWork pcw = (PaintComponentWork)workdata;
                CWBasePanel.this.repaintComponent(pcw.comp, pcw.location, pcw.bounds);
                break;
        }
    }

    /**
     * Tells the work queue whether the given atom is already covered
     * by this one, so that the same area doesn't get repainted twice.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof WorkAtom) {
            WorkAtom comp = (WorkAtom)o;
            boolean similarAtoms = false;

            // background work is never condensed
            if ((workorder == 3) || (workorder == 1)
                || (comp.workorder == 3) || (comp.workorder == 1))
                return false;

            // A validate atom carries null data. So, through the data checks below, it ends up
            // matching only another validate atom (order 4).
            if ((workorder == 4) &&
                ((comp.workorder == 2) ||
                 (comp.workorder == 5) ||
                 (comp.workorder == 1) ||
                 (comp.workorder == 4))) {
                 similarAtoms = true;
            } else 
            if ((workorder == 5) &&
                ((comp.workorder == 2) ||
                 (comp.workorder == 5))) {
                similarAtoms = true;
            } else
            if (comp.workorder != workorder) return false;
            
            // Two Rectangle payloads match when the other one lies inside this one. For
            // (0,0,100,100) against (10,10,20,20), the intersection equals the second rectangle,
            // so they merge.
            if ((comp.workdata == null) && (workdata == null)) {
                result = true;
            } else if ((workdata == null) || (comp.workdata == null)) {
                // workdata is different:  this object is not similar
                return false;
            } else if ((workdata instanceof Rectangle) && (comp.workdata instanceof Rectangle) &&
                 (((Rectangle)workdata).intersection((Rectangle)comp.workdata).equals(comp.workdata))) {
                // the other rectangle lies inside this one
                result = true;
            } else if (workdata.equals(comp.workdata)) {
                result = true;
            } else {
                return false;
            }
        }
        
        return result;
    }
}





    /**
     * Payload for order 2. Its equals also enlarges its bounds so that one atom covers both
     * paints.
     */
    public class PaintComponentWork {
        Component comp;
        Point location;
        Rectangle bounds;

        PaintComponentWork(Component comp, Point location, Rectangle bounds) {
            this.comp = comp;
            this.location = location;
            this.bounds = bounds;
        }

        /**
         * Has a side effect: on a match, the receiver's bounds grow to the union. For example,
         * (0,0,10,10) and (5,5,10,10) become (0,0,15,15).
         */
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof PaintComponentWork) {
                PaintComponentWork o_pcw = (PaintComponentWork)o;
                if ((comp == o_pcw.comp) &&
                    (location.equals(o_pcw.location)) &&
                    (bounds.intersects(o_pcw.bounds))) {
                    bounds = bounds.union(o_pcw.bounds);
                    result = true;
                } 
            }
            return result;
        }

        public String toString() {
            return "PaintComponent: "+comp.toString()+" Bounds: "+bounds.toString()+" location: "+location.toString();
        }
    }



}
