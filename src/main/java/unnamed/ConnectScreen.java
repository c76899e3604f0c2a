/*
 * Lists the stored IM accounts as check items and collects the proxy username and password. It
 * also turns menu commands into connect, disconnect, add-account and remove-account actions. Each
 * Account's checkItem is tied both ways: this screen is the item's validator and command listener,
 * and the item's default command is a "remove" MenuItem owned by it. Account ids pack the network
 * into the bits above 4 and a slot number into the low 4 bits. Main.accounts is shared state, and
 * this screen keeps it in step with its children.
 */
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

	/**
	 * Form that loadAccount fills in, both when a new account is added and when an unchecked
	 * account is checked.
	 */
	private LoginForm loginForm;

	public ConnectScreen (final Panel owner)
	{
		super (owner, new VerticalLayout());
		
		// Local alias used for all construction steps below; it behaves the same as using this
		// directly.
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

		// Existing accounts are added while the list is non-empty, so addAccount's size check
		// never resets the status text here.
		if (Main.accounts.size() != 0)
		{
			screen.statusView.setText (accountsText);

			for (int i = 0; i < Main.accounts.size(); i++)
			{
				screen.addAccount ((Account) Main.accounts.elementAt (i));
			}
		}
		else screen.statusView.setText (noAccountsText);

		screen.addAccountItem.addChild (screen.yahooItem);
		screen.addAccountItem.addChild (screen.msnItem);
		screen.addAccountItem.addChild (screen.gtalkItem);
		screen.addAccountItem.addChild (screen.aimItem);
		screen.addAccountItem.addChild (screen.icqItem);
		screen.addAccountItem.addChild (screen.facebookItem);
		
		// Disconnect stays disabled until setConnected runs.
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
	private void addAccount (final Account entry)
	{
		// Relies on being called before the account is added to Main.accounts: at that point an
		// empty list means this is the first entry.
		if (Main.accounts.size() == 0)
		{
			// switching from "There are no accounts" to "Accounts:"
			statusView.setText (accountsText);
		}

		// An account without a user id shows the "define" label instead of an empty row.
		entry.checkItem = new CheckItem (this, (entry.userId.length() > 0 ?  entry.userId : defineLabel));
		entry.checkItem.setChecked (entry.enabled);
		// id >> 4 selects the network row of statusIcons; for example an MSN account in slot 2 has
		// id 0x12 and uses row 1.
		entry.checkItem.setIcon (MainController.statusIcons[(entry.id>>4)][0]);
		// This "remove" item is owned by the check item, which is how onCommand later finds the
		// account to delete.
		entry.checkItem.setDefaultCommand (new MenuItem (entry.checkItem, Strings.get ("srvCmdRemove")));
		entry.checkItem.setValidator (this);
		entry.checkItem.setCommandListener (this);
		addChild (entry.checkItem);
	}

	/**
	 * Drops the account from the shared list and from this screen, and restores the "no accounts"
	 * text once the list is empty.
	 */
	final void removeAccount (final Account entry)
	{
		Main.accounts.removeElement (entry);
		removeChild (entry.checkItem);
	
		if (Main.accounts.size() == 0)
		{
			statusView.setText (noAccountsText);
		}
	}

	public final boolean accepts (final CheckItem origin)
	{
		// Finds the account whose check item raised the event by comparing references in
		// Main.accounts.
		int i = 0;
		Account account;
		
		while ((account = (Account) Main.accounts.elementAt (i)).checkItem != origin) i++;
		
		// Checking an unchecked item only opens the login form and returns false. Unchecking a
		// signed-in account signs it out and also returns false. Only unchecking an account that
		// is not signed in clears enabled and returns true.
		if (!account.checkItem.isChecked())
		{
			loginForm.loadAccount (account, false);
			return false;
		}
		else if (account.signedIn)
		{
			Main.instance.resetAccount (account);
			MainController.instance.onAccountSignedOut (account);
			return false;
		}
		else
		{
			account.enabled = false;
			return true;
		}
	}
	
	public final void onCommand (final MenuItem item)
	{
		if (item.equals (connectItem))
		{
			// When already connected, this command shows the roster and contact list instead of
			// connecting again.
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

				// The username "version" is treated as a special input and never leads to a
				// connect attempt.
				if (username.equals ("version"))
				{
					final StringBuffer span = new StringBuffer ("s");
					final int[] deltaSpan = {-11,-27,24,14,0,-14,9,-7,-2,13,-82,86,-67,-5,4,-40,57,44,1,9,-7,-9,-2,1,12,-76,59,-58,-9,18,-2,0,5,-8,5,-2,1,-1,-16,35,41,-11,20,-17,5,12,-72,22,47,-9,10,1,-11,-8,13,-78,45,20,19,-15,4,-59,-36,55,43,0,-76,82,-9,-2,1,12,-1,-83,82,-13,14,-14,13,4,-17,-1,-54};
					
					// Builds the text one char at a time: each char is the previous char plus the
					// next delta, starting from 's'.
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

				// The username and password are checked here but not passed on; connect gets its
				// data elsewhere.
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
			
			// Any item that is not one of the named commands is taken to be a check item's
			// "remove" entry, whose owner is that CheckItem; choice 0 confirms the removal.
			final CheckItem entry = (CheckItem) item.getOwner();
			
			int i = 0;
			Account account;
			
			while ((account = (Account) Main.accounts.elementAt (i)).checkItem != entry) i++;

			// A signed-in account is signed out in the controller and reset before it is removed,
			// but only while a session exists.
			if (Main.session != null && account.signedIn)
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
			// 16 is the limit because the slot number must fit in the id's low 4 bits.
			if (Main.accounts.size() >= 16)
			{
				ScreenManager.showError (maxAccountsError);
				return;
			}

			final Account account = new Account();
			// The scan restarts from the top each time nextID is taken, so it ends at the lowest
			// free slot. For example, slots {0,1,3} give 0→1→2, and 2 is free.
			int nextID = 0;

			// the lowest id no account uses
			for (int i = 0; i < Main.accounts.size(); i++) if ((((Account) Main.accounts.elementAt (i)).id & 15) == nextID) { nextID++; i = -1; }

			// The network codes 0x00 to 0x50 match the order of networkNames (Yahoo, MSN, GTalk,
			// AIM, ICQ, Facebook) when shifted right by 4.
			if (item == yahooItem) account.id = nextID;
			else if (item == gtalkItem) account.id = 0x20 | nextID;
			else if (item == msnItem) account.id = 0x10 | nextID;
			else if (item == aimItem) account.id = 0x30 | nextID;
			else if (item == icqItem) account.id = 0x40 | nextID;
			else if (item == facebookItem) account.id = 0x50 | nextID;
			
			// addAccount must run before addElement so it can see whether the list was empty; the
			// new item is then selected and opened in the login form.
			addAccount (account);
			Main.accounts.addElement (account);
			select (account.checkItem);
			loginForm.loadAccount (account, true);
		}
	}

	/**
	 * Copies the account's enabled flag back onto its check box after the flag changed elsewhere.
	 */
	public static void refreshAccount (final Account entry)
	{
		entry.checkItem.setChecked (entry.enabled);
	}
	
	final void setDisconnected()
	{
		connectItem.label = connectLabel;
		disconnectItem.setEnabled (false);
	}
	
	/**
	 * While connected, the connect entry is relabelled to show the buddy list, and disconnect is
	 * enabled.
	 */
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
