/*
 * Named contact group of one account, with an online counter starting at zero.
 */
package unnamed;

public final class RosterGroup {

    public int onlineCount;
    public int account;
    public String name;

    public RosterGroup(int account, String name) {
        this.name = name;
        this.account = account;
    }
}
