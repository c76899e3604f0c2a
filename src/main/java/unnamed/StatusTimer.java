/*
 * A background thread that hides the owner's status 2000 ms (by default) after it is shown. While
 * the status is hidden, it waits on its own monitor until notified. It then waits out the timeout
 * in 200 ms naps, hides the status and requests a repaint. suppress() cancels one pending hide;
 * the status stays and the cycle starts again. Exceptions restart the loop instead of ending the
 * thread.
 */
package unnamed;

final class StatusTimer extends Thread
{
  int timeout;
  private volatile boolean skipNext;
  private ScreenManager owner;

  StatusTimer(ScreenManager owner)
  {
    this.owner = owner;
    this.timeout = 2000;
  }

  public final synchronized void suppress()
  {
    this.skipNext = true;
  }

  public final void run() {
    while (true)
      try
      {
        for (; ; ) {
          if (!ScreenManager.isStatusVisible(this.owner))
            try
            {
              synchronized (this) {
                // Visibility is checked again while holding the monitor, so a notify sent just
                // after the first check is not missed.
                if (!ScreenManager.isStatusVisible(this.owner)) wait();
              }
            }
            catch (Exception ignored)
            {
            }
          // The timeout is read once per cycle, so a change applies from the next cycle.
          int timeout = this.timeout;

          long now = System.currentTimeMillis();

          while (System.currentTimeMillis() - now < timeout) {
            try
            {
              Thread.sleep(200L);
            } catch (Exception ignored) {
            }
            if (this.skipNext) {
              break;
            }

          }

          // A suppressed cycle only clears the flag; the status is not hidden.
          if (this.skipNext) {
            this.skipNext = false;
          }
          else
          {
            ScreenManager.hideStatus(this.owner, false);

            this.owner.requestRepaint();
          }
        }
      } catch (Exception ignored) {
      }
  }
}
