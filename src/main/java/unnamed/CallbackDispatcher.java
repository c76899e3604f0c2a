package unnamed;

public final class CallbackDispatcher extends Thread {
	private MenuItem pending;
	private boolean ready;

	public CallbackDispatcher() {
		this.start();
	}

	public final void dispatch(MenuItem command) {
		// while a command is still running, hand the new one to its own thread
		if (ready) {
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
			synchronized (this) {
				ready = false;
				try {
					this.wait();
				} catch (Exception error) {
					error.printStackTrace();
				}
				ready = true;
			}
			try {
				pending.getOwner().fireCommand(pending);
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
	}
}
