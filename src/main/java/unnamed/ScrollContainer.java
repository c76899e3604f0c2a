package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Container for scrolling */
public class ScrollContainer extends Panel implements Focusable {
    Vector          children  = new Vector();
    protected int   contentHeight;
    protected int   listWidth;
    private    int  scrollY   = 0;
    private    int  pending   = 0;
    private Component2 selectedItem;
    private LayoutManager layout;
    private ScrollBar     scrollBar = new ScrollBar(this);
    private int           clipX;
    private int           clipY;
    private int           clipW;
    private int           clipH;
    private int           clipBottom;
    private int           pressY;
    private boolean       wrapAround;
    
    public ScrollContainer(Panel parent, LayoutManager layoutManager) {
        super(parent);
        this.layout = layoutManager;
        layoutManager.setOwner(this);
    }
    
    protected void sizeChanged(int width, int height) {
        synchronized (Component2.lock) {
            layout.layoutItems(width, height);
            layoutItems();
            updateScrollBar();
            laidOut = true;
        }
    }
    
    protected void layoutContent(int i, int i1) {
        synchronized (Component2.lock) {
            super.layoutContent(i, i1);
            if (laidOut) {
                layout.placeItems(i + insetX, i1 + insetY + scrollY);
                updateScrollBar();
            }
        }
    }
    
    protected void layoutItems() {
    }
    
    protected void onVisibility(boolean v) {
        super.onVisibility(v);
        for (int i = 0; i < children.size(); i++)
            ((Component2)children.elementAt(i)).onVisibility(v);
    }
    
    protected void onFocus(boolean f) {
        super.onFocus(f);
        if (selectedItem != null)
            selectedItem.onFocus(f);
    }
    
    protected final void update() {
        synchronized (Component2.lock) {
            layout.refresh();
            layout.placeItems(posX + insetX, posY + insetY + scrollY);
            if (clampScroll()) {
                layout.placeItems(posX + insetX, posY + insetY + scrollY);
            }
            updateScrollBar();
        }
    }
    
    private boolean clampScroll() {
        if (selectedItem == null) {
            return false;
        }
        if ((selectedItem.posY < posY + insetY) && (selectedItem.posY + selectedItem.height > posY + height - insetY)) {
            return false;
        }
        boolean update = false;
        if (selectedItem.posY + selectedItem.height > posY + height - insetY) {
            if (selectedItem.height > height) {
                scrollY -= selectedItem.posY - (posY + insetY);
            } else {
                scrollY -= (selectedItem.posY + selectedItem.height) - posY - height + insetY;
            }
            update = true;
        } else if (selectedItem.posY < posY + insetY) {
            if (selectedItem.height > height) {
                scrollY += posY + height - (selectedItem.posY + selectedItem.height) - insetY - insetY;
            } else {
                scrollY += posY - selectedItem.posY + insetY;
            }
            update = true;
        }
        if (scrollY + contentHeight < height) {
            scrollY = height - contentHeight;
            update = true;
        }
        if (scrollY > 0) {
            scrollY = 0;
            update = true;
        }
        scrollBar.setLength(scrollY);
        return update;
    }
    
    private int selectedIndex() {
        return children.indexOf(selectedItem);
    }
    
    protected final void release() {
        if (selectedItem != null) {
            selectedItem.release();
        }
        super.release();
    }
    
    private void setSelected(Component2 component2) {
        if (selectedItem != null && focused) {
            selectedItem.onFocus(false);
        }
        selectedItem = component2;
        if (component2 != null && focused) {
            selectedItem.onFocus(true);
        }
    }
    
    private void updateScrollBar() {
        if (contentHeight != 0) {
            scrollBar.setBounds(posX + listWidth, posY, height, height, contentHeight, scrollY);
        }
    }
    
    public final void scrollBy(int i) {
        if (ScreenManager.pointerTarget != this) {
            return;
        }
        synchronized (Component2.lock) {
            scrollY += i;
            if (scrollY + contentHeight < height) {
                scrollY = height - contentHeight;
            }
            if (scrollY > 0) {
                scrollY = 0;
            }
            scrollBar.setLength(scrollY);
            layout.placeItems(posX + insetX, posY + insetY + scrollY);
        }
        requestRepaint();
    }
    
