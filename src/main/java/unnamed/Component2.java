package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Component2
{
    protected static ScreenManager ui;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int selectedIndex = -1;
    protected int focusedIndex = -1;
    protected int paddingX = 2;
    protected int paddingY = 2;
    protected boolean laidOut;
    protected boolean focused;
    protected boolean dirty;
    protected boolean traversable = true;
    protected Panel owner;
    protected String label;
    protected InputHandler inputHandler;
    private Vector commands = new Vector();
    protected MenuItem defaultCommand;
    protected static Object lock;
    private Object userData;

    static {
        Component2.lock = new Object();
    }

    private CommandListener2 listener = null;

    public final void setListener(CommandListener2 l) {
        this.listener = l;
    }

    final void fireCommand(MenuItem item) {
        if (this.listener != null) {
            this.listener.onCommand(item);
        }
    }

    Component2() {
    }
    
    public Component2(final Panel owner) {
        this.owner = owner;
    }
    
    protected abstract void setSize(int p0, int p1);
    
    protected void setPosition(final int x, final int y) {
        synchronized (Component2.lock) {
            this.x = x;
            this.y = y;
        }
    }

    protected void setFocused(final boolean focused) {
        if (focused) {
            Component2.ui.clearMenu();
        }
        this.focused = focused;
    }

    protected void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    protected abstract void paint(final Graphics g,  boolean focused);

    
    public void repaint() {
        if (this.dirty) {
            Component2.ui.repaintScreen(this);
        }
    }

    protected void flushCommands() {
        int n = 0;
        while (n < this.commands.size()) {
            Component2.ui.menuItems.addElement(this.commands.elementAt(n));
            ++n;
        }
        if (this.defaultCommand != null && Component2.ui.rightCommand == null) {
            Component2.ui.rightCommand = this.defaultCommand;
        }
    }

    protected static void refreshDisplay() {
        Component2.ui.clearMenu();
    }

    public final void addCommand(MenuItem c_MenuItem) {
        this.commands.addElement(c_MenuItem);
        if (this.focused) {
            Component2.ui.clearMenu();
        }
    }

    public final void setDefaultCommand(MenuItem c_MenuItem) {
        this.defaultCommand = c_MenuItem;
        if (this.focused) {
            Component2.ui.clearMenu();
        }
    }

    public final MenuItem getDefaultCommand() { return this.defaultCommand; }

    protected boolean handleKeyPressed(int key) { return false; }

    protected boolean handleKeyReleased(int key) { return false; }

    protected boolean handleKeyRepeated(int key) { return this.handleKeyPressed(key); }

    protected boolean handlePointerPressed(int x, int y) { return false; }

    protected boolean handlePointerReleased(int x, int y) { return false; }

    protected boolean handlePointerDragged(int x, int y) { return false; }

    public void setInputHandler(InputHandler inputHandler) {
        this.inputHandler = inputHandler;
    }

    public final int getWidth() {
        return this.width;
    }
    public final int getHeight() {
        return this.height;
    }

    public void setLabel(String label) { this.label = label; }

    public final String getLabel() { return this.label; }

    public final void setPaddingX(int paddingX) { this.paddingX = paddingX; }

    public final void setPaddingY(int paddingY) { this.paddingY = paddingY; }

    public final void setTraversable(boolean traversable) { this.traversable = false; }

    public final boolean isDirty() { return this.dirty; }

    public final boolean isFocused() { return this.focused; }

    public final Object getUserData() {
        return this.userData;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }
}
