/*
 * Screen with a buddy-id field and an account picker that lists only accounts that are signed in
 * and have flag 32, used to open a chat on the chosen account. show clears the field and rebuilds
 * the picker, then either reports the feature as unsupported when no account qualifies, or focuses
 * the field and pushes the screen. onCommand maps the picker index back into Main.accounts by
 * repeating the same filter, so both tests must stay identical.
 */
package unnamed;

import shm.mobile.shmessenger.Main;

public final class OpenChatScreen
extends ScrollContainer
implements MenuCommandListener {
    private InputItem buddyIdField;
    private OptionPicker accountChoice;
    private final MenuItem openCommand;
    private final MenuItem cancelCommand;

    public OpenChatScreen(Panel parent) {
        super(parent, new VerticalLayout());
        this.openCommand = new MenuItem(this, Strings.get("newIMCmdOpen"));
        this.cancelCommand = new MenuItem(this, Strings.get("shGUICmdCancel"));
        this.setTitle(Strings.get("newIMTitle"));
        this.buddyIdField = new InputItem(this, Strings.get("addBuddyId"));
        this.accountChoice = new OptionPicker(this, Strings.get("addBuddyAccount"));
        this.addChild(this.buddyIdField);
        this.addChild(this.accountChoice);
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
            Account account = (Account)Main.accounts.elementAt(n);
            if (account.signedIn && Main.hasFlag(account.id, 32)) {
                // Each entry is the network name, looked up with the account id shifted right by
                // 4, followed by the user id in parentheses.
                this.accountChoice.addItem(new StringBuffer(String.valueOf(NetworkConstants.networkNames[account.id >> 4])).append(" (").append(account.userId).append(")").toString());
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
    public final void onCommand(MenuItem command) {
        if (command == this.openCommand) {
            Account selectedNetwork = null;
            int selectedIndex = this.accountChoice.getSelectedIndex();
            int chosen = 0;
            // Map the picker index to the account list, skipping the entries show() left out
            for (int i = 0; i <= selectedIndex; ++i) {
                if (!(selectedNetwork = (Account)Main.accounts.elementAt(chosen++)).signedIn || !Main.hasFlag(selectedNetwork.id, 32)) {
                    // Undoing the increment keeps skipped accounts from counting; with A
                    // (qualifies), B (not) and C (qualifies) and index 1, the loop ends on C.
                    --i;
                }
            }
            String buddy = this.buddyIdField.getText();
            // The chat opens only when requireActiveAccount allows it and the id is non-empty; the
            // screen closes either way.
            if (Main.requireActiveAccount(selectedNetwork.id) && buddy.length() != 0) {
                Main.instance.openChat(selectedNetwork.id, this.buddyIdField.getText());
            }
            Widget.screenManager.popScreen(this);
        } else if (command == this.cancelCommand) {
            Widget.screenManager.popScreen(this);
        }
    }
}
