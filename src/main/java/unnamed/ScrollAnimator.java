package unnamed;

/**
 * Handles scroll impulses, scrolling container asynchronously.
 */
final class ScrollAnimator extends Thread {

    int offset;
    private Scrollable listener;

    public final synchronized void addImpulse(Scrollable who, int forceX) {
        offset += (forceX << 6) + (forceX << 5) + (forceX << 2);

        listener = who;
        this.notifyAll();
    }

    public final void run() {
        while (true) {
            synchronized (this) {
                if ((offset < 100) && (offset > -100)) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }

                listener.scrollBy(offset / 100);
                offset = offset * 11 / 12;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }
}
