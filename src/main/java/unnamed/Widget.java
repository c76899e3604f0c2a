package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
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

    Widget() {
    }
    
    public Widget(final Panel owner) {
        this.owner = owner;
    }
    
    protected abstract void resize(int p0, int p1);
    
    protected void setPosition(final int x, final int y) {
        synchronized (Widget.lock) {
            this.left = x;
            this.top = y;
        }
    }

    protected void setFocused(final boolean focused) {
        if (focused) {
            Widget.screenManager.clearMenu();
        }
        this.focused = focused;
    }

    protected void setVisible(final boolean dirty) {
        this.shown = dirty;
    }

    protected abstract void paint(final Graphics g,  boolean focused);

    
    public void requestRepaint() {
        if (this.shown) {
            Widget.screenManager.repaintScreen(this);
        }
    }

    protected void clearMenu() {
        int n = 0;
        while (n < this.commands.size()) {
            Widget.screenManager.menuItems.addElement(this.commands.elementAt(n));
            ++n;
        }
        if (this.defaultCommand != null && Widget.screenManager.rightCommand == null) {
            Widget.screenManager.rightCommand = this.defaultCommand;
        }
    }

    protected static void refreshDisplay() {
        Widget.screenManager.clearMenu();
    }

    public final void addCommand(MenuItem c_MenuItem) {
        this.commands.addElement(c_MenuItem);
        if (this.focused) {
            Widget.screenManager.clearMenu();
        }
    }

    public final void setDefaultCommand(MenuItem c_MenuItem) {
        this.defaultCommand = c_MenuItem;
        if (this.focused) {
            Widget.screenManager.clearMenu();
        }
    }

    public final MenuItem getDefaultCommand() { return this.defaultCommand; }

    protected boolean keyPressed(int key) { return false; }

    protected boolean keyReleased(int key) { return false; }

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

    public void setTitle(String label) { this.title = label; }

    public final String getLabel() { return this.title; }

    public final void setPaddingX(int paddingX) { this.paddingX = paddingX; }

    public final void setPaddingY(int paddingY) { this.padding = paddingY; }

    public final void setSelectable(boolean traversable) { this.selectable = traversable; }

    public final boolean isAdded() { return this.shown; }

    public final boolean isFocused() { return this.focused; }

    public final Object getUserData() {
        return this.userData;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }
}
