package shm.mobile.shmessenger;

import unnamed.Conference;
import unnamed.NamedCode;
import unnamed.MainController;
import unnamed.ScreenManager;
import unnamed.Strings;

final class ConferenceCreateTask implements Runnable {

    private Main main;
    private final int conferenceId;
    private final String keySuffix;
    private final String subject;
    private final String conferenceTitle;

    ConferenceCreateTask(Main main, int conferenceId, String keySuffix, String subject, String conferenceTitle) {
        this.main = main;
        this.conferenceId = conferenceId;
        this.keySuffix = keySuffix;
        this.subject = subject;
        this.conferenceTitle = conferenceTitle;
    }

    public final void run() {
        NamedCode contact = (NamedCode) Main.getContacts(this.main).get(
            (new StringBuffer(String.valueOf(this.conferenceId))).append(this.keySuffix).toString()
        );
        String displayName = contact == null ? this.keySuffix : contact.original;

        int result;
        if((result = ScreenManager.askChoice(
            Strings.format(MainController.confRequestText, new String[] {displayName, this.subject})
        )) == 0) {
            String label = "(Conf ";
            Main owner = this.main;
            int counter = Main.getConferenceCounter(owner) + 1;
            Main.setConferenceCounter(owner, counter);
            Conference conference = new Conference(
                this.conferenceId,
                this.conferenceTitle,
                label + counter + ")"
            );

            Main.getConferences(this.main).put(
                (new StringBuffer(String.valueOf(this.conferenceId))).append(this.conferenceTitle).toString(),
                conference
            );

            Main.screen.getOrCreateRoomItem(conference).open();
        }

        Main.session.sendTimed(this.conferenceId, this.conferenceTitle, this.keySuffix, result);
    }
}
