/*
 * Holds one contact's account number, id, shown name and status; a new contact shows its id as
 * name, with status 1.
 */
package unnamed;

/** A contact of an account: its jid, shown name and status. */
public final class Contact {
    public int status;
    public int account;
    public String jid;
    public String name;
    public boolean unlisted;
    
    public Contact(int account, String jid) {
        this.jid = jid;
        this.name = jid;
        this.account = account;
        this.status = 1;
    }
    
    /**
     * Equal only when both id and account match, so one id under two accounts counts as two
     * contacts.
     */
    public final boolean sameAs(Contact other) {
        boolean res = false;
        if (other.jid.equals(this.jid) && other.account == this.account) {
            res = true;
        }
        return res;
    }
}
