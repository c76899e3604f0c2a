package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import shm.mobile.shmessenger.Main;

/**
 * Main contact buddy list screen. Displays groups of contacts with their
 * counts, supports menu commands for managing contacts, groups, starting
 * IM sessions, and managing the ignore list.
 */
public final class BuddyListScreen extends GroupedList implements ContactListener, NetworkConstants, ItemListener, MenuCommandListener, InputHandler {
    private MainController controller;

    /**
     * Prompt texts are looked up once, when the screen is built.
     */
    private final String avatarCaptureTitle = Strings.get("listSetAvatarCaptureTitle");
    private final String removeConfirmText = Strings.get("listRemoveConfirmMsg");
    private final String ignoreConfirmText = Strings.get("listIgnoreConfirmMsg");
    private final String renameBuddyTitle = Strings.get("listRenameBuddyTitle");
    private final String renameGroupTitle = Strings.get("listRenameGroupTitle");

    private final MenuItem showHideCommand = new MenuItem(this, Strings.get("listCmdShowHide"));
    private final MenuItem searchCommand = new MenuItem(this, Strings.get("searchContactsTitle"));
    private final MenuItem buddyCommand = new MenuItem(this, Strings.get("listCmdBuddy"));
    private final MenuItem setStatusCommand = new MenuItem(this, Strings.get("listCmdSetStatus"));
    private final MenuItem setAvatarCommand = new MenuItem(this, Strings.get("listCmdGrpSetAvatar"));
    private final MenuItem setAvatarFileCommand = new MenuItem(this, Strings.get("listCmdSetAvatarFile"));
    private final MenuItem setAvatarCaptureCommand = new MenuItem(this, Strings.get("listCmdSetAvatarCapture"));
    private final MenuItem addBuddyCommand = new MenuItem(this, Strings.get("listCmdAddBuddy"));
    private final MenuItem removeBuddyCommand = new MenuItem(this, Strings.get("listCmdRemoveBuddy"));
    private final MenuItem renameBuddyCommand = new MenuItem(this, Strings.get("listCmdRenameBuddy"));
    private final MenuItem ignoreBuddyCommand = new MenuItem(this, Strings.get("listCmdIgnoreBuddy"));
    private final MenuItem moveBuddyCommand = new MenuItem(this, Strings.get("listCmdMoveBuddy"));
    private final MenuItem imCommand = new MenuItem(this, Strings.get("listCmdIM"));
    private final MenuItem groupMsgCommand = new MenuItem(this, Strings.get("listCmdGroupMsg"));
    private final MenuItem openConvCommand = new MenuItem(this, Strings.get("listCmdOpenConv"));
    private final MenuItem transfersCommand = new MenuItem(this, Strings.get("listCmdTransfers"));
    private final MenuItem servicesCommand = new MenuItem(this, Strings.get("listCmdServices"));
    private final MenuItem groupCommand = new MenuItem(this, Strings.get("listCmdGrpGroup"));
    private final MenuItem groupCreateCommand = new MenuItem(this, Strings.get("listCmdGroupCreate"));
    private final MenuItem groupDeleteCommand = new MenuItem(this, Strings.get("listCmdGroupDelete"));
    private final MenuItem groupRenameCommand = new MenuItem(this, Strings.get("listCmdGroupRename"));
    private final MenuItem ignoreListCommand = new MenuItem(this, Strings.get("listCmdGrpIgnoreList"));
    private final MenuItem startConferenceCommand = new MenuItem(this, Strings.get("listCmdStartConference"));

    /**
     * Contacts with status 1 stay hidden while this is false; the show/hide command toggles it.
     */
    private boolean showOffline = false;
    private boolean dirty2 = false;
    /**
     * Account of the focused contact, or -1 while a group header is focused; onItemFocused
     * compares against it to skip re-reading account flags.
     */
    private int selectedAccount = -1;

