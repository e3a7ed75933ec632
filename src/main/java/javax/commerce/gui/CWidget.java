package javax.commerce.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.peer.LightweightPeer;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.CassetteClassLoader;
import javax.commerce.util.Debug;

/**
 * A lightweight container that follows its parent's commerce context, records trust from the class
 * loader of each child added, can swallow invalidate() calls through a counter, and sends repaints
 * up through friendly parents.
 */
public abstract class CWidget extends Container
implements CWFriendlyContainer, CommerceBean
{
    /*
     * Some constants for ImageObserver stuff:
     */
    private static final int UPDATE_DIVISIONS = 5;

    private static final boolean SYNCHRONOUS_PAINTING = false;

    private static final boolean PAINT_INVALIDS = false;

    /**
     * Role names given to components loaded by the system class loader.
     */
    protected static final String[] systemRoleNames = { "CASSETTE" };

    /**
     * The transparent flag of this widget.  A transparent widget leaves its
     * background unpainted.  Repaints of an opaque widget inside a
     * CWFriendlyContainer are routed through that parent.
     */
    private boolean transparent = true;

    /**
     * The CommerceContext associated with this widget.
     */
    protected transient CommerceContext context = CommerceBeans.getDefaultContext();

    /**
     * The role names of this widget's class loader.  If the widget is not
     * trusted then this field is null.
     */
    private String[] roleNames;

    /**
     * While this counter is positive, calls to invalidate() are swallowed,
     * each one decrementing the counter.  Only at zero does invalidate()
     * reach the superclass.
     */
    protected transient int invalidateCount;

    /**
     * Sets this widget's commerce context.  If the current context already
     * is a specific instance of the given one, nothing happens.  Otherwise
     * the context is set on all child CWidgets first, then on this widget,
     * and contextShift() is called.  A widget without children is
     * invalidated.
     */
    public void setContext(final CommerceContext context) {
	// Do not update if context is equivalent
	if (this.context.isSpecificInstanceOf(context)) return;

	if (Debug.resources) Debug.res(new StringBuffer("<= Setting the context of ").append(getClass().getName()).append(" to ").append(context).append(" =>").toString());
	int size = getComponentCount();
	if (size > 0) {
	    for (int i = size - 1; i >= 0; i--) {
		Component c;
		// Children are visited from the last index down. An index lost because the list shrank in
		// the meantime is skipped.
		try {
		    c = getComponent(i);
		} catch (final ArrayIndexOutOfBoundsException e) {
		    continue;
		}
		if (c instanceof CWidget) {
		    ((CWidget)c).setContext(context);
		}
	    }
	} else {
	    invalidate();
	}
	// The context is assigned only after the children, so contextShift() here runs with every
	// child CWidget already switched.
	this.context = context;
	contextShift();
    }

    /**
     * Gets this widget's commerce context.
     */
    public CommerceContext getContext() {
	return context;
    }

    /**
     * Frees any native resourced associated with this CWidget.
     * This should not dispose()subcomponents, only those adding resource
     * overhead. For example, widgets that preload images should dispose them.
     */
    public void dispose() {
    }

    /**
     * Returns true if this component is "trusted", that is, its role names
     * contain the system role.
     */
    public final boolean isTrusted() {
	return CWidget.isTrusted(roleNames);
    }

    /**
     * This utility method returns true if the provided set of role names
     * represent a system role (in other words, this represents trust).
     */
    public static final boolean isTrusted(final String[] roleNames) {
	// A null or empty array is untrusted. Only the exact string "CASSETTE", the one entry of
	// systemRoleNames, grants trust.
	if (roleNames == null) return false;
	for (int i = 0; i < roleNames.length; i++) {
	    if (roleNames[i].equals("CASSETTE")) {
		return true;
	    }
	}
	return false;
    }

    /**
     * This abstract method is called when any relevant context has changed
     * for this container.  If a widget relies on context-specific
     * information, it should update it here.
     */
    public abstract void contextShift();

    /**
     * Calls contextShift() on all child CWidgets, recursively, and then on
     * this widget.
     */
    final public void recursiveContextShift() {
	int size = getComponentCount();
	if (size > 0) {
	    for (int i = size - 1; i >= 0; i--) {
		Component c;
		try {
		    // Same reverse walk and skip as in setContext(). A widget without children is also
		    // invalidated.
		    c = getComponent(i);
		} catch (final ArrayIndexOutOfBoundsException e) {
		    continue;
		}
		if (c instanceof CWidget) {
		    ((CWidget)c).recursiveContextShift();
		}
	    }
	} else {
	    invalidate();
	}
	contextShift();
    }

    /**
     * This marks only ancestors. The walk moves to the parent before testing, so this widget's own
     * roleNames is left as it is.
     */
    private final void untrusted() {
	// Chase the parent chain up to a TrustedContainer, marking
	// CWidget ancestors untrusted on the way:
	boolean chasing = true;
	TrustedContainer tc = null;
	Component c = this;
	while (chasing) {
	    while (c != null && !(c instanceof TrustedContainer)) {
		c = c.getParent();
		// If its a CWidget, return if its already untrusted,
		// if its not, mark it untrusted
		if (c instanceof CWidget) {
		    // A CWidget ancestor whose roleNames is already null ends the walk at once, and no
		    // TrustedContainer is told.
		    if (((CWidget)c).roleNames == null) {
			return;
		    }
		    ((CWidget)c).roleNames = null;
		}
	    }
	    if (c == null) {
		chasing = false;
	    } else {
		tc = (TrustedContainer)c;
		chasing = false;
	    }
	}
	// If a container was marked untrusted, notify it
	if (tc != null) {
	    tc.untrusted();
	}
    }

    protected final void addImpl(final Component comp, final Object constraints, final int index) {
	// If the child is a CWidget, make sure that its context
	// matches ours.
	if (comp instanceof CWidget) {
	    // The context is matched before super.addImpl(), so the child's contextShift() runs before
	    // the child joins this container.
	    final CommerceContext childsContext = ((CWidget)comp).getContext();
	    if (
		!childsContext.isSpecificInstanceOf(context)
	    ) {
		if (Debug.beans) Debug.bns(new StringBuffer("Changing context of ").append(comp).append(" (").append(childsContext).append(") to ").append(context).toString());
		((CWidget)comp).setContext(context);
	    }
	}

	// Call our parent's addImpl
	super.addImpl(comp, constraints, index);

	// Determine the role names of the child's class loader
	String[] rn = null;
	// A null loader is the bootstrap loader, which gets systemRoleNames and so is trusted. A
	// loader that is neither null nor a CassetteClassLoader leaves rn null, which is untrusted.
	final ClassLoader loader = comp.getClass().getClassLoader();
	if (loader == null || loader == ClassLoader.getSystemClassLoader()) {
	    rn = systemRoleNames;
	} else if (loader instanceof CassetteClassLoader) {
	    final CassetteClassLoader l = (CassetteClassLoader)loader;
	    rn = l.getRoleNames();
	}

	// Check for trust:
	if (comp instanceof CWidget) {
	    ((CWidget)comp).roleNames = rn;
	    // Calling untrusted() on the child marks this widget and every CWidget above it.
	    if (!((CWidget)comp).isTrusted()) {
		// Can't trust kid, mark its ancestors untrusted:
		((CWidget)comp).untrusted();
	    }
	} else {
	    // Not a CWidget, don't mark it:
	    if (!isTrusted(rn)) {
		// My kid isn't trusted, I must be untrusted:
		roleNames = null;
		untrusted();
	    }
	}
    }

    /*
     * Do trivial image stuff:
     */
    public boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height) {
	// The override is asked first, even for a hidden widget. Its answer is returned unless a later
	// flag resets ret. Returning false tells the image producer to send no more updates.
	boolean ret = customImageUpdate(img, infoflags, x, y, width, height);

	// Check to make sure that we are still being viewed:
	if (!isShowing()) return false;

	// If any of these images are problematic, return false now:
	if ((infoflags & (ERROR | ABORT)) > 0) return false;

	// Right now we know we're alive:
	if ((infoflags & FRAMEBITS) > 0) {
	    ret = true;
	    repaint(img);
	}
	// ALLBITS is tested after FRAMEBITS and wins: a finished image stops updates even if a frame
	// was reported in the same call.
	if ((infoflags & ALLBITS) > 0) {
	    ret = false;
	    repaint(img);
	} else if ((infoflags & SOMEBITS) > 0) {
	    // Partial deliveries are thinned out. For a 100-row image div is 20, so a strip over 20
	    // rows always repaints and a 5-row strip repaints about 5 times in 20. An unknown height
	    // (-1) skips the repaint but still asks for more updates.
	    int itsHeight = img.getHeight(null);
	    if (itsHeight > 0) {
		final int div = itsHeight / UPDATE_DIVISIONS;
		if (height > div) {
		    repaint(img);
		} else {
		    if ((int)(Math.random() * div) < height) {
			repaint(img);
		    }
		}
	    }
	    ret = true;
	}

	// Check for needed adjustments:
	if (
	    (infoflags & (WIDTH | HEIGHT)) > 0
	) {
	    imageSized(img, width, height);
	}

	return ret;
    }


    /*
     * Validates, logging the validation in debug mode.
     */
    public void validate() {
	if (Debug.ui_validates) Debug.uiv(new StringBuffer("++++++ TOP LEVEL VALIDATE: ").append(toString()).toString());
	super.validate();
	if (Debug.ui_validates) Debug.uiv(new StringBuffer("++++++ IsValid() = ").append(isValid()).toString());
    }

    /*
     * Widgets handle their own painting; update() does not clear first.
     */
    public void update(final Graphics g) {
	paint(g);
    }

    public void paint(final Graphics g) {
	superPaint(g);
    }

    protected void validateTree() {
	if (Debug.ui_validates) Debug.uiv(new StringBuffer("++++++VALIDATING TREE: ").append(toString()).toString());
	super.validateTree();
    }

    /**
     * When the image arrives, we repaint the ENTIRE component.
     */
    public void repaint(final Image image) {
	repaint();
    }

    /*
     * Translates the repaint request into the parent's coordinates and
     * passes it up to a friendly parent, where appropriate:
     */
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
	if (Debug.ui_paints) Debug.uip(new StringBuffer("++++++REPainting + ").append(toString()).append(" clip(").append(x).append(",").append(y).append(",").append(width).append(",").append(height).append(")").toString());

	// Check to see if there is anything to repaint:
	if (!isShowing()) return;
	// Empty areas are dropped before any routing.
	if (width <= 0 || height <= 0) return;

	// An invalid widget is not repainted; in paint debugging mode
	// the requested area is marked:
	if (!isValid()) {
	    if (Debug.ui_paints) {
		final Graphics g = getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.black);
		g.drawRect(0, 0, getSize().width, getSize().height);
		g.setColor(Color.red);
		g.fillRect(x, y, width, height);
		g.setColor(Color.black);
		g.drawRect(x, y, width, height);
		g.dispose();
	    }
	    return;
	}

	final Container p = getParent();
	final boolean isPanel = p instanceof CWBasePanel;
	final boolean isFriendly = p instanceof CWFriendlyContainer;

	// A CWBasePanel parent always receives the request, and any other friendly parent only while
	// this widget is opaque. Transparent widgets and other parents use the plain AWT repaint.
	if (isPanel || (isFriendly && !getTransparent())) {
	    // Propagate the repaint up the widget hierarchy instead
	    // of repainting directly.

	    final Point loc = getLocation();
	    // The request moves into the parent's coordinates: at location (10,20), area (0,0,30,5)
	    // becomes (10,20,30,5).
	    final Rectangle r = new Rectangle(loc.x + x, loc.y + y, width, height);

	    // Areas one pixel wide or high, or less, are not passed up. They are only logged.
	    if (r.width > 1 && r.height > 1) {
		if (isPanel) {
		    ((CWBasePanel)p).asyncRepaintComponent(this, loc, r);
		} else {
		    ((CWFriendlyContainer)p).repaintComponent(this, loc, r);
		}
	    } else {
		if (Debug.ui_paints) Debug.uip(new StringBuffer("Problem:  Component ").append(this).append(" bounds: ").append(r).toString());
	    }
	} else {
	    super.repaint(tm, x, y, width, height);
	}
    }

    /**
     * Passing false blocks the next call to invalidate(); passing true
     * releases one such block.
     */
    public void setCanInvalidate(final boolean yes) {
	// Calls must pair: each false adds one block, and each true removes one. More true than false
	// calls drive the counter below zero, and then invalidate() never reaches the superclass.
	if (yes) {
	    invalidateCount--;
	} else {
	    invalidateCount++;
	}
    }

    /**
     * This method ensures that localized functions that might cause
     * invalidation don't do so, preserving the application's display
     * quality.  Invalidation only happens while the counter is zero.
     */
    public void invalidate() {
	// AWT's invalidate() also invalidates the parent, so a swallowed call here keeps the ancestors
	// valid too.
	if (invalidateCount == 0) {
	    super.invalidate();
	}

	if (invalidateCount > 0) {
	    invalidateCount--;
	}
    }

    /**
     * This flag is used to "gate" any cascading events that may occur as a
     * result of addNotify.
     */
    public void addNotify() {
	// A positive counter is raised by one, so calls made inside super.addNotify() are absorbed
	// without using up the caller's blocks. The old value is put back however many were consumed.
	// At zero nothing is gated.
	final int lastValue = invalidateCount;
	if (invalidateCount > 0) {
	    invalidateCount++;
	}

	super.addNotify();

	invalidateCount = lastValue;
    }

    /**
     * This flag is used to "gate" any cascading events that may occur as a
     * result of show.
     */
    public void show() {
	// Same gating as addNotify().
	final int lastValue = invalidateCount;
	if (invalidateCount > 0) {
	    invalidateCount++;
	}

	super.show();

	invalidateCount = lastValue;
    }

    /**
     * This flag is used to "gate" any cascading events that may occur as a
     * result of hide.
     */
    public void hide() {
	// Same gating as addNotify().
	final int lastValue = invalidateCount;
	if (invalidateCount > 0) {
	    invalidateCount++;
	}

	super.hide();

	invalidateCount = lastValue;
    }

    /**
     * This method is used to safely set the location of a component without
     * causing downstream invalidation.
     */
    public void setLocationValid(final Point loc) {
	// One block on a CWidget parent absorbs an invalidate() caused by the move. If none reaches
	// the parent, the block stays and swallows a later call.
	final Container p = getParent();
	if (p instanceof CWidget) {
	    ((CWidget)p).setCanInvalidate(false);
	}
	setLocation(loc);
    }

    /**
     * This method is used to safely set the size of a component without
     * causing downstream invalidation.
     */
    public void setSizeValid(final Dimension dim) {
	// An unchanged size causes no invalidate(), so returning here keeps the blocks below from
	// swallowing a later, unrelated call.
	if (dim.equals(getSize())) return;

	final Container p = getParent();
	if (p instanceof CWidget) {
	    ((CWidget)p).setCanInvalidate(false);
	}
	// This widget and a CWidget parent get one block each.
	this.setCanInvalidate(false);

	this.setSize(dim);
    }

    /**
     * This method is used when a component needs to be replaced by another
     * AND preserve the validity of the presentation.
     *
     * Note that this may be a risky call--a layout might break because
     * even though component's subtree is valid, it and the component replacing
     * it might have non-matching layout managers.  To ensure that this doesn't
     * happen, only call this on containers with null layouts, with the same
     * parent and effective layout.
     * <pre>
     * This uses a bizarre and quick hack:  it sets a huge invalidation counter
     * that prevents subtrees from invalidating themselves.  Then the
     * replacement is validated AND repainted.
     * </pre>
     */
    public void swapComponentValid(final Component comp, final Component replacementComp, final Object constraints) {
	final Dimension size = comp.getSize();
	final Point pt = comp.getLocation();
	// Up to 500 invalidate() calls made while removing and adding are swallowed. Since this widget
	// then never invalidates its parent, the ancestors stay valid. Restoring saveState drops any
	// blocks left over.
	final int saveState = invalidateCount;
	invalidateCount += 500;

	remove(comp);
	// Size and location are set before add() so the replacement takes the old component's bounds.
	// A layout manager may still change them.
	replacementComp.setSize(size);
	replacementComp.setLocation(pt);
	add(replacementComp, constraints);

	if (Debug.ui_validates) Debug.uiv(new StringBuffer("BLOCKED ").append(500 - invalidateCount).append(" CALLS TO INVALIDATE").toString());
	invalidateCount = saveState;
	// The replacement is validated and repainted explicitly, because the swallowed calls left this
	// widget marked valid.
	replacementComp.validate();
	replacementComp.repaint();
    }

    /**
     * This method will validate this CWidget as well as any invalid
     * ancestors.
     * If the container is valid, repaint is called.
     * If the container is invalid, the method climbs the hierarchy until
     * it finds a valid container, or until it hits the first BasePanel.
     * If the method climbs to the first BasePanel, it tells that panel
     * to validateAll().  Otherwise it validates and repaints the topmost
     * invalid container.
     */
    public void validateAll() {
	if (Debug.ui_validates) Debug.uiv(new StringBuffer("+++++++ validateAll(").append(toString()).append(") valid=").append(isValid()).toString());
	if (isValid()) {
	    repaint();
	    return;
	}

	Component earliestContainer = this;
	Component container = getParent();

	// Climb the chain of invalid parents.

	if (Debug.ui_validates) Debug.uiv("+++++++ Chasing invalid parents");

	// The climb stops at the first valid ancestor or at the top, and earliestContainer is then the
	// highest invalid one. A CWBasePanel found among the invalid ancestors takes over the whole
	// job.
	while (container != null && !container.isValid()) {
	    earliestContainer = container;
	    if (container != null) {
		if (Debug.ui_validates) Debug.uiv(new StringBuffer("+++++++ Chasing container ").append(container).append(" valid=").append(container.isValid()).toString());
		// If it goes up to the basepanel, just do
		// basepanel.validateAll()
		// and that'll work its way down:
		if (container instanceof CWBasePanel) {
		    if (Debug.ui_validates) Debug.uiv("+++++++ Validating BasePanel");
		    ((CWBasePanel)container).validateAll();
		    return;
		}
	    }

	    container = container.getParent();
	}

	// This finally handles the rootmost subtree invalidation.
	if (Debug.ui_validates) Debug.uiv("+++++++ Validating Topmost Container");
	earliestContainer.validate();
	earliestContainer.repaint();
    }

    /**
     * Repaints the nearest CWBasePanel ancestor above the parent, or the
     * topmost container if there is none.
     */
    public void repaintAll() {
	// A widget with no parent throws NullPointerException here. The search for a CWBasePanel
	// starts with the parent's parent.
	Component c = getParent(), p;

	// Get original layout container:
	while (((p = c.getParent()) != null)) {
	    c = p;
	    if (c instanceof CWBasePanel) break;
	}

	c.repaint();
    }

    /**
     * Repaints only a portion of all panels above this component.
     * The repaint region is relative to this widgets coordinates.
     */
    public void repaintAll(final Shape region) {
	Component c = getParent();
	boolean isPanel = false;
	boolean doubleCheck = true;
	final Point loc = getLocation();
	final Rectangle r = region.getBounds();

	// Get original layout container:
	r.x += loc.x;
	r.y += loc.y;
	// The region moves from this widget's coordinates up through each friendly container. With
	// this widget at (5,5) and a friendly parent at (20,30), region (0,0,10,10) becomes
	// (25,35,10,10) in the grandparent. The panel test comes first, so a CWBasePanel ends the
	// walk.
	while (!isPanel && doubleCheck) {
	    if (c instanceof CWBasePanel) {
		isPanel = true;
	    } else if (c instanceof CWFriendlyContainer) {
		final Point pt = c.getLocation();
		r.x += pt.x;
		r.y += pt.y;
		c = c.getParent();
	    } else {
		doubleCheck = false;
	    }
	}

	// Any other ancestor ends the walk and is repainted whole instead of the region.
	if (!isPanel) {
	    c.repaint();
	} else {
	    ((CWBasePanel)c).repaintRegion(r);
	}
    }

    /**
     * Gets the ancestor CWBasePanel, then tells it to update the region
     * defined by the bounds of the component.
     */
    public void nextBasePanelPaint_paintMeOnTop() {
	// If we are hidden, just quit now:
	if (!isShowing()) return;

	Component c = getParent();
	boolean isPanel = false;
	boolean doubleCheck = true;

	// Find the bounds relative to our ancestor BasePanel:
	final Point loc = getLocation();
	final Dimension dim = getSize();
	final Rectangle r = new Rectangle(loc.x, loc.y, dim.width, dim.height);
	// Bounds are translated as in repaintAll(Shape).
	while (!isPanel && doubleCheck) {
	    if (c instanceof CWBasePanel) {
		isPanel = true;
	    } else if (c instanceof CWFriendlyContainer) {
		final Point pt = c.getLocation();
		r.x += pt.x;
		r.y += pt.y;
		c = c.getParent();
	    } else {
		doubleCheck = false;
	    }
	}

	// Without a CWBasePanel on the friendly chain, nothing is painted.
	if (isPanel) {
	    ((CWBasePanel)c).nextPaint_paintComponentOnTop(this, r);
	}
    }


    /**
     * Override this method to get custom image responses.
     */
    protected boolean customImageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height) {
	return true;
    }


    /**
     * Override this method to get image size updates.
     */
    protected void imageSized(final Image img, final int width, final int height) {
    }
    /*
     * Painting tools:
     * Paints only children that have lightweight peers and that are visible.
     */
    public void superPaint(final Graphics g) {
	// Make sure that we know that we exist:
	if (!isShowing()) return;

	final int size = getComponentCount();
	if (size <= 0) return;

	// Get clipping regions:
	final Shape oldClip = g.getClip();
	// The graphics must carry a clip. Children are limited to this widget's own area within it.
	final Rectangle clip = oldClip.getBounds().intersection(
	    new Rectangle(getSize())
	);

	// Do children (reversed)
	for (int i = size-1; i >= 0; i--) {
	    // Children go from the last index down, so index 0 is painted last and ends on top,
	    // matching AWT's stacking order.
	    Component c;
	    try {
		c = getComponent(i);
	    } catch (final ArrayIndexOutOfBoundsException aioobe) {
		// The component list changed while painting.
		return;
	    }

	    // Null entries and heavyweight children are skipped. Heavyweight children draw through
	    // their own peers.
	    if (c == null) continue;
	    // Make sure we know our children:
	    if (c.isLightweight()) {
		// Don't update invisible children:
		if (!c.isVisible()) continue;

		final Rectangle bounds = c.getBounds();

		if (!bounds.intersects(clip)) continue;

		// Set the component's clip:
		g.setClip(bounds.intersection(clip));

		// The clip is set in this widget's coordinates before the translate, so it matches the
		// child's bounds.
		g.translate(bounds.x, bounds.y);

		try {
		    if (c instanceof CWidget) {
			if (!((CWidget)c).getTransparent()) {
			    // Fill the area inside the insets with the
			    // component's background color:
			    g.setColor(c.getBackground());
			    Insets in;
			    if (c instanceof Container) {
				in = ((Container)c).getInsets();
			    } else {
				in = new Insets(0, 0, 0, 0);
			    }
			    g.fillRect(
				in.left, in.top,
				bounds.width - in.left - in.right,
				bounds.height - in.top - in.bottom
			    );
			}
		    }
		    g.setFont(c.getFont());
		    g.setColor(c.getForeground());
		    c.paint(g);
		} catch (final Exception except) {
		    // A failing child is logged and skipped, so the rest still paint and the translate
		    // below still undoes this one.
		    dbg(except);
		}

		g.translate(-bounds.x, -bounds.y);

		// Put back the core g for the next one:
		g.setClip(oldClip);
	    }
	}
    }

    /**
     * This method is called by subcomponents who need to be repaint.  If
     * the container is invalid, nothing is repainted.  If the parent is
     * not friendly, this widget repaints itself.  Otherwise, it propagates
     * the paint up the parent chain.
     */
    public void repaintComponent(final Component comp, final Point compLocation, final Rectangle compClipRegion) {
	if (!isValid()) {
	        if (Debug.ui_paints) {
			final Graphics g = this.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, getSize().width, getSize().height);
			g.setColor(Color.black);
			g.drawRect(0, 0, getSize().width, getSize().height);
			g.setColor(Color.red);
			g.fillRect(
				compClipRegion.x, compClipRegion.y,
				compClipRegion.width, compClipRegion.height
			);
			g.setColor(Color.black);
			g.drawRect(
				compClipRegion.x, compClipRegion.y,
				compClipRegion.width, compClipRegion.height
			);
			g.dispose();
		}
	} else {
		final Container p = getParent();
		if (p instanceof CWFriendlyContainer) {
			final Point loc = getLocation();
			// compLocation and compClipRegion are shifted in place, so the caller's objects change
			// too.
			compLocation.translate(loc.x, loc.y);
			compClipRegion.translate(loc.x, loc.y);
			// Pass the translated repaint request, clipped to
			// our bounds, up to the parent.
			final Rectangle rect = compClipRegion.intersection(getBounds());
			// Areas one pixel or less are dropped and logged.
			if (rect.width > 1 && rect.height > 1) {
				if (p instanceof CWBasePanel) {
					((CWBasePanel)p).asyncRepaintComponent(
						comp, compLocation, rect
					);
				} else {
					((CWFriendlyContainer)p).repaintComponent(
						comp, compLocation, rect
					);
				}
				return;
			}

			if (Debug.ui_paints) Debug.uip(new StringBuffer("Problem:  Component ").append(this).append(" bounds: ").append(rect).toString());
		} else {
			// A parent that is not friendly gets no region, so this widget repaints whole.
			repaint();
			return;
		}
	}
    }

    /**
     * Debugging tool.
     */
    public void dbg(final String str) {
		if (Debug.debug) Debug.println(str);
    }
    /**
     * Debugging tool.
     */
    public void dbg(final Exception ex) {
		// This prints whether or not Debug.debug is set.
		Debug.printStackTrace(ex);
    }

    /**
     * Overrides setBackground():  set the "transparent" flag to false.
     */
    public void setBackground(final Color color) {
	// Setting a background makes the widget opaque, which changes how its repaints are routed.
	this.setTransparent(false);
	super.setBackground(color);
    }

    /**
     * Set the transparency state of this component:  if false, this
     * component's background is painted and its repaint requests are
     * passed to a friendly parent.
     */
    public void setTransparent(final boolean show) {
	transparent = show;
    }

    /**
     * Returns the state of the transparent flag.
     */
    public boolean getTransparent() {
	return transparent;
    }

    /**
     * This method walks up the widget hierarchy to determine if this
     * component or its ancestry is opaque.  This only works for
     * CWidget hierarchies, and stops as soon as a non-CWidget
     * parent is found.
     * @return  true if there is an opaque parent, false otherwise.
     */
    public boolean hasOpaqueParent() {
	// A widget that is itself opaque counts. Otherwise the walk ends at the first null or
	// non-CWidget parent.
	if (transparent) {
	    Component parent = getParent();
	    boolean done = false;
	    while (!done && parent != null && parent instanceof CWidget) {
		if (!((CWidget)parent).getTransparent()) {
		    return true;
		} else {
		    parent = parent.getParent();
		}
	    }
	    return false;
	} else {
	    return true;
	}
    }
}
