/*
 * Carries the outcome or progress of an operation, where the id both identifies and classifies the
 * event: ids 0 to 3 stand for success, canceled, failed and progress. dispatch calls the matching
 * listener method.
 */
package javax.commerce.connection;

import java.util.EventObject;

public class OperationStatusEvent extends EventObject
{
    private String message;
    private int percentComplete;
    private int id;
    
    public static final int SUCCESS_RESULT = 0;
    public static final int CANCELED_RESULT = 1;
    public static final int FAILED_RESULT = 2;
    public static final int PROGRESS_RESULT = 3;

    /**
     * Labels indexed by result id.
     */
    static final String names[] = {
        "success", 
        "canceled", 
        "failed", 
        "progress" };

    OperationStatusEvent( Object source, int id, int percent, String message )
    {
        super(source);
        this.id = id;
        this.percentComplete = percent;
        this.message = message;
    }

    
    public String toString()
    {
        String name = String.valueOf(id);
        // Only ids 0 to 2 are looked up, so a progress event prints as "3" and any other id prints
        // as its number.
        if ((id >= SUCCESS_RESULT) && (id <= FAILED_RESULT)) {
            name = names[id];
        }
        return("resultEvent("+name+" ("+percentComplete+"%): "+message);
    }

    /**
     * Returns the id value of this event.
     */
    public int getId()
    {
        return(id);
    }

    /**
     * Returns the (nullable) human-readable message text for this 
     * event.
     */
    public String getMessage()
    {
        return(message);
    }

    /**
     * Returns the percent-complete value of this event.
     */
    public int getPercentComplete()
    {
        return(percentComplete);
    }

    /**
     * Ids outside 0 to 3 match no case, so the listener is not called at all.
     */
    public void dispatch(OperationStatusListener target) {
        switch (id) {
        case OperationStatusEvent.SUCCESS_RESULT:
            target.succeeded(this);
            break;
            
        case OperationStatusEvent.CANCELED_RESULT:
            target.cancelled(this);
            break;
            
        case OperationStatusEvent.FAILED_RESULT:
            target.failure(this);
            break;
            
        case OperationStatusEvent.PROGRESS_RESULT:
            target.progress(this);
            break;
        }
    }
}
