package unnamed;

import java.util.Vector;

final class LinkScrollThread extends Thread {
	private Vector tasks;

	LinkScrollThread() {
		this.tasks = new Vector();
	}

	final synchronized void addTask(LinkItem task) {
		this.tasks.addElement(task);

		synchronized (this) {
			this.notify();
		}
	}

	final synchronized void removeTask(LinkItem task) {
		this.tasks.removeElement(task);
	}

	public final void run() {
		while (true) {
			// sleep while idle or when there was no input for a minute
			if(this.tasks.size() == 0 || System.currentTimeMillis() >
			Widget.screenManager.lastInputTime + 60000L)
			{
				try
				{
					synchronized(this)
					{
						this.wait();
					}
				}
				catch(Exception ex)
				{
				}
			}
			try {
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}
			for (int i = 0; i < this.tasks.size(); ++i) {
				LinkItem task = (LinkItem) this.tasks.elementAt(i);
				if (task.state == 1) {
					if (!task.scrollBack())
						task.state = -task.state;
				} else if (task.state == -1
						&& !task.scrollForward())
					task.state = -task.state;
			}
		}
	}
}
