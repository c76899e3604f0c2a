/*
 * Sends captured bytes to the owning chat's contact on its own thread, naming the file with a
 * timestamp.
 */
package unnamed;

import java.io.InterruptedIOException;

import shm.mobile.shmessenger.Main;

final class FileSendThread extends Thread
{
	private ChatSnapshotSender owner;	
	private final String extension;
	private final byte[] data;
	
	FileSendThread (final ChatSnapshotSender owner, final String extension, final byte[] data)
	{
		this.owner = owner;
		this.extension = extension;
		this.data = data;
	}
	
	public final void run ()
	{
		// The name is the current millisecond count plus the extension, defaulting to jpg, such as
		// 12345.jpg.
		final String filePath = System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension);
			
		try
		{
			Main.instance.sendFileBytes (this.owner.owner.getContact (), filePath, data);
		}
		catch (InterruptedIOException interrupted)
		{
			interrupted.printStackTrace();
		}
		catch (Exception error)
		{
			error.printStackTrace();
			
			// Other failures show the formatted send-error text for this path, followed by the
			// exception on a new line.
			ScreenManager.showError (Strings.format (MainController.sendFileErrorText, new String[]{filePath}) + "\n" + error);
		}
	}
}
