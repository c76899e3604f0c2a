/*
 * Background thread that blinks the caret of the current KeyTextInput target and commits a pending
 * character once 700 ms have passed since the last key. reset restarts nine caret toggles and
 * wakes the thread, which waits until the next reset whenever there is no target or no toggles are
 * left.
 */
package unnamed;

final class TapTimerThread extends Thread {
	private int ticks = 9;
	private boolean caretVisible;

	public final void reset() {
		synchronized (this) {
			ticks = 9;
			caretVisible = false;
			notifyAll();
		}
	}

	public final void run() {
		while (true) {
			try {
				while (true) {
					synchronized (this) {
						if (KeyTextInput.currentTarget == null || ticks == 0) {
							try {
								wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								// Wakes every 600 ms while blinking.
								wait(600);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (KeyTextInput.currentTarget == null) continue;
					if (System.currentTimeMillis() - KeyTextInput.lastKeyTime > 700) {
						if (KeyTextInput.keyPending) {
							if (KeyTextInput.currentTarget != null) KeyTextInput.currentTarget.commitPendingChar();
							// Input mode 1 lasts for one committed character, then returns to mode
							// 0 in lower case.
							if (KeyTextInput.inputMode == 1) {
								KeyTextInput.inputMode = 0;
								KeyTextInput.upperCase = false;
							}
							KeyTextInput.keyPending = false;
						}
					}

					if (ticks <= 0 || KeyTextInput.keyPending) continue;
					if (KeyTextInput.currentTarget != null) KeyTextInput.currentTarget.setCaretVisible(caretVisible = !caretVisible);
					ticks--;
				}
			} catch(Throwable e) {
				// Errors are shown and the loop starts again, so the thread keeps running.
				ScreenManager.showError("CT " + (KeyTextInput.currentTarget == null) + " " + e.toString());
			}
		}
	}
}