    /**
     * Constructs the buddy list screen with all commands and menu structure.
     * Initializes sub-menus for buddies, IM, groups and avatar uploads.
     * Sets up item listener, command listener, and input handler.
     *
     * @param controller Controller for MIDlet-level operations
     * @param screenContainer Panel for content display
     */
    public BuddyListScreen(MainController controller, Panel screenContainer) {
        super(screenContainer);
        this.controller = controller;

        // Initially disabled commands (require contact/group selection)
        ignoreBuddyCommand.setEnabled(false);
        // These stay disabled until focus lands on an item whose account flags allow them.
        renameBuddyCommand.setEnabled(false);
        removeBuddyCommand.setEnabled(false);
        moveBuddyCommand.setEnabled(false);
        groupDeleteCommand.setEnabled(false);
        groupRenameCommand.setEnabled(false);
        // The ignore-list and conference menus are enabled only once setContactCommands adds an
        // account entry.
        ignoreListCommand.setEnabled(false);
        startConferenceCommand.setEnabled(false);
        transfersCommand.setEnabled(false);

        // Nested submenus build the main menu tree
        buddyCommand.addChild(addBuddyCommand);
        buddyCommand.addChild(renameBuddyCommand);
        buddyCommand.addChild(moveBuddyCommand);
        buddyCommand.addChild(removeBuddyCommand);
        buddyCommand.addChild(ignoreBuddyCommand);

        imCommand.addChild(groupMsgCommand);
        imCommand.addChild(openConvCommand);
        imCommand.addChild(startConferenceCommand);

        groupCommand.addChild(groupCreateCommand);
        groupCommand.addChild(groupRenameCommand);
        groupCommand.addChild(groupDeleteCommand);

        // Avatar uploads available only if platform supports the feature
        if (Main.fileConnectionAvailable) {
            // The avatar menu is added below only if at least one of these children exists,
            // matching the combined check on the top-level entry.
            setAvatarCommand.addChild(setAvatarFileCommand);
        }
        if (Main.snapshotSupported) {
            setAvatarCommand.addChild(setAvatarCaptureCommand);
        }

        // Top-level menu commands
        addCommand(showHideCommand);
        addCommand(setStatusCommand);
        addCommand(searchCommand);
        if (Main.snapshotSupported || Main.fileConnectionAvailable) {
            addCommand(setAvatarCommand);
        }
        addCommand(buddyCommand);
        addCommand(groupCommand);
        addCommand(imCommand);
        if (Main.fileConnectionAvailable) {
            addCommand(transfersCommand);
        }
        addCommand(ignoreListCommand);
        addCommand(servicesCommand);
        // Settings and exit are static items shared from MainController.
        addCommand(MainController.settingsButton);
        addCommand(MainController.exitButton);

        setCommandListener(this);
        setListener(this);
        setInputHandler(this);
        setTitle(Strings.get("listTitle"));
    }

    /**
     * Finds the list item of the given contact.
     *
     * @param contact Contact to search for
     * @return The IconItem if found, null otherwise
     */
    public final IconItem findContact(Contact contact) {
        for (int i = 0; i < rows.size(); i++) {
            Object obj;
            IconItem iconItem;
            // Matches with sameAs rather than identity, and returns only the first row found; the
            // same contact can sit in several groups.
            if ((obj = rows.elementAt(i)) instanceof IconItem
                    && (iconItem = (IconItem) obj).contact.sameAs(contact)) {
                return iconItem;
            }
        }
        return null;
    }

