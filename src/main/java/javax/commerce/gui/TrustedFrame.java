/*
 * Builds a frame whose content goes into a center panel, with a seal panel below it that shows
 * trust state and status text. The trusted flag starts from the RoleMgr security mode. It drops to
 * false when an added component's class loader yields role names that CWidget.isTrusted rejects,
 * and the seal then shows the untrusted image. Once the constructor sets initialized, add, remove,
 * removeAll, getLayout and setLayout act on the center panel instead of the frame, so clients lay
 * out only that panel. Status calls pass through to the seal panel.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Panel;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceContext;
import javax.commerce.cassette.CassetteClassLoader;
import javax.commerce.cassette.RoleMgr;

import sun.audio.AudioPlayer;

public class TrustedFrame extends Frame implements TrustedContainer
{
	public static final int VERTGAP = 2;
	protected Frame frame;
	private TrustedSealPanel sealPanel;
	private Panel centerPanel;
	public CommerceContext context;
	/**
	 * Set last in the constructor: until then add and setLayout act on the frame itself, so the
	 * center and seal panels land in the frame's own BorderLayout.
	 */
	private boolean initialized = false;
	private boolean debug = false;
	/**
	 * Starts true, is reset by the constructor from the security mode, and afterwards changes only
	 * to false, through untrusted.
	 */
	private boolean trusted = true;

	public TrustedFrame(String title,CommerceContext context,Panel imageCanvas)
	{
		// trust follows the current security mode
		if (RoleMgr.getSecurityMode() == true)
			trusted = true;
		else
			trusted = false;

		// Follows the trust decision, so only a trusted frame gets the trusted prefix.
		setTitle(title);

		this.context = context;
		setLayout(new BorderLayout(0, VERTGAP));
		this.centerPanel = imageCanvas;

		if (imageCanvas instanceof CWBasePanel)
		{
			((CWBasePanel) imageCanvas).setTrustedContainer(this);
		}

		// Reset to a BorderLayout with no gaps, replacing whatever layout the panel arrived with.
		centerPanel.setLayout(new BorderLayout(0, 0));

		// The seal panel must exist before the colour calls below, because setBackground and
		// setForeground forward to it.
		sealPanel = createTrustedPanel();
		sealPanel.setContext(context);

		if (imageCanvas instanceof CommerceBean)
			((CommerceBean)imageCanvas).setContext(context);

		add("Center", centerPanel);
		add("South", sealPanel);

		setBackground(new Color(140, 124, 112));
		setForeground(new Color(255, 255, 200));

		initialized = true;
	}

	public CommerceContext getContext()
	{
		return this.context;
	}

	public void setContext(CommerceContext c)
	{
		if (centerPanel instanceof CommerceBean)
			((CommerceBean)centerPanel).setContext(c);
		sealPanel.setContext(c);
	}

	public TrustedFrame(String title,CommerceContext context)
	{
		// Supplies a new CWBasePanel as the center panel, which TrustedDialog later finds through
		// getClientContainer.
		this(title, context, new CWBasePanel(context));
	}

	public final void setTitle(String title)
	{
		if (isTrusted())
			super.setTitle("JECF Trusted Window: " + title);
		else
			super.setTitle(title);
	}

	private TrustedSealPanel createTrustedPanel()
	{
		return new TrustedSealPanel(isTrusted());
	}

	public synchronized void setBackground(java.awt.Color c)
	{
		super.setBackground(c);
		sealPanel.setBackground(c);
	}

	public synchronized void setForeground(java.awt.Color c)
	{
		super.setForeground(c);
		sealPanel.setForeground(c);
	}

	// the container is not trusted if the classloader for
	// a component being added is not the system classloader,
	// then it's not a trusted component, and we deem our container not trusted
	// due to weakest link philosophy.
	private final boolean isTrusted()
	{
		return trusted;
	}

	protected void addImpl(Component component, Object constraints, int index)
	{
		String[] names = null;
		// Trust is judged by the component's loader. The bootstrap (null) or system loader maps to
		// the system role names, and a CassetteClassLoader supplies its own. Any other loader
		// leaves names null for CWidget.isTrusted to judge.
		ClassLoader l = component.getClass().getClassLoader();

		if(l == null || l == ClassLoader.getSystemClassLoader())
		{
			// if classloader is null, we are using ROOT classloader,
			// which implies we're using system classes, which can be trusted
			names = CWidget.systemRoleNames;
		}
		else if(l instanceof CassetteClassLoader)
		{
			CassetteClassLoader loader = (CassetteClassLoader)l;
			names = loader.getRoleNames();
		}

		boolean trusted = CWidget.isTrusted(names);

		// Untrusted components are still added; the frame only switches to the untrusted seal and
		// state.
		if (!trusted)
			untrusted(); // show unsecured mode


		// During construction components go to the frame; afterwards they go to the center panel
		// with the same constraints and index.
		if (!initialized)
			super.addImpl(component, constraints, index);
		else
			centerPanel.add(component, constraints, index);
	}

	public final void untrusted()
	{
		sealPanel.untrusted();
		trusted = false;
	}

	/**
	 * Removal mirrors addImpl and touches only the center panel, so the seal panel cannot be
	 * removed through these methods.
	 */
	public void remove(final int index)
	{
		centerPanel.remove(index);
	}

	public void remove(final Component component)
	{
		centerPanel.remove(component);
	}

	public void removeAll()
	{
		centerPanel.removeAll();
	}

	public LayoutManager getLayout()
	{
		if (!initialized)
			return super.getLayout();
		else
			return centerPanel.getLayout();
	}

	public void setLayout(LayoutManager manager)
	{
		if (!initialized)
			super.setLayout(manager);
		else
			centerPanel.setLayout(manager);
	}

	public void show()
	{
		super.show();
		if (!isShowing())
		try
		{
			// The ping is loaded through the context, and any failure is printed rather than
			// thrown.
			AudioPlayer.player.start(context.getAudio("jecf", "graphics/ambient.ping.au"));

		}
		catch(Exception e)
		{
			dbg(e);
		}
	}


	public String toString()
	{
		return "Trusted Frame: " + super.toString();
	}

	///// TRUSTED CONTAINER INTERFACE:

	public void showStatus(String text)
	{
		sealPanel.showStatus(text);
	}

	public String getStatusText()
	{
		return sealPanel.getStatusText();
	}

	public Container getClientContainer()
	{
		return centerPanel;
	}

	protected void dbg(Throwable e)
	{
		e.printStackTrace(System.out);
	}

}
