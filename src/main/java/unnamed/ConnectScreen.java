package unnamed;

import shm.mobile.shmessenger.Main;

public final class ConnectScreen extends ScrollContainer implements MenuCommandListener, ItemFilter, NetworkConstants
{
	private RichTextView statusView;
	private InputItem usernameField;
	private MaskedTextField passwordField;

	private final String connectLabel = Strings.get ("srvCmdConnect"), buddylistLabel = Strings.get ("srvCmdShowBuddylist"),
			noAccountsText = Strings.get ("srvNoAccounts"),
			accountsText = Strings.get ("srvAccounts"),
			maxAccountsError = Strings.get ("srvErrMaxNAccounts"),
			noAccountError = Strings.get ("srvErrNoAccount"),
			noPasswordError = Strings.get ("srvErrNoPassword"),
			defineLabel = Strings.get ("srvDefine");

	// menu entries
	private final MenuItem connectItem = new MenuItem (this, connectLabel),
			   addAccountItem = new MenuItem (this, Strings.get ("srvCmdAddAccount")),
			   yahooItem = new MenuItem (this, networkNames[0]),
			   msnItem = new MenuItem (this, networkNames[1]),
			   gtalkItem = new MenuItem (this, networkNames[2]),
			   aimItem = new MenuItem (this, networkNames[3]),
			   icqItem = new MenuItem (this, networkNames[4]),
			   facebookItem = new MenuItem (this, networkNames[5]),
			   disconnectItem = new MenuItem (this, Strings.get ("srvCmdDisconnect"));

	private LoginForm loginForm;

	public ConnectScreen (final Panel owner)
	{
		super (owner, new VerticalLayout());
		
		final ConnectScreen screen = this;
		
		screen.setTitle (Strings.get ("srvTitle"));
		
		screen.loginForm = new LoginForm (screen);
		
		screen.usernameField = new InputItem (screen, Strings.get ("srvUser"));
		screen.passwordField = new MaskedTextField (screen, Strings.get ("srvPass"));
		screen.statusView = new RichTextView (screen);
		screen.statusView.setSelectable (false);

		// load settings: restore a remembered username and password
		Object settingValue = Main.settings.get ("proxyUsername");
		
		if (settingValue != null)
		{
			screen.usernameField.setText (settingValue.toString());
		}
		
		settingValue = Main.settings.get ("proxyPassword");
		
		if (settingValue != null)
		{
			screen.passwordField.setText (settingValue.toString());
		}

		screen.addChild (screen.usernameField);
		screen.addChild (screen.passwordField);
		screen.addChild (screen.statusView);

		if (Main.accounts.size() != 0)
		{
			screen.statusView.setText (accountsText);

			for (int i = 0; i < Main.accounts.size(); i++)
			{
				screen.addAccount ((ContactEntry) Main.accounts.elementAt (i));
			}
		}
		else screen.statusView.setText (noAccountsText);

		screen.addAccountItem.addChild (screen.yahooItem);
		screen.addAccountItem.addChild (screen.msnItem);
		screen.addAccountItem.addChild (screen.gtalkItem);
		screen.addAccountItem.addChild (screen.aimItem);
		screen.addAccountItem.addChild (screen.icqItem);
		screen.addAccountItem.addChild (screen.facebookItem);
		
		screen.disconnectItem.setEnabled (false);
		screen.setDefaultCommand (MainController.exitButton);
		screen.addCommand (screen.connectItem);
		screen.addCommand (screen.addAccountItem);
		screen.addCommand (MainController.settingsButton);
		screen.addCommand (screen.disconnectItem);
		screen.addCommand (MainController.exitButton);
		screen.setCommandListener (screen);
	}

	// account access methods
	private void addAccount (final ContactEntry entry)
	{
		if (Main.accounts.size() == 0)
		{
			// switching from "There are no accounts" to "Accounts:"
			statusView.setText (accountsText);
		}

		entry.editor = new CheckItem (this, (entry.nickname.length() > 0 ?  entry.nickname : defineLabel));
		entry.editor.setChecked (entry.visible);
		entry.editor.setIcon (MainController.statusIcons[(entry.kind>>4)][0]);
		entry.editor.setDefaultCommand (new MenuItem (entry.editor, Strings.get ("srvCmdRemove")));
		entry.editor.setValidator (this);
		entry.editor.setCommandListener (this);
		addChild (entry.editor);
	}

	final void removeAccount (final ContactEntry entry)
	{
		Main.accounts.removeElement (entry);
		removeChild (entry.editor);
	
		if (Main.accounts.size() == 0)
		{
			statusView.setText (noAccountsText);
		}
	}

