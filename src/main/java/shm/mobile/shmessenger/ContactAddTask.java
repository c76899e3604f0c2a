package shm.mobile.shmessenger;

import unnamed.NamedCode;
import unnamed.MainController;
import unnamed.ScreenManager;
import unnamed.Strings;

final class ContactAddTask implements Runnable {

    private final String contactName;
    private final String displayName;
    private final String jid;
    private final int conferenceId;

    ContactAddTask(Main main, String contactName, String displayName, String jid, int conferenceId) {
        this.contactName = contactName;
        this.displayName = displayName;
        this.jid = jid;
        this.conferenceId = conferenceId;
    }

    public final void run() {
        String label = this.contactName.equals(this.displayName)
            ? this.contactName
            : (new StringBuffer(String.valueOf(this.displayName)))
                .append(" (").append(this.contactName).append(")").toString();

        int result = ScreenManager.askChoice(
            Strings.format(MainController.requestReceivedText, new String[] {label, this.jid})
        );

        Main.session.sendCount(this.conferenceId, this.contactName, result);

        // Offer to add the requester back if it is not in the roster yet
        if(result == 0 && Main.screen.rosterController.findContact(
            new NamedCode(this.conferenceId, this.contactName)
        ) == null && (result = ScreenManager.askChoice(
            Strings.format(MainController.requestSentText, new String[] {label})
        )) == 0) {
            Main.screen.showAddBuddy(
                Main.screen.rosterController.getGroups(),
                this.contactName,
                this.conferenceId
            );
        }
    }
}
