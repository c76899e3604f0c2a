/*
 * Opens the chosen list entry as a read-only file URL and descends into it as a directory.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileOpenThread extends Thread
{
	private FileChooser owner;
	private final int index;
	
	FileOpenThread (final FileChooser owner, final int index)
	{
		this.owner = owner;
		this.index = index;
	}
	
	public final void run ()
	{
		try
		{
			FileChooser.setConnection (owner, (FileConnection) Connector.open
			(
				"file:///" + ((ListItem) (owner.getItem (index))).label,
				Connector.READ
			));
			FileChooser.openDirectory (owner);
			
			final FileChooser owner = this.owner;
			// Depth goes up only after openDirectory returns; any exception skips this and shows
			// the access-denied message.
			FileChooser.setDepth (owner, FileChooser.getDepth (owner) + 1);
		}
		catch (Exception error)
		{
			error.printStackTrace();
			ScreenManager.showError (FileChooser.getAccessDeniedText());
		}
	}
}
