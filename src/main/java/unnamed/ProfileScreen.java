package unnamed;

import shm.mobile.shmessenger.Main;

public final class ProfileScreen
extends ScrollContainer
implements MenuCommandListener {
    private InputItem buddyIdField;
    private OptionPicker accountChoice;
    private final MenuItem openCommand;
    private final MenuItem cancelCommand;

    public ProfileScreen(Panel p_Parent) {
        super(p_Parent, new VerticalLayout());
        this.openCommand = new MenuItem(this, Strings.get("newIMCmdOpen"));
        this.cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
        this.setTitle(Strings.get("newIMTitle"));
        this.buddyIdField = new InputItem(this, Strings.get("addBuddyId"));
        this.accountChoice = new OptionPicker(this, Strings.get("addBuddyAccount"));
        this.addChild((Widget)this.buddyIdField);
        this.addChild((Widget)this.accountChoice);
        this.addCommand(this.openCommand);
        this.addCommand(this.cancelCommand);
        this.setDefaultCommand(this.cancelCommand);
        this.setCommandListener(this);
    }

    public final void show() {
        this.buddyIdField.replaceText("");
        this.accountChoice.clearItems();
        int n = 0;
        while (n < Main.accounts.size()) {
            ContactEntry c_Contact = (ContactEntry)Main.accounts.elementAt(n);
            if (c_Contact.changed && Main.hasFlag(c_Contact.kind, 32)) {
                this.accountChoice.addItem(new StringBuffer(String.valueOf(NetworkConstants.networkNames[c_Contact.kind >> 4])).append(" (").append(c_Contact.nickname).append(")").toString());
            }
            ++n;
        }
        if (this.accountChoice.getItemCount() == 0) {
            ScreenManager.showInfo(MainController.featureNotSupportedText);
        } else {
            this.select(this.buddyIdField);
            Widget.screenManager.pushScreen(this);
        }
    }

    @Override
    public final void onCommand(MenuItem c_MenuItem) {
        if (c_MenuItem == this.openCommand) {
            ContactEntry selectedNetwork = null;
            int selectedIndex = this.accountChoice.getSelectedIndex();
            int chosen = 0;
            // Map the picker index to the account list, skipping the entries show() left out
            for (int n2 = 0; n2 <= selectedIndex; ++n2) {
                if (!(selectedNetwork = (ContactEntry)Main.accounts.elementAt(chosen++)).changed || !Main.hasFlag(selectedNetwork.kind, 32)) {
                    --n2;
                }
            }
            String buddy = this.buddyIdField.getText();
            if (Main.requireActiveAccount(selectedNetwork.kind) && buddy.length() != 0) {
                Main.instance.openChat(selectedNetwork.kind, this.buddyIdField.getText());
            }
            Widget.screenManager.popScreen((Widget)this);
        } else if (c_MenuItem == this.cancelCommand) {
            Widget.screenManager.popScreen((Widget)this);
        }
    }
}
