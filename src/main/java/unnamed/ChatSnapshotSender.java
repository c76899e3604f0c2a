/*
 * Forwards snapshot bytes to a FileSendThread, so the upload runs off the calling thread.
 */
package unnamed;

final class ChatSnapshotSender implements SnapshotListener
{
	final ChatWindow owner;
	
	ChatSnapshotSender (final ChatWindow owner)
	{
		this.owner = owner;
	}

	public final void receive (final byte[] data, final String extension)
	{
		new FileSendThread (this, extension, data).start();
	}
}
