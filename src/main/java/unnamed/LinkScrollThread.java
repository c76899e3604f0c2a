/*
 * Steps each registered link one scroll every second, and reverses a link's direction when its
 * step returns false. The thread waits while no links are registered or no input has arrived for a
 * minute. addLink wakes it.
 */
package unnamed;

import java.util.Vector;

final class LinkScrollThread extends Thread {
	private Vector links;

	LinkScrollThread() {
		this.links = new Vector();
	}

	final synchronized void addLink(LinkItem link) {
		this.links.addElement(link);

		synchronized (this) {
			this.notify();
		}
	}

	final synchronized void removeLink(LinkItem link) {
		this.links.removeElement(link);
	}

	public final void run() {
		while (true) {
			// sleep while idle or when there was no input for a minute
			if(this.links.size() == 0 || System.currentTimeMillis() >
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
			for (int i = 0; i < this.links.size(); ++i) {
				LinkItem link = (LinkItem) this.links.elementAt(i);
				// Direction 1 calls scrollBack and -1 calls scrollForward; any other value leaves
				// the link where it is.
				if (link.scrollDirection == 1) {
					if (!link.scrollBack())
						link.scrollDirection = -link.scrollDirection;
				} else if (link.scrollDirection == -1
						&& !link.scrollForward())
					link.scrollDirection = -link.scrollDirection;
			}
		}
	}
}
