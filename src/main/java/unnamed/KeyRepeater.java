/*
 * Once trigger arms this thread with a key code, it keeps calling the screen's keyRepeated until
 * cancel disarms it. The pause starts at 100 ms and shrinks by 3 ms per pass while it is above 60,
 * so repetition speeds up. A second trigger while armed is ignored.
 */
package unnamed;

final class KeyRepeater extends Thread {

	private int delay;
	private ScreenManager screen;
	private int keyCode;
	private boolean armed;

	KeyRepeater(ScreenManager screen) {
		this.screen = screen;
	}

	public final synchronized void trigger(int keyCode) {
		if (this.armed) {
			return;
		}
		this.armed = true;
		this.keyCode = keyCode;
		this.delay = 100;
		synchronized (this) {
			notify();
		}
	}

	public final synchronized void cancel() {
		this.armed = false;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				if (!this.armed) {
					synchronized (this) {
						if (!this.armed) wait();
					}
				} else {
					synchronized (this) {
						wait(delay);
					}
				}
				if (this.armed) {
					this.screen.keyRepeated(keyCode);
				}
				if (delay > 60) {
					delay -= 3;
				}
			}
		} catch (Exception e) {
		}
	}
}
