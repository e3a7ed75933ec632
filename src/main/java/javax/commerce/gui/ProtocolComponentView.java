/*
 * Shows the progress of a Protocol bean's transaction as a Thermometer bar with a status label
 * beneath it, driven by the TransactedListener callbacks. setBean registers the view with the
 * bean. The failed, complete and canceled callbacks unregister it and stop the animation, and
 * dispose unregisters it if a bean was set. Status and checkpoint events start the animation on
 * first arrival.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;

import javax.commerce.beans.CommerceBean;
import javax.commerce.beans.CommerceBeanView;
import javax.commerce.beans.NotCompatibleException;
import javax.commerce.beans.Protocol;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;

/**
 * This is a simple GUI component to represent the status of a commerce
 * operation. This simple version just consists of a Thermometer
 * that show the progress of the operation and a status line.
 **/ 
public class ProtocolComponentView
     extends CWPanel
  implements CommerceBeanView, TransactedListener
{  
  private Protocol bean;
  private Thermometer progress;
  private CWLabel status;
  /**
   * True from the first status or checkpoint event until a terminal event, so the animation is
   * started and stopped only once each.
   */
  private boolean started = false;

  public ProtocolComponentView() {
    setLayout(new BorderLayout(2,2));
    progress = new Thermometer();
    add(progress, BorderLayout.CENTER);
    status = new CWLabel("Initializing...", 1);
    add(status, BorderLayout.SOUTH);
  }

  public void transactionStatus(TransactedEvent e) {
     if(!started) {
	progress.startAnimation();
	started = true;
     }
     progress.setPercent(e.getProgress());
     status.setText(e.getStatus());
     status.repaint();
  }

  public void transactionCheckpoint(TransactedEvent e) {
     if(!started) {
	progress.startAnimation();
	started = true;
     }
     progress.setPercent(e.getProgress());
     status.setText("CHECKPOINT: " + e.getStatus());
     status.repaint();
  }

  public void transactionFailed(TransactedEvent e) {
     status.setText("FAILED: " + e.getStatus());
     // Terminal events detach the view, so later events from the bean no longer reach it; this
     // needs setBean to have been called first.
     bean.removeTransactedListener(this);
     if(started) {
	progress.stopAnimation();
	started = false;
     }
  }

  public void transactionComplete(TransactedEvent e) {
     // Completion forces the bar to 100 whatever progress the event reports.
     progress.setPercent(100);
     status.setText("COMPLETE: " + e.getStatus());
     bean.removeTransactedListener(this);
     if(started) {
	progress.stopAnimation();
	started = false;
     }
  }

  public void transactionCanceled(TransactedEvent e) {
     status.setText("CANCELED: " + e.getStatus());
     bean.removeTransactedListener(this);
     if(started) {
	progress.stopAnimation();
	started = false;
     }
  }

  public void setBean(CommerceBean b) throws NotCompatibleException {
     // A bean that is not a Protocol is rejected before the field changes, so the current bean
     // stays.
     if(!(b instanceof Protocol)) throw new NotCompatibleException();
     bean = (Protocol)b;
    bean.addTransactedListener(this);
  }

  public CommerceBean getBean() {
    return bean;
  }
  
  public void dispose() {
    if (bean!=null) bean.removeTransactedListener(this);
    super.dispose();
  }
  
}
