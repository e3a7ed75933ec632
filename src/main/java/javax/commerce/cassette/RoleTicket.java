/*
 * A final Ticket subclass keyed by a role name, given directly or taken from a Role.
 */
package javax.commerce.cassette;

public 
final class RoleTicket extends Ticket {

    public RoleTicket(String roleName) {
        super(roleName);
    }

    public RoleTicket(Role role) {
        // Passing a null role throws NullPointerException before the string constructor runs.
        this(role.getRoleName());
    }
}
