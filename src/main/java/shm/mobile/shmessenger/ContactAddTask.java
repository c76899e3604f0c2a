/*
 * Shows an incoming contact request, sends the user's answer, and, when it is accepted, offers to
 * add the requester to the roster.
 */
package shm.mobile.shmessenger;

import unnamed.Contact;
import unnamed.MainController;
import unnamed.ScreenManager;
import unnamed.Strings;

final class ContactAddTask implements Runnable {

    private final String requesterJid;
    private final String displayName;
    private final String message;
    private final int accountId;

    ContactAddTask(Main main, String requesterJid, String displayName, String message, int accountId) {
        this.requesterJid = requesterJid;
        this.displayName = displayName;
        this.message = message;
        this.accountId = accountId;
    }

    public final void run() {
        // Shows "name (jid)" unless the name equals the JID.
        String label = this.requesterJid.equals(this.displayName)
            ? this.requesterJid
            : (new StringBuffer(String.valueOf(this.displayName)))
                .append(" (").append(this.requesterJid).append(")").toString();

        int result = ScreenManager.askChoice(
            Strings.format(MainController.requestReceivedText, new String[] {label, this.message})
        );

        // The answer goes out before any follow-up prompt, whatever it is.
        Main.session.answerRequest(this.accountId, this.requesterJid, result);

        // Offer to add the requester back if it is not in the roster yet
        if(result == 0 && Main.screen.rosterController.findContact(
            new Contact(this.accountId, this.requesterJid)
        ) == null && (result = ScreenManager.askChoice(
            Strings.format(MainController.requestSentText, new String[] {label})
        )) == 0) {
            Main.screen.showAddBuddy(
                Main.screen.rosterController.getGroups(),
                this.requesterJid,
                this.accountId
            );
        }
    }
}
