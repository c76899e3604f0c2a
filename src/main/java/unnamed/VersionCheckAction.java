package unnamed;

import shm.mobile.shmessenger.Main;

final class VersionCheckAction extends MessageLabel
{
	VersionCheckAction (final SettingsForm form, final Panel panel, final String label)
	{
		super (panel, label);
	}

	protected final void onSelect()
	{
		if(Main.getConnectionState() != 6)
		{
			ScreenManager.showInfo (SettingsForm.notConnectedText);
		}
		else MainController.instance.showThemes();
	}
}