    /**
     * Adds a contact to a group at the alphabetically sorted position.
     * Updates the group's contact count and optionally refreshes the captions.
     *
     * @param contact Contact to add
     * @param groupId Index of the destination group
     * @param visible True to refresh the group captions after adding
     */
    public final void addContact(Contact contact, int groupId, boolean visible) {
        ListItem newItem = new IconItem(contact);
        int groupIndex = groupId;
        ListItem item = newItem;
        GroupedList list = this;
        int count;
        // An empty group, or a name sorting at or after the last item (ignoring case), is
        // appended; otherwise the item goes before the first item that sorts after it. For
        // "alice", "carol" plus "Bob": "bob" sorts before "carol", so it lands at index 1. Equal
        // names go after existing ones.
        if ((count = getGroupItemCount(groupIndex)) != 0
                && item.toString().toLowerCase().compareTo(
                list.getItem(groupIndex, count - 1).toString().toLowerCase()) < 0) {
            // Insert alphabetically before the first item that sorts after it
            for (int i = 0; i < count; i++) {
                if (item.toString().toLowerCase().compareTo(
                        list.getItem(groupIndex, i).toString().toLowerCase()) < 0) {
                    list.insertItem(groupIndex, i, item);
                    break;
                }
            }
        } else {
            list.insertItem(groupIndex, count, item);
        }
        // onlineCount counts only contacts whose status is not 1; status 1 contacts add nothing
        // even when shown.
        if (contact.status == 1 && !showOffline) {
            // Hide contacts with status 1 unless all contacts are shown
            hideItem(newItem);
        } else if (contact.status != 1) {
            ((ServiceListItem) this.groups.elementAt(groupId)).entry.onlineCount++;
        }
        // When false, captions keep the old count until updateGroupCaptions runs.
        if (visible) {
            updateGroupCaptions();
        }
    }

    /**
     * Removes a contact from all groups by iterating through the entire list.
     *
     * @param contact Contact to remove
     * @param visible not used
     */
    public final void removeItem(Contact contact, boolean visible) {
        // A null contact leaves the list unchanged.
        if (contact == null) {
            return;
        }
        // Scans every group, so each row holding the contact is removed and its group's count
        // adjusted.
        for (int i = 0; i < this.rows.size(); i++) {
            Object obj;
            if ((obj = this.rows.elementAt(i)) instanceof IconItem) {
                IconItem iconItem = (IconItem) obj;
                ListRow component = iconItem;
                if (iconItem.contact.sameAs(contact)) {
                    // Remove the item via the base class
                    removeItem(component, false);
                    // The decrement mirrors the increment in addContact, which skipped status 1.
                    if (contact.status != 1) {
                        ((ServiceListItem) this.groups.elementAt(component.groupIndex)).entry.onlineCount--;
                    }
                }
            }
        }
        updateGroupCaptions();
    }

    /**
     * Removes a contact from the specified group by scanning sequentially.
     * Similar to removeItem but restricted to the named group.
     *
     * @param buddy Contact to remove
     * @param groupName Name of the group to remove from
     */
    private void removeBuddyFromGroup(Contact buddy, String groupName) {
        // A null contact leaves the list unchanged.
        if (buddy == null) {
            return;
        }
        String currentGroupName = null;
        for (int i = 0; i < this.rows.size(); i++) {
            Object obj;
            // Rows hold each group header followed by its contacts, so the last header seen names
            // the group of the current row.
            if ((obj = this.rows.elementAt(i)) instanceof ServiceListItem) {
                // Track which group we are in as we scan
                currentGroupName = ((ServiceListItem) obj).entry.name;
            } else if (groupName.equals(currentGroupName) && (obj instanceof IconItem)) {
                IconItem iconItem = (IconItem) obj;
                ListRow component = iconItem;
                if (iconItem.contact.sameAs(buddy)) {
                    removeItem(component, false);
                    if (buddy.status != 1) {
                        ((ServiceListItem) this.groups.elementAt(component.groupIndex)).entry.onlineCount--;
                    }
                }
            }
        }
        // If the contact no longer exists in any group, remove it from Main's contacts
        if (findContact(buddy) == null) {
            // Runs after the rows are removed, so the findContact check above sees the updated
            // list.
            Main.instance.removeContact(buddy);
        }
        updateGroupCaptions();
    }

