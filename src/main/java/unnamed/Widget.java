/*
 * Abstract base for UI widgets that holds position, size, padding, focus and visibility flags, an
 * owning Panel, a list of commands with an optional default, and one command listener. Subclasses
 * implement resize and paint; input hooks default to not consuming events, and keyRepeated reuses
 * keyPressed. Commands reach the menu through buildMenu, which appends them to the shared
 * ScreenManager's menuItems and offers the default command as rightCommand when none is set.
 * Adding a command or changing the default while focused rebuilds the menu at once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    /**
     * Shared by all widgets; it must be set before any widget gains focus, repaints while shown,
     * or changes commands while focused.
     */
    protected static ScreenManager screenManager;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected int preferredWidth = -1;
    protected int preferredHeight = -1;
    protected int selectedIndex = -1;
    protected int focusedIndex = -1;
    protected int paddingX = 2;
    protected int padding = 2;
    protected boolean laidOut;
    protected boolean focused;
    protected boolean shown;
    protected boolean selectable = true;
    protected Panel owner;
    protected String title;
    protected InputHandler inputHandler;
    private Vector commands = new Vector();
    protected MenuItem defaultCommand;
    /**
     * Shared monitor, used by setPosition here and by subclasses such as MessageLabel in resize.
     */
    protected static Object lock;
    private Object userData;

    static {
        Widget.lock = new Object();
    }

    private MenuCommandListener listener = null;

    public final void setCommandListener(MenuCommandListener l) {
        this.listener = l;
    }

    final void fireCommand(MenuItem item) {
        if (this.listener != null) {
            this.listener.onCommand(item);
        }
    }

    /**
     * This constructor leaves owner null.
     */
    Widget() {
    }
    
    public Widget(final Panel owner) {
        this.owner = owner;
    }
    
    protected abstract void resize(int width, int height);
    
    protected void setPosition(final int x, final int y) {
        synchronized (Widget.lock) {
            this.left = x;
            this.top = y;
        }
    }

    protected void setFocused(final boolean focused) {
        if (focused) {
            // Only gaining focus rebuilds the menu; losing focus leaves it as it is.
            Widget.screenManager.buildMenu();
        }
        this.focused = focused;
    }

    protected void setVisible(final boolean shown) {
        this.shown = shown;
    }

    protected abstract void paint(final Graphics g,  boolean focused);

    
    public void requestRepaint() {
        // A hidden widget skips repainting; shown is also what isAdded reports.
        if (this.shown) {
            Widget.screenManager.repaintScreen(this);
        }
    }

    protected void buildMenu() {
        int n = 0;
        while (n < this.commands.size()) {
            Widget.screenManager.menuItems.addElement(this.commands.elementAt(n));
            ++n;
        }
        // The default command is taken only while rightCommand is still null, so a right command
        // that is already set is kept.
        if (this.defaultCommand != null && Widget.screenManager.rightCommand == null) {
            Widget.screenManager.rightCommand = this.defaultCommand;
        }
    }

    protected static void rebuildMenu() {
        Widget.screenManager.buildMenu();
    }

    public final void addCommand(MenuItem command) {
        this.commands.addElement(command);
        if (this.focused) {
            Widget.screenManager.buildMenu();
        }
    }

    public final void setDefaultCommand(MenuItem command) {
        this.defaultCommand = command;
        if (this.focused) {
            Widget.screenManager.buildMenu();
        }
    }

    public final MenuItem getDefaultCommand() { return this.defaultCommand; }

    protected boolean keyPressed(int key) { return false; }

    protected boolean keyReleased(int key) { return false; }

    /**
     * By default, a held key acts as repeated presses.
     */
    protected boolean keyRepeated(int key) { return this.keyPressed(key); }

    protected boolean pointerPressed(int x, int y) { return false; }

    protected boolean pointerReleased(int x, int y) { return false; }

    protected boolean pointerDragged(int x, int y) { return false; }

    public void setInputHandler(InputHandler inputHandler) {
        this.inputHandler = inputHandler;
    }

    public int getWidth() {
        return this.width;
    }
    public int getHeight() {
        return this.height;
    }

    public void setTitle(String title) { this.title = title; }

    public final String getTitle() { return this.title; }

    public final void setPaddingX(int paddingX) { this.paddingX = paddingX; }

    public final void setPaddingY(int paddingY) { this.padding = paddingY; }

    public final void setSelectable(boolean selectable) { this.selectable = selectable; }

    public final boolean isAdded() { return this.shown; }

    public final boolean isFocused() { return this.focused; }

    public final Object getUserData() {
        return this.userData;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }
}
