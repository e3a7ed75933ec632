package javax.commerce.cassette;

/**
 *  Exception thrown when Ticket is not valid.
 *
 */
public class TicketNotValidException extends Exception {
 /**
  * Thrown by Ticket.stampTicket when the gate's role does not match.
  */
 public TicketNotValidException () {
        super();
 }

  public TicketNotValidException (String s) {
        super(s);
 }

}
