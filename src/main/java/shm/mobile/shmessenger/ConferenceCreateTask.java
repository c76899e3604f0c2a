/*
 * Asks the user whether to join a conference they were invited to, naming the inviter by roster
 * name if known and by JID otherwise. On acceptance it numbers, registers and opens a new
 * conference. In either case it sends the user's choice back through answerInvite.
 */
package shm.mobile.shmessenger;

import unnamed.Conference;
import unnamed.Contact;
import unnamed.MainController;
import unnamed.ScreenManager;
import unnamed.Strings;

final class ConferenceCreateTask implements Runnable {

    private Main main;
    private final int accountId;
    private final String inviterJid;
    private final String subject;
    private final String conferenceJid;

    ConferenceCreateTask(Main main, int accountId, String inviterJid, String subject, String conferenceJid) {
        this.main = main;
        this.accountId = accountId;
        this.inviterJid = inviterJid;
        this.subject = subject;
        this.conferenceJid = conferenceJid;
    }

    public final void run() {
        // Contacts are keyed by account index followed by JID, e.g. account 1 with a@b gives
        // "1a@b".
        Contact contact = (Contact) Main.getContacts(this.main).get(
            (new StringBuffer(String.valueOf(this.accountId))).append(this.inviterJid).toString()
        );
        String displayName = contact == null ? this.inviterJid : contact.name;

        int result;
        // Choice 0 accepts.
        if((result = ScreenManager.askChoice(
            Strings.format(MainController.confRequestText, new String[] {displayName, this.subject})
        )) == 0) {
            String label = "(Conf ";
            // The shared counter is advanced before use, so with counter 2 the room is labelled
            // "(Conf 3)".
            int counter = Main.getConferenceCounter(this.main) + 1;
            Main.setConferenceCounter(this.main, counter);
            Conference conference = new Conference(
                this.accountId,
                this.conferenceJid,
                label + counter + ")"
            );

            Main.getConferences(this.main).put(
                (new StringBuffer(String.valueOf(this.accountId))).append(this.conferenceJid).toString(),
                conference
            );

            Main.screen.getOrCreateRoomItem(conference).open();
        }

        // Runs for every answer, so a refusal is sent back as well.
        Main.session.answerInvite(this.accountId, this.conferenceJid, this.inviterJid, result);
    }
}
