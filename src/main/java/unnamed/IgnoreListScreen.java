package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * Screen for managing an ignore list.
 * Shows the list of blocked contacts with "Add" and "Remove" commands.
 */
public final class IgnoreListScreen extends ListContainer implements MenuCommandListener {
    private Widget previousDisplay;
    private Account account;
    /**
     * Shared prompt texts are loaded once, in the static initializer.
     */
    private static final String ignoreRemoveText;
    private static final String ignoreAddText;
    private final MenuItem backCommand;
    private final MenuItem addBuddyCommand;
    private final MenuItem removeCommand;

    /**
     * Creates commands for this screen.
     *
     * @param screenManager Screen manager for navigation
     */
    public IgnoreListScreen(ScreenManager screenManager) {
        super(screenManager);
        backCommand = new MenuItem(this, Strings.get("shGUICmdBack"));
        addBuddyCommand = new MenuItem(this, Strings.get("listCmdAddBuddy"));
        removeCommand = new MenuItem(this, Strings.get("srvCmdRemove"));
        setTitle(Strings.get("listCmdGrpIgnoreList"));
        setDefaultCommand(backCommand);
        addCommand(addBuddyCommand);
        addCommand(removeCommand);
        setCommandListener(this);
    }

    /**
     * Handles commands: Back navigates away, Remove removes the selected contact,
     * and Add opens an input dialog to add a new contact to the ignore list.
     *
     * @param command the command that was triggered
     */
    public final void onCommand(MenuItem command) {
        if (command.equals(backCommand)) {
            // Back -- return to previous screen
            Widget.screenManager.showScreen(previousDisplay);
            return;
        }
        if (command == removeCommand) {
            // Confirm removal of the selected contact; 0 means confirmed
            int result;
            if ((result = ScreenManager.askChoice(
                    Strings.format(ignoreRemoveText,
                            new String[]{getSelectedItem().toString()}))) == 0) {
                // The label is used as the ignored id, so it is read before the row is removed.
                Main.removeIgnored(this.account, getSelectedItem().toString());
                removeItem(getSelectedItem(), true);
                // Disable remove command if list is now empty
                if (getItemCount() == 0) {
                    removeCommand.setEnabled(false);
                    // The menu is rebuilt so the changed enabled state shows.
                    Widget.rebuildMenu();
                    return;
                }
            }
        } else {
            // Add a new contact to the ignore list
            String input;
            // The row is appended only when addIgnored accepts the non-empty input.
            if (command == addBuddyCommand
                    && (input = new InputDialog().prompt(ignoreAddText, "")) != null
                    && input.length() > 0
                    && Main.instance.addIgnored(this.account, input)) {
                appendItem(new ListItem(input, null));
                // The remove command is re-enabled only on the transition from empty to one item.
                if (getItemCount() == 1) {
                    removeCommand.setEnabled(true);
                    Widget.rebuildMenu();
                }
            }
        }
    }

    /**
     * Displays the ignore list of the given entry.
     * Saves the current screen as previous, populates items from the entry's
     * children, and shows this screen.
     *
     * @param account Entry whose ignored contacts should be listed
     */
    public final void show(Account account) {
        this.account = account;
        // Captured before this screen is shown, so Back does not return to this screen itself.
        previousDisplay = Widget.screenManager.getCurrentScreen();
        // Rows from a previously shown account are cleared before refilling.
        clearItems();
        int size;
        if ((size = account.ignoreList.size()) > 0) {
            // Populate list with each contact's label
            for (int i = 0; i < size; i++) {
                appendItem(new ListItem((String) account.ignoreList.elementAt(i), null));
            }
            removeCommand.setEnabled(true);
        } else {
            removeCommand.setEnabled(false);
        }
        Widget.screenManager.showScreen(this);
    }

    static {
        ignoreRemoveText = Strings.get("ignoreListMsgRemove");
        ignoreAddText = Strings.get("ignoreListMsgAdd");
    }
}
