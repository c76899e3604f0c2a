/*
 * Lets the user pick a presence status and a custom message and sends them through the session.
 * The combo has five entries, and the custom-text field is shown only while one of the first three
 * is selected. onIndex adds or removes the field as the selection changes. The set command sends
 * the status, saves the custom text to settings and returns to the contact list.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class StatusScreen extends ScrollContainer implements
		IntListener, MenuCommandListener {
	private final MenuItem setCommand = new MenuItem(this, Strings.get("settingsSet")),
			cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
	private OptionPicker statusCombo;
	private InputItem customField;

	public StatusScreen(ScreenManager screenManager) {
		super(screenManager, new VerticalLayout());

		setTitle(Strings.get("statusTitle"));

		setCommandListener(this);
		addCommand(setCommand);
		setDefaultCommand(cancelCommand);

		this.statusCombo = new OptionPicker(this, Strings.get("statusComboCaption"));
		this.statusCombo.addItem(Strings.get("statusAvailable"));
		this.statusCombo.addItem(Strings.get("statusBusy"));
		this.statusCombo.addItem(Strings.get("statusAway"));
		this.statusCombo.addItem(Strings.get("statusInvisible"));
		this.statusCombo.addItem("shMessenger Mobile");
		this.statusCombo.setListener(this);

		this.customField = new InputItem(this, Strings.get("statusCustomCaption"), true, false);
		String customStatus = (String) Main.settings.get("customStatus");
		if (customStatus != null)
			this.customField.setText(customStatus);

		this.addChild(this.statusCombo);
		// Shows the field according to the combo's initial selection.
		if (this.statusCombo.getSelectedIndex() < 3) {
			addChild(this.customField);
		}
	}

	public final void onCommand(MenuItem command) {
		if (command.equals(this.cancelCommand)) {
			MainController.instance.showContactList();
		} else if (command.equals(this.setCommand)) {
			if (Main.session != null) {
				// The fifth entry sends status 0 with a fixed message instead of the custom text.
				if (this.statusCombo.getSelectedIndex() == 4) {
					Main.session.sendStatus(0, "I'm on shMessenger Mobile http://www.chat-app.example/");
				} else {
					// map the combo position to the protocol status code
					int status;
					// Example: entry 1 sends 2 and entry 3 sends 1. For entry 3 the field is
					// hidden, but its current text is still sent.
					switch (this.statusCombo.getSelectedIndex()) {
					case 0:
						status = 0;
						break;
					case 1:
						status = 2;
						break;
					case 2:
						status = 3;
						break;
					case 3:
						status = 1;
						break;
					default:
						status = -1;
						break;
					}
					Main.session.sendStatus(status,
							this.customField.getText());
				}
			}
			// The text is saved even when there is no session to send it to.
			Main.settings.put("customStatus", this.customField.getText());
			MainController.instance.showContactList();
		}
	}

	public final void onIndex(int index) {
		if (index < 3) {
			if (this.customField.isAdded()) ;
			else
				this.addChild(this.customField);
		} else if (this.customField.isAdded()) {
			this.removeChild(this.customField);
		}
	}
}
