package javax.commerce.connection;

import java.util.EventListener;

/**
 * Target of OperationStatusEvent.dispatch. Exactly one method runs for each event with an id from
 * 0 to 3, and events with other ids call none.
 */
public interface OperationStatusListener
    extends EventListener
{
    /**
     * Invoked when the operation is cancelled.
     *
     * @param event the status event.
     */
    public void cancelled(OperationStatusEvent event);

    /**
     * Invoked when the operation completes successfully.
     *
     * @param event the status event.
     */
    public void succeeded(OperationStatusEvent event);

    /**
     * Invoked when the operation fails.
     *
     * @param event the status event.
     */
    public void failure(OperationStatusEvent event);

    /**
     * Invoked as the operation progresses so that the percent-complete and
     * progress or error message can be displayed.
     *
     * @param event the status event.
     */
    public void progress(OperationStatusEvent event);
}