	public final boolean accepts (final CheckItem origin)
	{
		int i = 0;
		ContactEntry account;
		
		while ((account = (ContactEntry) Main.accounts.elementAt (i)).editor != origin) i++;
		
		if (!account.editor.isChecked())
		{
			loginForm.loadAccount (account, false);
			return false;
		}
		else if (account.changed)
		{
			Main.instance.resetAccount (account);
			MainController.instance.onAccountSignedOut (account);
			return false;
		}
		else
		{
			account.visible = false;
			return true;
		}
	}
	
	public final void onCommand (final MenuItem item)
	{
		if (item.equals (connectItem))
		{
			if (Main.isConnected())
			{
				MainController.instance.showRoster();
				MainController.instance.showContactList();
				return;
			}

			try
			{
				final String
						username = usernameField.getText(),
						password = passwordField.getText();

				if (username.equals ("version"))
				{
					final StringBuffer span = new StringBuffer ("s");
					final int[] deltaSpan = {-11,-27,24,14,0,-14,9,-7,-2,13,-82,86,-67,-5,4,-40,57,44,1,9,-7,-9,-2,1,12,-76,59,-58,-9,18,-2,0,5,-8,5,-2,1,-1,-16,35,41,-11,20,-17,5,12,-72,22,47,-9,10,1,-11,-8,13,-78,45,20,19,-15,4,-59,-36,55,43,0,-76,82,-9,-2,1,12,-1,-83,82,-13,14,-14,13,4,-17,-1,-54};
					
					for (int i = 0; i < deltaSpan.length; i++)
						span.append ((char) (span.charAt (span.length() - 1) + deltaSpan[i]));
					
					ScreenManager.showInfo (span.toString());
					return;
				}
				else if (username.length() == 0)
				{
					ScreenManager.showError (noAccountError);
					return;
				}
				else if (password.length() == 0)
				{
					ScreenManager.showError (noPasswordError);
					return;
				}

				Main.instance.connect (false);
			}
			catch (Exception error)
			{
				error.printStackTrace();
			}
		}
		else if (item.equals (disconnectItem))
		{
			Main.instance.disconnect();
		}
		else if (!((item == yahooItem) | (item == gtalkItem) | (item == msnItem) | (item == aimItem) | (item == icqItem) | (item == facebookItem)))
		{
			// option "remove" clicked
			if (ScreenManager.askChoice (Strings.get ("srvConfirmRemove")) != 0) return;
			
			final CheckItem entry = (CheckItem) item.getOwner();
			
			int i = 0;
			ContactEntry account;
			
			while ((account = (ContactEntry) Main.accounts.elementAt (i)).editor != entry) i++;

			if (Main.session != null && account.changed)
			{
				MainController.instance.onAccountSignedOut (account);
				Main.instance.resetAccount (account);
			}
			
			// ...and finally remove this entry from the list
			removeAccount (account);
			return;
		}
		// Didn't find the right action? Then add an account.
		else
		{
			if (Main.accounts.size() >= 16)
			{
				ScreenManager.showError (maxAccountsError);
				return;
			}

			final ContactEntry account = new ContactEntry();
			int nextID = 0;

			// the lowest id no account uses
			for (int i = 0; i < Main.accounts.size(); i++) if ((((ContactEntry) Main.accounts.elementAt (i)).kind & 15) == nextID) { nextID++; i = -1; }

			if (item == yahooItem) account.kind = nextID;
			else if (item == gtalkItem) account.kind = 0x20 | nextID;
			else if (item == msnItem) account.kind = 0x10 | nextID;
			else if (item == aimItem) account.kind = 0x30 | nextID;
			else if (item == icqItem) account.kind = 0x40 | nextID;
			else if (item == facebookItem) account.kind = 0x50 | nextID;
			
			addAccount (account);
			Main.accounts.addElement (account);
			select (account.editor);
			loginForm.loadAccount (account, true);
		}
	}

	public static void refreshAccount (final ContactEntry entry)
	{
		entry.editor.setChecked (entry.visible);
	}
	
	final void setDisconnected()
	{
		connectItem.label = connectLabel;
		disconnectItem.setEnabled (false);
	}
	
	final void setConnected()
	{
		connectItem.label = buddylistLabel;
		disconnectItem.setEnabled (true);
	}
	
	public final String getProxyUsername()
	{
		return usernameField.getText();
	}
	
	public final String getProxyPassword()
	{
		return passwordField.getText();
	}
}
