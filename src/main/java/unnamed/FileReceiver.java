package unnamed;

final class FileReceiver implements PacketListener
{
	final ChatWindow owner;
	
	FileReceiver (final ChatWindow owner)
	{
		this.owner = owner;
	}

	public final void receive (final byte[] data, final String extension)
	{
		new FileSendThread (this, extension, data).start();
	}
}