    protected void paint(Graphics graphics, boolean mustInvalidate) {
        if (!laidOut) {
            return;
        }
        Component2.screenManager.paintCommands(graphics, false);
        graphics.setClip(posX, posY, width, height);
        paintContent(graphics);
        if (drawBackground) {
            scrollBar.paint(graphics);
        }
        if (focused && selectedItem != null && selectedItem.selectable && !(selectedItem instanceof Panel)) {
            ScreenManager.drawFrame(graphics, selectedItem.posX,
                    selectedItem.posY, selectedItem.width,
                    selectedItem.height);
        }
        graphics.clipRect(posX + insetX, posY, listWidth, height);
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        clipBottom = clipY + clipH;
        for (int i = 0; i < children.size(); i++) {
            Component2 item = (Component2) children.elementAt(i);
            int bottom = item.posY + item.height;
            if (bottom > clipY && item.posY < clipBottom) {
                graphics.setClip(clipX, clipY, clipW, clipH);
                item.paint(graphics, true);
            }
            if (item.posY > clipBottom) {
                break;
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    protected final void paintUpTo(Graphics graphics, Component2 component2) {
        if (!shown) {
            return;
        }
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        graphics.clipRect(posX + insetX, posY + insetY, listWidth - 2 * insetX, height - 2 * insetY);
        for (int i = 0; i < children.size(); i++) {
            Component2 item = (Component2) children.elementAt(i);
            if (component2 == item) {
                component2.paint(graphics, false);
                return;
            }
            if (item instanceof Panel) {
                ((Panel) item).paintUpTo(graphics, component2);
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    protected final boolean handleKey(int key) {
        if (!focused) {
            return false;
        }
        if (selectedItem != null && selectedItem.handleKey(key)) {
            return true;
        }
        if (keyListener != null && keyListener.onKey(key)) {
            return true;
        }
        switch (key) {
            case -39:
            case -2:                                      // Down.
                if (selectedItem == null) return false;
                if (selectedItem.posY + selectedItem.height <= posY + height - insetY) {
                    Component2 selObj = null;
                    int    start  = selectedIndex();
                    int    selIdx = start;
                    do {
                        selIdx++;
                        if (selIdx >= children.size()) {
                            if (!wrapAround)
                                return false;
                            selIdx = 0;
                        }
                    } while (start != selIdx && !(selObj = (Component2) children.elementAt(selIdx)).selectable && selObj.posY + selObj.height <= posY + height - insetY);
                    if (start == selIdx)
                        return false;
                    setSelected(selObj);
                    if (clampScroll())
                        layout.placeItems(posX + insetX, posY + insetY + scrollY);
                } else {
                    scrollY -= 20;
                    if (scrollY + contentHeight < height) {
                        scrollY = height - contentHeight;
                    }
                    scrollBar.setLength(scrollY);
                    layout.placeItems(posX + insetX, posY + insetY + scrollY);
                }
                requestRepaint();
                return true;
            case -38:
            case -1:                                      // Up.
                if (selectedItem == null) return false;
                if (selectedItem.posY >= posY + insetY) {
                    Component2 selObj = null;
                    int    start  = selectedIndex();
                    int    selIdx = start;
                    do {
                        selIdx--;
                        if (selIdx < 0) {
                            if (!wrapAround)
                                return false;
                            selIdx = children.size() - 1;
                        }
                    } while (start != selIdx && !(selObj = (Component2) children.elementAt(selIdx)).selectable && selObj.posY >= posY + insetY);
                    if (start == selIdx)
                        return false;
                    setSelected(selObj);
                    if (clampScroll())
                        layout.placeItems(posX + insetX, posY + insetY + scrollY);
                } else {
                    scrollY += 20;
                    if (scrollY > 0) {
                        scrollY = 0;
                    }
                    scrollBar.setLength(scrollY);
                    layout.placeItems(posX + insetX, posY + insetY + scrollY);
                }
                requestRepaint();
                return true;
        }
        return false;
    }
    
    protected final boolean forwardKey(int key) {
        if (!focused) {
            return false;
        }
        if (selectedItem != null && selectedItem.forwardKey(key)) {
            return true;
        }
        return false;
    }
    
    protected final boolean handleKeyAction(int key) {
        if (!focused) {
            return false;
        }
        if (selectedItem != null) {
            if (selectedItem.handleKeyAction(key)) {
                return true;
            }
        }
        if (keyListener != null && keyListener.onKeyAction(this, key)) {
            return true;
        }
        if (key != -39 && key != -38 && key != -1 && key != -2) {
            return false;
        }
        return handleKey(key);
    }
    private Component2 childAt(int x, int y) {
        int i = 0;
        Component2 child = null;
        while (i < children.size()) {
            if ((child = (Component2)children.elementAt(i)).posX < x && child.posX + child.width > x && child.posY < y && child.posY + child.height > y) break;
            child = null;
            i++;
        }
        return child;
    }
    protected final boolean handlePress(int x, int y) {
        Component2 item = null;
        pressY = y;
        if (selectedItem != null) {
            if (selectedItem.posX < x && selectedItem.posX + selectedItem.width > x && selectedItem.posY < y && selectedItem.posY + selectedItem.height > y) {
                return selectedItem.handlePress(x, y);
            }
        }
        if ((item = childAt(x, y)) == null) {
            return false;
        }
        if (item instanceof Focusable) {
            setSelected(item);
            if (clampScroll()) {
                layout.placeItems(posX + insetX, posY + insetY + scrollY);
            }
            item.handlePress(x, y);
            clock.notifyPressed();
            return true;
        }
        return false;
    }
    protected final boolean handlePointer(int x, int y) {
        if (ScreenManager.pointerTarget == this) {
            scrollBar.fling(y);
        } else {
            if (selectedItem != null
                    && selectedItem.posX < x
                    && selectedItem.posX + selectedItem.width > x
                    && selectedItem.posY < y
                    && selectedItem.posY + selectedItem.height > y) {
                return selectedItem.handlePointer(x, y);
            }
            Component2 selectedChild;
            if ((selectedChild = childAt(x, y)) != null && selectedChild.selectable) {
                setSelected(selectedChild);
                if (clampScroll())
                    layout.placeItems(posX + insetX, posY + insetY + scrollY);
                requestRepaint();
                return true;
            }
        }
        return false;
    }
    
    protected final boolean handleDragStart(int x, int y) {
        if (ScreenManager.pointerTarget == this) {
            scrollBar.dragTo(y);
            return true;
        }
        if (selectedItem != null
                && selectedItem.posX < x
                && selectedItem.posX + selectedItem.width > x
                && selectedItem.posY < y
                && selectedItem.posY + selectedItem.height > y
                && selectedItem.handleDragStart(x, y)) {
            return true;
        }
        if (contentHeight > height) {
            if (y - pressY > ScreenManager.padding || y - pressY < -ScreenManager.padding) {
                ScreenManager.pointerTarget = this;
                scrollBar.startDrag(y);
                return true;
            }
        }
        return false;
    }
    
    public final void setPosition(int i, int i1) {
        synchronized (Component2.lock) {
            if (-1 == anchorX && i1 == anchorY) {
                return;
            }
            anchorX = -1;
            anchorY = i1;
            if (laidOut) {
                layout.layoutItems(width, height);
                layout.placeItems(-1 + insetX, anchorY + insetY + scrollY);
                updateScrollBar();
            }
        }
        if (laidOut) {
            clock.notifyMoved();
            requestRepaint();
        }
    }
    
    public final void scrollToEnd() {
        synchronized (Component2.lock) {
            scrollY = height - contentHeight;
            if (scrollY + contentHeight < height) {
                scrollY = height - contentHeight;
            }
            if (scrollY > 0) {
                scrollY = 0;
            }
            layout.placeItems(posX + insetX, posY + insetY + scrollY);
            updateScrollBar();
        }
        requestRepaint();
    }
    
    public final Vector getChildren() {
        return children;
    }
    
    public final void addChild(Component2 component) {
        synchronized (Component2.lock) {
            children.addElement(component);
            if (laidOut) {
                component.sizeChanged(listWidth - 2 * insetX, height - 2 * insetY);
                if (shown) {
                    component.onVisibility(true);
                }
                layout.refresh();
                layout.placeItems(posX + insetX, posY + insetY + scrollY);
            }
            if (children.size() == 1 || selectedItem == null
                    || (!selectedItem.selectable 
                    && component.posY + component.height < posY + height)) {
                setSelected(component);
                if (clampScroll()) {
                    layout.placeItems(posX + insetX, posY + insetY + scrollY);
                }
            }
            if (laidOut) {
                updateScrollBar();
            }
        }
        requestRepaint();
    }
    
    public final void removeChild(Component2 component) {
        int index;
        if ((index = children.indexOf(component)) != -1) removeChildAt(index);
    }
    
    public final void removeChildAt(int index) {
        synchronized (Component2.lock) {
            Component2 component;
            int size = children.size();
            component = (Component2) children.elementAt(index);
            int selIdx = selectedIndex();
            component.onFocus(false);
            component.onVisibility(false);
            children.removeElementAt(index);
            layout.refresh();
            if ((size = children.size()) != 0) {
                if (laidOut) {
                    layout.placeItems(posX + insetX, posY + insetY + scrollY);
                }
                size = children.size();
                if (index < selIdx || selIdx == size) {
                    while (--selIdx >= 0) {
                        if (((Component2) children.elementAt(selIdx)).selectable)
                            break;
                    }
                }
                if (selIdx >= 0 && ((Component2) children.elementAt(selIdx)).selectable) {
                    setSelected((Component2) children.elementAt(selIdx));
                    if (laidOut && clampScroll()) {
                        layout.placeItems(posX + insetX, posY + insetY + scrollY);
                    }
                } else {
                    setSelected(null);
                }
            } else {
                setSelected(null);
            }
            updateScrollBar();
            if (selectedItem == null) {
                Component2.refreshAll();
            }
        }
        requestRepaint();
    }
    
    public final boolean isActive() {
        return focused;
    }
    
    public final void select(Component2 component) {
        setSelected(component);
        if (clampScroll()) {
            layout.placeItems(posX + insetX, posY + insetY + scrollY);
        }
        if (focused) {
            requestRepaint();
        }
    }
    
    public final int childCount() {
        return children.size();
    }
    
    public final void enableWrap(boolean b) {
        wrapAround = true;
    }
}
