/*
 * A form for sending one message to several roster groups. The message input and a fixed heading
 * sit at child indexes 0 and 1. setGroups appends one check item for each group whose account has
 * flag 32, and it records that account in groupIds at the same offset. On Send, each checked item
 * from index 2 onward sends the text to groupIds[i - 2], and both commands then pop the form.
 */
package unnamed;

import java.util.Vector;

import shm.mobile.shmessenger.Main;

public final class GroupMessageForm extends ScrollContainer implements MenuCommandListener {

	private final MenuItem sendCommand = new MenuItem(this, Strings.get("imCmdSend"));
	private final MenuItem cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));

	private InputItem messageField;
	private RichTextView groupList;
	private int[] groupIds;

	public GroupMessageForm(Panel parent) {
		super(parent, new VerticalLayout());
		setTitle(Strings.get("grpMsgTitle"));
		messageField = new InputItem(this, Strings.get("grpMsgMessage"), true, true);
		groupList = new RichTextView(this);
		groupList.setText(Strings.get("grpMsgGroups"));
		groupList.setSelectable(false);
		addChild(messageField);
		addChild(groupList);
		addCommand(sendCommand);
		addCommand(cancelCommand);
		setDefaultCommand(cancelCommand);
		setCommandListener(this);
	}

	public final void setGroups(Vector groups) {
		// Removes the check items left by an earlier call while keeping the input and the heading.
		for (int i = (childCount() - 1); i > 1; i--) {
			removeChildAt(i);
		}
		int j = 0;
		// The array is sized for every group, but only the first j slots are filled, one for each
		// check item added.
		groupIds = new int[groups.size()];
		RosterGroup e;
		for (int i = 0; i < groups.size(); i++) {
			e = ((ServiceListItem) groups.elementAt(i)).entry;
			if (Main.hasFlag(e.account, 32)) {
				addChild(new CheckItem(this, e.name));
				groupIds[j++] = e.account;
			}
		}
		// When no group qualifies, an info message is shown instead of the form.
		if (j == 0) {
			ScreenManager.showInfo(MainController.featureNotSupportedText);
		} else {
			screenManager.pushScreen(this);
		}
	}

	public final void onCommand(MenuItem command) {
		if (command.equals(sendCommand)) {
			// Empty text sends nothing, yet the form still closes.
			if (!messageField.getText().equals("")) {
				Vector v = getChildren();
				CheckItem item;
				for (int i = 2; i < v.size(); i++) {
					if ((item = (CheckItem) v.elementAt(i)).isChecked()) {
						Main.session.sendGroupMessage(
								groupIds[i - 2],
								messageField.getText(), item.getText());
					}
				}
			}
			screenManager.popScreen(this);
		} else if (command.equals(cancelCommand)) {
			screenManager.popScreen(this);
		}
	}
}
