/*
 * Menu row that opens the themes list when selected.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

final class ThemeListAction extends MessageLabel
{
	ThemeListAction (final SettingsForm form, final Panel panel, final String label)
	{
		super (panel, label);
	}

	protected final void onSelect()
	{
		// Themes open only in connection state 6; any other state shows the not-connected message.
		if(Main.getConnectionState() != 6)
		{
			ScreenManager.showInfo (SettingsForm.notConnectedText);
		}
		else MainController.instance.showThemes();
	}
}
