/*
 * Background loop that reads one message at a time from its ProxiedSocketConnection until
 * requestStop is called or a read throws.
 */
package unnamed;

/**
 * Reads messages of a connection in the background until stopped.
 */
final class ReaderThread extends Thread {

    /**
     * Volatile so that a stop request made from another thread is seen; it is checked only between
     * messages.
     */
    private volatile boolean stopRequested;
    private ProxiedSocketConnection owner;

    ReaderThread(ProxiedSocketConnection owner) {
        this.owner = owner;
        this.stopRequested = false;
    }

    public final void requestStop() {
        stopRequested = true;
    }

    public final void run() {
        try {
            while (!stopRequested) {
                ProxiedSocketConnection.readMessage(owner);
            }
        } catch (Exception e) {
            (e).printStackTrace();

            // On a failure while still connected, the connection is shut down and the listener, if
            // any, is told it closed.
            if (owner.connected) {
                ProxiedSocketConnection.shutdownConnection(owner);
                if (ProxiedSocketConnection.getListener(owner) != null) {
                    ProxiedSocketConnection.getListener(owner).onClose();
                }
            }
        }
    }
}
