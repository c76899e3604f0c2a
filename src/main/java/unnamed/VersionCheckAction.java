package unnamed;

import shm.mobile.shmessenger.Main;

final class VersionCheckAction extends BaseAction
{
	VersionCheckAction (final SettingsForm form, final Panel panel, final String label)
	{
		super (panel, label);
	}

	protected final void verifyVersion()
	{
		if(Main.getConnectionState() != 6)
		{
			ScreenManager.showInfo (SettingsForm.versionErrorText);
		}
		else MainController.instance.cleanup();
	}
}
