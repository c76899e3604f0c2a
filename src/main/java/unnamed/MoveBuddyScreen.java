package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

/**
 * Screen for moving a contact to another group of its account.
 */
public final class MoveBuddyScreen extends ScrollContainer implements MenuCommandListener {
	private final static String titleText = Strings.get("moveBuddyTitle");
	private final static String groupLabel = Strings.get("addBuddyGroup");
	private final static String okCommandText = Strings.get("shGUICmdOK");
	private final static String cancelCommandText = Strings.get("shGUICmdCancel");
	private final MenuItem
	okCommand = new MenuItem(this, okCommandText),
				 cancelCommand = new MenuItem(this, cancelCommandText);
	private OptionPicker groupField;
	private Contact contact;
	private String fromGroup;

	/**
	 * Only OK goes into the menu; cancel is set as the default command.
	 */
	public MoveBuddyScreen(Panel parent) {
		super(parent, new VerticalLayout());
		setTitle(titleText);

		groupField = new OptionPicker(this, groupLabel);
		addChild(groupField);
		addCommand(okCommand);
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	/**
	 * Fills the group picker with the groups of the contact's account.
	 *
	 * @param groups The group items of the buddy list
	 * @param from Name of the contact's current group
	 * @param buddy Contact to move
	 */
	public final void moveBuddy(Vector groups, String from, Contact buddy) {
		// Keeps the contact and its current group for the OK command.
		ServiceListItem item;
		contact = buddy;
		fromGroup = from;
		groupField.clearItems();
		// Only groups of the contact's own account are offered. Every element of groups must be a
		// ServiceListItem.
		for (int i = 0; i < groups.size(); i++) if ((item = (ServiceListItem) groups.elementAt(i)).entry.account == buddy.account) groupField.addItem(item.entry.name);
		select(groupField);
	}

	public final void onCommand(MenuItem command) {
		if (command == okCommand) {
			// The server is told first, then the local roster is updated, then the list is shown
			// again.
			String toGroup = (String) groupField.getSelectedItem();
			Main.session.moveContact(contact.account, contact.jid, fromGroup, toGroup);
			MainController.instance.rosterController.renameBuddyInGroup(contact, fromGroup, toGroup);
			MainController.instance.showContactList();
		} else if (command == cancelCommand) MainController.instance.showContactList();
	}
}
