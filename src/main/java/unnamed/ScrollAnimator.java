/*
 * Thread that turns scroll impulses into a decaying series of scrollBy calls on the last target
 * given, one step every 50 ms.
 */
package unnamed;

/**
 * Handles scroll impulses, scrolling container asynchronously.
 */
final class ScrollAnimator extends Thread {

    int offset;
    private Scrollable target;

    public final synchronized void addImpulse(Scrollable target, int speed) {
        offset += speed * 100;

        this.target = target;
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

                target.scrollBy(offset / 100);
                // offset is kept in hundredths and shrinks by a twelfth each step: speed 3 gives
                // 300 and scrolls 3, then 275 and 252 scroll 2 each, and the thread waits once
                // offset falls below 100.
                offset = offset * 11 / 12;
            }
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }
}
