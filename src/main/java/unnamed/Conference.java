package unnamed;

import java.util.Hashtable;

/** A conference (group chat) of an account. */
public final class Conference {
    public int accountId;
    public String conferenceId;
    public String title;
    /** The members: jid to Contact. */
    public Hashtable members;

    /**
     * Starts with no members. accountId and conferenceId together identify it in session calls.
     */
    public Conference(int accountId, String conferenceId, String title) {
        this.accountId = accountId;
        this.conferenceId = conferenceId;
        this.title = title;
        this.members = new Hashtable();
    }
}
