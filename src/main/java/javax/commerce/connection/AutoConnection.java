/*
 * Launches the client with autolaunch of an in-VM wallet server forced on.
 */
package javax.commerce.connection;

public class AutoConnection {
    public static void main(String args[]) {
        OperationConnection.setAutolaunch(true);
        OperationConnection.main(args);
    }
}
