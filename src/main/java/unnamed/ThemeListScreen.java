package unnamed;

import shm.mobile.shmessenger.Main;

/**
 * Theme list screen. Selecting an entry starts a theme download;
 * a Back command returns to the previous screen.
 */
public final class ThemeListScreen extends ListContainer implements IndexCallback, MenuCommandListener {
    /**
     * Set by show(); the Back command returns to it.
     */
    private Widget previousDisplay;
    private final MenuItem backCommand;
    private static final String themesDownloadingText;

    /**
     * Creates the back command and registers the listeners.
     *
     * @param screenManager Screen manager for navigation
     */
    public ThemeListScreen(ScreenManager screenManager) {
        super(screenManager);
        backCommand = new MenuItem(this, Strings.get("shGUICmdBack"));
        setTitle(Strings.get("settingsTitle"));
        setSelectionListener(this);
        setDefaultCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Handles commands. Only Back is processed here; selection is handled
     * via onSelected.
     *
     * @param command the command that was triggered
     */
    public final void onCommand(MenuItem command) {
        // Only the Back command is handled; selection arrives through onSelected.
        if (command.equals(backCommand)) {
            // Navigate back to the previous screen
            Widget.screenManager.showScreen(previousDisplay);
        }
    }

    /**
     * Shows this screen and remembers the previous screen.
     */
    public final void show() {
        // Must be read before showScreen, or the current screen would already be this one.
        previousDisplay = Widget.screenManager.getCurrentScreen();
        Widget.screenManager.showScreen(this);
    }

    /**
     * Called when an entry is selected. Displays the downloading message,
     * then passes the entry's label to Main.
     *
     * @param index index of the selected entry
     */
    public final void onSelected(int index) {
        // Every entry must be a LabeledItem; its key, not the index, names the theme.
        LabeledItem selected = (LabeledItem) getSelectedItem();
        // The message is shown before the request is made.
        ScreenManager.showMessage(themesDownloadingText);
        Main.requestTheme(selected.getKey());
    }

    static {
        // Looked up once when the class loads.
        themesDownloadingText = Strings.get("themesDownloading");
    }
}