    /**
     * Moves a contact from one group to another by removing and re-adding it.
     *
     * @param contact Contact to move
     * @param oldGroupName Current group name
     * @param newGroupName New group name
     */
    public final void renameBuddyInGroup(Contact contact, String oldGroupName, String newGroupName) {
        // Same header-tracking scan as removeBuddyFromGroup, limited to the old group.
        String currentGroupName = null;
        for (int i = 0; i < this.rows.size(); i++) {
            Object obj;
            if ((obj = this.rows.elementAt(i)) instanceof ServiceListItem) {
                currentGroupName = ((ServiceListItem) obj).entry.name;
            } else if (oldGroupName.equals(currentGroupName) && (obj instanceof IconItem)) {
                IconItem iconItem = (IconItem) obj;
                ListRow component = iconItem;
                if (iconItem.contact.sameAs(contact)) {
                    removeItem(component, false);
                    if (contact.status != 1) {
                        ((ServiceListItem) this.groups.elementAt(component.groupIndex)).entry.onlineCount--;
                    }
                }
            }
        }
        // Add again under the new group name
        addContact(contact, findGroup(contact.account, newGroupName), true);
    }

    /**
     * Deletes all groups belonging to the given protocol code by scanning in
     * reverse order (to avoid index shifting during deletion).
     *
     * @param protocol Protocol code to match against groups' entry.protocol
     */
    public final void removeAccountGroups(int protocol) {
        // Walk backwards so earlier indices remain stable while deleting
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the indices still to be visited valid as groups are removed.
            ServiceListItem group;
            // The protocol argument is compared against each group's account.
            if ((group = (ServiceListItem) this.groups.elementAt(i)).entry.account == protocol) {
                removeGroup(group);
            }
        }
        updateGroupCaptions();
    }

    /**
     * Updates a contact's visibility after a status change and adjusts the
     * group counters.
     *
     * @param contact Contact to update
     * @param status The contact's previous status code
     */
    public final void updateItemStatus(Contact contact, int status) {
        // The status argument is the previous status. Counts change only when a contact moves into
        // or out of status 1; for example, from 1 to 3 adds one to its group.
        boolean statusChanged = false;
        if (contact == null) {
            return;
        }
        for (int i = 0; i < this.rows.size(); i++) {
            Object obj;
            if ((obj = this.rows.elementAt(i)) instanceof IconItem) {
                IconItem iconItem = (IconItem) obj;
                ListRow component = iconItem;
                if (iconItem.contact.sameAs(contact)) {
                    // Group count tracks contacts whose status is not 1
                    if (contact.status != 1 && status == 1) {
                        ((ServiceListItem) this.groups.elementAt(component.groupIndex)).entry.onlineCount++;
                        statusChanged = true;
                    } else if (contact.status == 1 && status != 1) {
                        ((ServiceListItem) this.groups.elementAt(component.groupIndex)).entry.onlineCount--;
                        statusChanged = true;
                    }

                    // Hide contacts with status 1 unless all contacts are shown
                    if (contact.status == 1 && !showOffline) {
                        hideItem(component);
                    } else {
                        showItem(component);
                    }
                }
            }
        }
        // Captions are rebuilt only when a count changed, but a repaint always happens because
        // visibility may have changed.
        if (statusChanged) {
            updateGroupCaptions();
        }
        requestRepaint();
    }

    /**
     * Handles item focus changes and enables or disables the context menu
     * commands based on the protocol flags of the focused item.
     *
     * @param component The component that received focus
     * @param isGroup True if the component is a group header; false for a contact
     */
    public final void onItemFocused(ListRow component, boolean isGroup) {
        // Resetting selectedAccount to -1 forces the contact commands to be re-evaluated when
        // focus next reaches a contact.
        if (isGroup) {
            // Disable contact commands when a group gets focus
            if (this.selectedAccount != -1) {
                ignoreBuddyCommand.setEnabled(false);
                renameBuddyCommand.setEnabled(false);
                removeBuddyCommand.setEnabled(false);
                moveBuddyCommand.setEnabled(false);
                this.selectedAccount = -1;
            }
            // Enable group-level commands based on capabilities
            ServiceListItem selectedGroup = (ServiceListItem) component;
            // Deletion requires the group's itemCount to be exactly 1 and account flag 8192;
            // rename needs flag 16384.
            groupDeleteCommand.setEnabled(
                    selectedGroup.itemCount == 1
                            && Main.hasFlag(selectedGroup.entry.account, 8192));
            groupRenameCommand.setEnabled(
                    Main.hasFlag(selectedGroup.entry.account, 16384));
        } else {
            IconItem selectedItem = (IconItem) component;
            // Group commands are disabled only when focus moves from a group to a contact.
            if (this.selectedAccount == -1) {
                groupDeleteCommand.setEnabled(false);
                groupRenameCommand.setEnabled(false);
            }
            // Enable item-level commands only if capabilities match
            if (this.selectedAccount != selectedItem.contact.account) {
                this.selectedAccount = selectedItem.contact.account;
                // Flags gate the commands: 65536 ignore, 131072 rename, 1024 remove, 2048 move.
                ignoreBuddyCommand.setEnabled(Main.hasFlag(this.selectedAccount, 65536));
                renameBuddyCommand.setEnabled(Main.hasFlag(this.selectedAccount, 131072));
                removeBuddyCommand.setEnabled(Main.hasFlag(this.selectedAccount, 1024));
                moveBuddyCommand.setEnabled(Main.hasFlag(this.selectedAccount, 2048));
            }
        }
    }

    /**
     * Opens the selected buddy's item in the controller.
     *
     * @param component Selected list item containing the contact
     */
    public final void onItemActivated(ListRow component) {
        Contact contact = ((IconItem) component).contact;
        // getOrCreateContactItem lets repeated activation of the same contact reuse its item.
        this.controller.getOrCreateContactItem(contact).open();
    }

    /**
     * No-op handler for contact events.
     *
     * @param contact Contact for which an event occurred
     */
    public final void contactChosen(Contact contact) {
    }

    /**
     * Adds entries for the given account to the ignore-list and conference
     * submenus, as its flags allow.
     *
     * @param buddy Account to add entries for
     */
    public final void setContactCommands(Account buddy) {
        // Flag 65536 adds an ignore-list entry and flag 262144 a conference entry. Each call adds
        // a new SubItem, which clearContactCommands later finds by reference.
        if (Main.hasFlag(buddy.id, 65536)) {
            SubItem subItem = new SubItem(this, buddy, this.ignoreListCommand);
            this.ignoreListCommand.addChild(subItem);
            this.ignoreListCommand.setEnabled(true);
        }
        if (Main.hasFlag(buddy.id, 262144)) {
            SubItem subItem = new SubItem(this, buddy, this.startConferenceCommand);
            this.startConferenceCommand.addChild(subItem);
            this.startConferenceCommand.setEnabled(true);
        }
    }

    /**
     * Removes the given account's entries from the ignore-list and conference
     * submenus, disabling a submenu when no children remain.
     *
     * @param entry Account whose entries are removed
     */
    public final void clearContactCommands(Account entry) {
        Vector entries;
        // Missing children are treated as an empty list so the disable check below still runs.
        if ((entries = this.ignoreListCommand.getChildren()) == null) {
            entries = new Vector();
        }
        for (int i = 0; i < entries.size(); i++) {
            SubItem item;
            // Compares by reference and removes only the first entry for this account.
            if ((item = (SubItem) entries.elementAt(i)).source == entry) {
                this.ignoreListCommand.removeChild(item);
                break;
            }
        }
        if (entries.size() == 0) {
            this.ignoreListCommand.setEnabled(false);
        }
        // Without conference children there is nothing to remove, and the conference command is
        // left as is.
        if ((entries = this.startConferenceCommand.getChildren()) == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            SubItem item;
            if ((item = (SubItem) entries.elementAt(i)).source == entry) {
                this.startConferenceCommand.removeChild(item);
                break;
            }
        }
        if (entries.size() == 0) {
            this.startConferenceCommand.setEnabled(false);
        }
    }

    /**
     * Finds the index of a group by protocol and name.
     *
     * @param code Protocol code
     * @param label Group label
     * @return Group index, or -1 if not found
     */
    public final int findGroup(int code, String label) {
        for (int i = 0; i < this.groups.size(); i++) {
            ServiceListItem group;
            // Both the account and the exact, case-sensitive name must match; -1 is returned when
            // none does.
            if ((group = (ServiceListItem) this.groups.elementAt(i)).entry.account == code
                    && group.entry.name.equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a new contact group with the given protocol and name.
     *
     * @param code Protocol code
     * @param label Group label
     * @return Index of the newly added group
     */
    public final int addGroup(int code, String label) {
        RosterGroup entry;
        (entry = new RosterGroup(code, label)).account = code;
        ServiceListItem groupItem = new ServiceListItem(entry);
        addGroup(groupItem);
        // The index is assigned by the base class addGroup.
        return groupItem.groupIndex;
    }

    /**
     * Finds the index of a group by protocol and name, adding the group
     * first when it does not exist yet.
     *
     * @param code Protocol code
     * @param label Group label
     * @return Index of the found or newly added group
     */
    public final int findOrAddGroup(int code, String label) {
        int groupIndex;
        // -1 is findGroup's not-found result.
        if ((groupIndex = findGroup(code, label)) == -1) {
            groupIndex = addGroup(code, label);
        }
        return groupIndex;
    }

    /**
     * Re-applies the visibility of all contacts and refreshes the group captions.
     */
    public final void applyVisibility() {
        for (int i = 0; i < this.rows.size(); i++) {
            Object obj;
            if ((obj = this.rows.elementAt(i)) instanceof IconItem) {
                IconItem iconItem;
                if ((iconItem = (IconItem) obj).contact.status == 1 && !showOffline) {
                    hideItem(iconItem);
                } else {
                    showItem(iconItem);
                }
            }
        }
        updateGroupCaptions();
        requestRepaint();
    }

    /**
     * Updates each group's caption with its contact count (and the total
     * when all contacts are shown), then repaints.
     */
    final void updateGroupCaptions() {
        // Caption example: "Friends (3)" while status 1 contacts are hidden, and "Friends (3/5)"
        // when all are shown, where 5 is every item in the group.
        for (int i = 0; i < this.groups.size(); i++) {
            ServiceListItem group;
            (group = (ServiceListItem) this.groups.elementAt(i)).caption = new StringBuffer(String.valueOf(group.entry.name))
                    .append(" (").append(group.entry.onlineCount)
                    .append(this.showOffline ? new StringBuffer("/").append(getGroupItemCount(i)).toString() : "")
                    .append(")").toString();
        }
        requestRepaint();
    }

    /**
     * Handles item commands based on the command activated.
     * Supports buddy management, group operations, messaging, and settings.
     *
     * @param command MenuItem that was invoked
     */
    public final void onCommand(MenuItem command) {
        if (command.equals(this.setStatusCommand)) {
            // Presence status management
            this.controller.showStatusScreen();
            return;
        }
        if (command.equals(this.showHideCommand)) {
            // Toggle visibility of hidden contacts
            this.showOffline = !this.showOffline;
            applyVisibility();
            return;
        }
        if (command.equals(this.addBuddyCommand)) {
            // Add new buddy
            this.controller.showAddBuddy(this.groups, "", -1);
            return;
        }
        if (command.equals(this.groupMsgCommand)) {
            // Send message to group
            this.controller.showGroupMessage(this.groups);
            return;
        }
        if (command.equals(this.removeBuddyCommand)) {
            // Remove buddy from current group
            IconItem selectedContact = (IconItem) getSelectedItem();
            String groupName = ((ServiceListItem) this.groups.elementAt(selectedContact.groupIndex)).entry.name;
            int confirmation;
            // A choice of 0 confirms. The server is told first, then the row is removed locally
            // and the search screen is updated.
            if ((confirmation = ScreenManager.askChoice(
                    Strings.format(this.removeConfirmText, new String[]{selectedContact.toString()}))) == 0) {
                Main.session.removeBuddy(selectedContact.contact.account, selectedContact.contact.jid, groupName);
                removeBuddyFromGroup(selectedContact.contact, groupName);
                this.controller.searchScreen.onContactRemoved(selectedContact.contact);
                return;
            }
        } else if (command.equals(this.ignoreBuddyCommand)) {
            // Ignore buddy (remove and add to ignore list)
            IconItem selectedContact = (IconItem) getSelectedItem();
            // The group name is read before removal, while the selected row still exists.
            String groupName = ((ServiceListItem) this.groups.elementAt(selectedContact.groupIndex)).entry.name;
            int confirmation;
            if ((confirmation = ScreenManager.askChoice(
                    Strings.format(this.ignoreConfirmText, new String[]{selectedContact.contact.name}))) == 0) {
                Main.session.removeBuddy(selectedContact.contact.account, selectedContact.contact.jid, groupName);
                removeBuddyFromGroup(selectedContact.contact, groupName);
                this.controller.searchScreen.onContactRemoved(selectedContact.contact);
                // The ignore entry is added only after the contact has been removed everywhere
                // else.
                Main.instance.addIgnoredById(selectedContact.contact.account, selectedContact.contact.jid);
                return;
            }
        } else {
            String newName;
            if (command.equals(this.renameBuddyCommand)) {
                // Rename buddy
                IconItem selectedContact = (IconItem) getSelectedItem();
                // Null or empty input cancels. The local name is changed only after the session
                // request is sent.
                if ((newName = new InputDialog().prompt(
                        this.renameBuddyTitle, selectedContact.contact.name)) != null
                        && newName.length() > 0) {
                    Main.session.renameBuddy(selectedContact.contact.account, selectedContact.contact.jid, newName);
                    selectedContact.contact.name = newName;
                    requestRepaint();
                    return;
                }
            } else {
                if (command.equals(this.openConvCommand)) {
                    // Open a conversation by contact id
                    this.controller.showOpenChat();
                    return;
                }
                if (command.equals(this.servicesCommand)) {
                    // Show service management
                    this.controller.showConnectScreen();
                    return;
                }
                if (command.equals(this.transfersCommand)) {
                    // Show file transfers
                    this.controller.showTransfers();
                    return;
                }
                if (command.equals(this.setAvatarFileCommand)) {
                    // Open file picker for avatar
                    new AvatarFileChooser(this, Widget.screenManager).show();
                    return;
                }
                if (command.equals(this.setAvatarCaptureCommand)) {
                    // Capture camera photo for avatar
                    new CameraCapture(this.avatarCaptureTitle).start(new AvatarSnapshotSender(this));
                    return;
                }
                if (command.equals(this.groupCreateCommand)) {
                    this.controller.showCreateGroup();
                    return;
                }
                if (command.equals(this.groupDeleteCommand)) {
                    // Delete current group
                    ServiceListItem selectedGroup = (ServiceListItem) getSelectedItem();
                    // The group is removed locally before the server request is made.
                    super.removeGroup(selectedGroup);
                    Main.session.deleteGroup(selectedGroup.entry.account, selectedGroup.entry.name);
                    return;
                }
                if (command.equals(this.groupRenameCommand)) {
                    // Rename current group
                    ServiceListItem selectedGroup = (ServiceListItem) getSelectedItem();
                    if ((newName = new InputDialog().prompt(
                            this.renameGroupTitle, selectedGroup.entry.name)) != null
                            && newName.length() > 0) {
                        // The server receives the old name, so the local entry is renamed only
                        // afterwards.
                        Main.session.renameGroup(selectedGroup.entry.account, selectedGroup.entry.name, newName);
                        selectedGroup.entry.name = newName;
                        updateGroupCaptions();
                        requestRepaint();
                        return;
                    }
                } else {
                    if (command.equals(this.moveBuddyCommand)) {
                        // Move buddy to different group
                        this.controller.moveBuddyScreen.moveBuddy(
                            this.groups,
                            ((ServiceListItem) getSelectedGroup()).entry.name,
                            ((IconItem) getSelectedItem()).contact);
                        this.controller.showMoveBuddy();
                        return;
                    }
                    if (command.equals(this.searchCommand)) {
                        // Search contacts
                        this.controller.showSearch();
                        return;
                    }
                    // Submenu entries are told apart by their parent item reference.
                    if (command instanceof SubItem) {
                        SubItem subItem = (SubItem) command;
                        if (subItem.parentItem == this.ignoreListCommand) {
                            // Show the account's ignore list
                            this.controller.showIgnoreList(subItem.source);
                            return;
                        }
                        if (subItem.parentItem == this.startConferenceCommand) {
                            // Start a conference on the account
                            Main.instance.createConference(subItem.source);
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles key input on the buddy list screen.
     * Digit 0 and letters open the contact search.
     *
     * @param keyCode Terminal key code
     * @return true if key was handled, false otherwise
     */
    public final boolean handleKey(int keyCode) {
        // Keys are handled only while connected. Codes 65 to 122 span ASCII 'A' through 'z',
        // including the few symbols in between.
        if (Main.isConnected()) {
            if (keyCode == Canvas.KEY_NUM0) {
                this.controller.showSearch();
                return true;
            }
            if (keyCode >= 65 && keyCode <= 122) {
                this.controller.showSearch();
                // The key is passed on after the search screen is shown, so the typed character
                // starts the search.
                this.controller.searchScreen.handleKey(keyCode);
                return true;
            }
        }
        return false;
    }

    /**
     * No custom events are handled on this screen.
     *
     * @param event Event object
     * @param code Event code
     * @return false (no events handled)
     */
    public final boolean handleEvent(Object event, int code) {
        return false;
    }

    /**
     * Returns the list of group items.
     *
     * @return the group items
     */
    public final Vector getGroups() {
        return this.groups;
    }

    /**
     * Enables or disables the transfers menu item.
     *
     * @param enabled true to enable transfers menu, false to disable
     */
    final void setTransfersEnabled(boolean enabled) {
        this.transfersCommand.setEnabled(enabled);
    }

    /**
     * Enables or disables the main menu items that require an active connection.
     *
     * @param enabled true to enable main menu items
     */
    private void setMenuEnabled(boolean enabled) {
        this.showHideCommand.setEnabled(enabled);
        this.buddyCommand.setEnabled(enabled);
        this.setStatusCommand.setEnabled(enabled);
        this.setAvatarCommand.setEnabled(enabled);
        this.imCommand.setEnabled(enabled);
        this.groupCommand.setEnabled(enabled);
        this.searchCommand.setEnabled(enabled);
    }

    /**
     * Disables connection-dependent menu items, empties the ignore-list and
     * conference submenus, and clears the list.
     */
    final void resetList() {
        // Menu entries are disabled and submenu children emptied before the rows are cleared.
        setMenuEnabled(false);
        Vector ignoreItems;
        if ((ignoreItems = this.ignoreListCommand.getChildren()) != null) {
            ignoreItems.removeAllElements();
            this.ignoreListCommand.setEnabled(false);
        }
        Vector conferenceItems;
        if ((conferenceItems = this.startConferenceCommand.getChildren()) != null) {
            conferenceItems.removeAllElements();
            this.startConferenceCommand.setEnabled(false);
        }
        clearAll();
    }

    /**
     * Enables connection-dependent menu items.
     */
    final void enableMenu() {
        setMenuEnabled(true);
    }
}
