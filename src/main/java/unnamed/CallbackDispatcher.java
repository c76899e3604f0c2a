package unnamed;

/**
 * Single worker thread that runs one menu command at a time. It starts itself in the constructor.
 */
public final class CallbackDispatcher extends Thread {
	private MenuItem pending;
	private boolean busy;

	public CallbackDispatcher() {
		this.start();
	}

	public final synchronized void dispatch(MenuItem command) {
		// while a command is still running or waiting to run, hand the new one to its own thread
		if (busy || pending != null) {
			new TaskRunner(this, command).start();
		} else {
			pending = command;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public final void run() {
		while (true) {
			MenuItem command;
			synchronized (this) {
				busy = false;
				try {
					while (pending == null) this.wait();
				} catch (Exception error) {
					error.printStackTrace();
				}
				busy = true;
				command = pending;
				pending = null;
			}
			// The command runs outside the lock, so dispatch can hand off new work meanwhile. A
			// failing command is only printed and the loop continues.
			try {
				command.getOwner().fireCommand(command);
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
	}
}
