/*
 * Shows a form for adding a contact with a name field, a picker of signed-in accounts that pass
 * flag 512, and a group picker filled from the given buddy list. show fills the pickers and pushes
 * the screen, and onIndex refills the groups when the account changes. onCommand maps the picked
 * row back to Main.accounts, rejects a contact that already exists and asks the session to add the
 * buddy. show sets accountIds and buddies, so it must run before the other two.
 */
package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

public final class AddBuddyForm extends ScrollContainer implements IntListener, MenuCommandListener {
	private final static String titleText = Strings.get("addBuddyTitle");
	private final static String alreadyExistsText = Strings.get("addBuddyAlreadyExists");
	private final static String idLabel = Strings.get("addBuddyId");
	private final static String accountLabel = Strings.get("addBuddyAccount");
	private final static String groupLabel = Strings.get("addBuddyGroup");
	private final static String addCommandText = Strings.get("addBuddyCmdAdd");
	private final static String cancelCommandText = Strings.get("shGUICmdCancel");
	private final MenuItem
	addCommand = new MenuItem(this, addCommandText),
				 cancelCommand = new MenuItem(this, cancelCommandText);
	private InputItem nameField;
	private OptionPicker groupField, accountField;
	/**
	 * Maps each account picker row to its account id; the array is sized to all accounts, but only
	 * the first getItemCount() slots are filled.
	 */
	private int[] accountIds;
	private Vector buddies;

	public AddBuddyForm(Panel parent) {
		super(parent, new VerticalLayout());
		setTitle(titleText);

		nameField = new InputItem(this, idLabel);
		accountField = new OptionPicker(this, accountLabel);
		accountField.setListener(this);
		groupField = new OptionPicker(this, groupLabel);
		addChild(nameField);
		addChild(accountField);
		addChild(groupField);
		addCommand(addCommand);
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Adds as options the names of the entries in buddies whose account equals the given one.
	 */
	private void fillGroups(int account) {
		ServiceListItem item;
		groupField.clearItems();
		for (int i = 0; i < buddies.size(); i++) if ((item = (ServiceListItem) buddies.elementAt(i)).entry.account == account) groupField.addItem(item.entry.name);
	}

	public final void show(Vector buddies, String label, int presetAccount) {
		accountIds = new int[Main.accounts.size()];
		Account entry;
		this.buddies = buddies;
		nameField.setText(label);
		accountField.clearItems();
		for (int i = 0; i < Main.accounts.size(); i++) {
			entry = (Account) Main.accounts.elementAt(i);
			if (entry.signedIn && Main.hasFlag(entry.id, 512)) {
				// The id shifted right by four picks the network name shown before the user id.
				accountField.addItem(NetworkConstants.networkNames[entry.id >> 4] + " (" + entry.userId + ")");
				accountIds[accountField.getItemCount() - 1] = entry.id;
				if (presetAccount == entry.id) accountField.setSelectedIndex(accountField.getItemCount() - 1);
			}
		}
		// With no usable account the form is never pushed.
		if (accountField.getItemCount() == 0) {
			ScreenManager.showInfo(MainController.featureNotSupportedText);
			return;
		}
		fillGroups(accountIds[accountField.getSelectedIndex()]);
		select(nameField);
		Widget.screenManager.pushScreen(this);
	}

	public final void onIndex(int index) {
		fillGroups(accountIds[accountField.getSelectedIndex()]);
	}

	public final void onCommand(MenuItem command) {
		if (command == addCommand) {
			Account entry = null;
			int account = accountField.getSelectedIndex(), accountIndex = 0;
			// skip the accounts that were not listed in the picker
			for (int j = 0; j <= account; j++) if (!(entry = (Account) Main.accounts.elementAt(accountIndex++)).signedIn || !Main.hasFlag(entry.id, 512)) j--;
			String nick = nameField.getText();
			// An empty name closes the form without adding anything.
			if (Main.requireActiveAccount(entry.id) && nick.length() != 0) {
				if (MainController.instance.rosterController.findContact(new Contact(entry.id, nick)) != null) {
					ScreenManager.showError(alreadyExistsText);
					return;
				}
				Main.session.addBuddy(entry.id, nameField.getText(), groupField.getSelectedItem().toString());
			}
			Widget.screenManager.popScreen(this);
		} else if (command == cancelCommand) Widget.screenManager.popScreen(this);
	}
}
