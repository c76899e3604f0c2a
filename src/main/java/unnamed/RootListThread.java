/*
 * Fills a file chooser with the device's file system roots, then refreshes its list.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

final class RootListThread extends Thread
{
	private FileChooser owner;
	
	RootListThread (final FileChooser owner)
	{
		this.owner = owner;
	}
	
	public final void run ()
	{
		try
		{
			final Enumeration roots = FileSystemRegistry.listRoots();
			
			while (roots.hasMoreElements())
			{
				final FileChooser owner = this.owner;

				final String[] entries = FileChooser.getEntries (owner);
				final int entryCount = FileChooser.getEntryCount (owner);
				// The count goes up before the slot is written, and the old count is the index, so
				// roots fill the entries array in order from index 0.
				FileChooser.setEntryCount (owner, entryCount + 1);
				
				entries [entryCount] = (String) roots.nextElement();
			}
			
			FileChooser.refreshEntries (owner);
		}
		catch (Exception error)
		{
			// On failure the chooser is closed before the access-denied message is shown.
			error.printStackTrace();
			owner.close();
			ScreenManager.showError (FileChooser.getAccessDeniedText());
		}
	}
}
