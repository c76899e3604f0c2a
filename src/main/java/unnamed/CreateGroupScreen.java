/*
 * Form for creating a group under one of the signed-in accounts. show lists only the accounts that
 * are signed in and pass Main.hasFlag(id, 4096). It opens the form only if at least one account
 * qualifies, and otherwise shows an info message.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class CreateGroupScreen extends ScrollContainer implements
		MenuCommandListener {
	private final static String TITLE_KEY = Strings
			.get("createGroupTitle"), NAME_KEY = Strings
			.get("createGroupName"), ACCOUNT_KEY = Strings
			.get("addBuddyAccount"), CREATE_KEY = Strings
			.get("createGroupCmdCreate"), CANCEL_KEY = Strings
			.get("shGUICmdCancel");
	private final MenuItem createCommand = new MenuItem(this, CREATE_KEY);
	private final MenuItem cancelCommand = new MenuItem(this, CANCEL_KEY);

	private OptionPicker accountField;
	private InputItem nameField;

	public CreateGroupScreen(Panel panel) {
		super(panel, new VerticalLayout());
		setTitle(TITLE_KEY);
		accountField = new OptionPicker(this, ACCOUNT_KEY);
		nameField = new InputItem(this, NAME_KEY);
		addChild(accountField);
		addChild(nameField);
		addCommand(createCommand);
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void show() {
		accountField.clearItems();
		for (int i = 0; i < Main.accounts.size(); i++) {
			Account account = (Account) Main.accounts.elementAt(i);
			if (account.signedIn && Main.hasFlag(account.id, 4096))
				accountField.addItem(account);
		}
		if (accountField.getItemCount() == 0) {
			ScreenManager.showInfo(MainController.featureNotSupportedText);
		} else {
			Widget.screenManager.pushScreen(this);
		}
	}

	public final void onCommand(MenuItem command) {
		// The picker is not empty here, because show pushes the screen only after adding at least
		// one account.
		Account ce = (Account) accountField.getSelectedItem();
		String name = nameField.getText();
		// For account ids whose value shifted right by 4 equals 1 (ids 16 to 31), spaces in the
		// name become underscores.
		if (ce.id >> 4 == 1)
			name = name.replace(' ', '_');
		if (command.equals(createCommand)) {
			// An empty name closes the form without creating anything. Otherwise the group is
			// added locally and the captions are refreshed before the request goes to the server.
			if (name.length() > 0) {
				MainController.instance.rosterController.addGroup(ce.id, name);
				MainController.instance.rosterController.updateGroupCaptions();
				Main.session.createGroup(ce.id, name);
			}
			Widget.screenManager.popScreen(this);
		} else if (command.equals(cancelCommand)) {
			Widget.screenManager.popScreen(this);
		}
	}
}
