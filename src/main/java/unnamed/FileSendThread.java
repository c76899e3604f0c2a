package unnamed;

import java.io.InterruptedIOException;

import shm.mobile.shmessenger.Main;

final class FileSendThread extends Thread
{
	private FileReceiver owner;	
	private final String extension;
	private final byte[] data;
	
	FileSendThread (final FileReceiver owner, final String extension, final byte[] data)
	{
		this.owner = owner;
		this.extension = extension;
		this.data = data;
	}
	
	public final void run ()
	{
		final String filePath = System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension);
			
		try
		{
			final FileReceiver owner = this.owner;
			
			Main.instance.receiveFileBytes (owner.owner.getContact (), filePath, data);
		}
		catch (InterruptedIOException towle)
		{
			towle.printStackTrace();
		}
		catch (Exception error)
		{
			error.printStackTrace();
			
			ScreenManager.showError (Strings.format (MainController.sendFileErrorText, new String[]{filePath}) + "\n" + error);
		}
	}
}
