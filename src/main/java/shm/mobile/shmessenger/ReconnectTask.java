/*
 * Calls connect(true) on the given Main when run.
 */
package shm.mobile.shmessenger;

final class ReconnectTask implements Runnable {

    private Main main;

    ReconnectTask(Main main) {
        this.main = main;
    }

    public final void run() {
        this.main.connect(true);
    }
}
