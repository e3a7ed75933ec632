/*
 * Runs a modal-style dialog on top of TrustedFrame: display shows the window and blocks its caller
 * on Lock until a subclass calls finished, then hides and disposes the window and returns the
 * result. Button events arrive in actionPerformed. They go either to the client CWBasePanel's
 * worker as a TDWorkAtom or to a FIFO drained by a private event thread, and both routes end in
 * async_actionPerformed. The constructor sets up that routing by calling run, and dispose stops
 * the event thread.
 */
package javax.commerce.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.commerce.base.JECF;
import javax.commerce.beans.CommerceContext;
import javax.commerce.util.FIFO;

//
// A generic modal dialog, with any kind of component
// 
//

public abstract class TrustedDialog extends TrustedFrame 
	implements ActionListener, Runnable
{
	/**
	 * Monitor shared by finished and display; done is set and read only while holding it.
	 */
	protected Object Lock = new Object();
	protected Object returnObject;
	protected boolean done;
	private Container centerOn;
	private CWBasePanel basePanel;
	
	public TrustedDialog(Container centerOn, String title,CommerceContext context)
	{
		super(title, context);
		Container container = getClientContainer();
		if(container instanceof CWBasePanel)
			basePanel = (CWBasePanel)container;
		this.centerOn = centerOn;
		run();
	}

	protected void finished(final Object returnObject)
	{
		// Stored before the lock is taken, so display, which reads it after waking under the same
		// lock, sees the value.
		this.returnObject = returnObject;
		synchronized(Lock)
		{
			done = true;
			Lock.notify();
		}
	}

	public Object display()
	{

		show();
		try
		{
			synchronized(Lock)
			{
				// Looping on done covers a finished call made before display starts waiting, as
				// well as any wakeup without notify.
				while(!done)
					Lock.wait();
			}
		}
		catch(Exception e1)
		{
		}
		// If the wait is interrupted the dialog still closes and returns returnObject as it
		// stands, which is null when finished never ran.
		hide();
		dispose();
		return returnObject;
	}

	/**
	 * Subclasses answer their controls here and call finished to release display.
	 */
	public abstract void async_actionPerformed(ActionEvent e);

	public void dispose()
	{
		// shut down the event thread before disposing the frame
		Thread t = eventThread;
		// Clearing the field first makes the loop in run stop at its next check, which comes
		// within about a second.
		eventThread = null;
		while(t != null && t.isAlive())
		{
			t.interrupt();
			t.stop();
		}
		super.dispose();
	}

	protected void dbg(Throwable e)
	{
		e.printStackTrace(System.out);
	}

	public void constrain (Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty, int inset_top, int inset_left, int inset_bottom, int inset_right)
	{
		// The container's layout must be a GridBagLayout, or the cast below throws
		// ClassCastException.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		
		gridBagConstraints.gridx = gridx;
		gridBagConstraints.gridy= gridy;
		gridBagConstraints.gridwidth = gridwidth;
		gridBagConstraints.gridheight = gridheight;
		gridBagConstraints.fill = fill;
		gridBagConstraints.anchor = anchor;
		gridBagConstraints.weightx = weightx;
		gridBagConstraints.weighty = weighty;

		// Insets are set only when the four values sum above zero, so all-zero arguments keep the
		// default; for example 0, 5, 0, 5 gives Insets(0, 5, 0, 5).
		if(	inset_top + inset_bottom + inset_left + inset_right > 0 )
		{
			gridBagConstraints.insets = new Insets(inset_top, inset_left, inset_bottom, inset_right);
		}	
		
		((GridBagLayout)container.getLayout()).setConstraints(component, gridBagConstraints);
		container.add(component);
	}

	////// EVENT HANDLING CODE: START \\\\\\\\\\\\

	private FIFO events = new FIFO();
	private Thread eventThread;

	public final void run()
	{
		// run serves twice: the constructor's call starts the event thread, and that thread's own
		// call enters the queue loop. Nothing is started when a CWBasePanel takes the events.
		if(basePanel != null)
			return;
		if(eventThread == null)
		{
			events.setAllowDuplicates(false); // do not put duplicate queue elements
			// eventThread is assigned before start, so the new thread sees it as non-null and
			// falls through to the loop.
			eventThread = JECF.makeThread(this);
			eventThread.start();
			return;
		}

		// if we get here, we are running on the event thread
		ActionEvent e = null;
		try
		{
			while (eventThread != null)
			{
				while ((e = (ActionEvent) events.pop()) != null)
				{
					async_actionPerformed(e);
				}
				// Waits up to 1000 ms for a push, then rechecks eventThread so that dispose can
				// end the loop.
				events.waitForPop(1000);
			}
		} catch (Exception e1)
		{
			// Any exception from a handler ends the loop for good and is only printed.
			dbg(e1);
		}
	}

	public final void actionPerformed(ActionEvent e)
	{
		/** Hand the event to the base panel's worker if there is one, otherwise queue it for the event thread */
		if( basePanel != null )
			basePanel.performWork(new TDWorkAtom(e));
		else
			events.push(e);
	}

	////// EVENT HANDLING CODE: END \\\\\\\\\\\\

	class TDWorkAtom extends WorkAtom
	{
		/**
		 * Carries the event as work data under a fixed work order; performWork casts it back and
		 * runs the subclass handler.
		 */
		TDWorkAtom(ActionEvent e)
		{
			super(147, e);
		}
		protected void performWork()
		{
			async_actionPerformed((ActionEvent)workdata);
		}
	}

};
