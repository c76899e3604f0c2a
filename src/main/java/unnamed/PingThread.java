package unnamed;

/**
 * Background heartbeat thread that calls
 * {@link ProxiedSocketConnection#sendPing} at the interval given by
 * {@link ProxiedSocketConnection#getPingInterval()}.
 * <p>
 * The thread waits on an internal lock for the timeout duration, then
 * sends the ping. If sending fails, it reports the error and, while the
 * connection is still marked connected, tears it down. The thread
 * can be stopped by calling {@link #requestStop()}, which wakes the wait and
 * causes the run loop to exit.
 */
final class PingThread extends Thread {
    private boolean stopped;                              // Flag set to {@code true} to halt the heartbeat loop and let the thread finish.
    private ProxiedSocketConnection owner;                // Back-reference to the owning connection, used to send pings and check connection state.

    /**
     * Creates a ping thread bound to the given proxied socket connection.
     *
     * @param owner the owning {@link ProxiedSocketConnection}
     */
    PingThread(ProxiedSocketConnection owner) {
        this.owner = owner;
        stopped = false;
    }

    /**
     * Signals the heartbeat loop to stop and wakes the waiting thread.
     */
    public final void requestStop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
    }

    /**
     * Heartbeat loop that sends periodic pings at the configured timeout interval.
     */
    public final void run() {
        while (!stopped) {
            synchronized (this) {
                // Checked again under the lock, so a requestStop made after the loop test cannot
                // have its notify lost before wait starts.
                if (stopped) {
                    return;
                }
                try {
                    // An interrupt just ends the wait early. The loop then checks stopped and
                    // pings as usual.
                    wait(ProxiedSocketConnection.getPingInterval());
                } catch (Exception ex) {
                }
            }
            // The wait ends on timeout or on requestStop. This check keeps a ping from following a
            // stop.
            if (stopped) {
                return;
            }
            try {
                ProxiedSocketConnection.sendPing(owner, 240, null);
            } catch (Exception ex) {
                ScreenManager.showError(ex.toString());
                // Only a still-connected owner is torn down. Here the listener hears onClose
                // before shutdown.
                if (owner.connected) {
                    ProxiedSocketConnection.getListener(owner).onClose();
                    ProxiedSocketConnection.shutdownConnection(owner);
                }
            }
        }
    }
}
