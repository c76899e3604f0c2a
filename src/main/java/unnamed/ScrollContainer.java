/*
 * Vertical scrolling list panel whose children are sized and positioned by a LayoutManager. The
 * layout origin is shifted by scrollY, which is never positive, so content moves up as scrollY
 * falls. One selected child gets focus and the first chance at every key and pointer event.
 * Whenever scrollY changes, placeItems is called again and the scroll bar is synced. Layout and
 * selection changes run under Widget.lock, and repaints are requested after the lock is released.
 * A pointer drag past ScreenManager.padding makes this container the pointer target, and further
 * drags then go to the scroll bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Container for scrolling */
public class ScrollContainer extends Panel implements Scrollable {
    /**
     * Vector order is both the navigation order and the paint order.
     */
    Vector          children  = new Vector();
    /**
     * Total content height; with height it sets the lower scroll bound height - contentHeight.
     */
    protected int   contentHeight;
    /**
     * Width of the child column; painting is clipped to it and the scroll bar sits at its right
     * edge.
     */
    protected int   listWidth;
    /**
     * Clamped to the range from min(0, height - contentHeight) up to 0. Example: height 200 with
     * content 500 allows -300..0; content 150 forces 0.
     */
    private    int  scrollY   = 0;
    private    int  pending   = 0;
    /**
     * Child that receives focus and events first; null when nothing is selected.
     */
    private Widget selectedItem;
    private LayoutManager layout;
    private ScrollBar     scrollBar = new ScrollBar(this);
    /**
     * Clip saved by paint and paintUpTo so it can be restored after each child draws.
     */
    private int           clipX;
    private int           clipY;
    private int           clipW;
    private int           clipH;
    private int           clipBottom;
    /**
     * Y of the last pointer press, used to measure drag distance.
     */
    private int           pressY;
    private boolean       wrapAround;
    
    public ScrollContainer(Panel parent, LayoutManager layoutManager) {
        super(parent);
        this.layout = layoutManager;
        layoutManager.setOwner(this);
    }
    
    /**
     * Layout sizes are computed before the subclass hook and the scroll bar update. laidOut is set
     * last, so setPosition only places items after a resize.
     */
    protected void resize(int width, int height) {
        synchronized (Widget.lock) {
            layout.layoutItems(width, height);
            layoutItems();
            updateScrollBar();
            laidOut = true;
        }
    }
    
    protected void setPosition(int x, int y) {
        synchronized (Widget.lock) {
            super.setPosition(x, y);
            if (laidOut) {
                // Adds scrollY to the origin so items are positioned at their current scroll
                // offset.
                layout.placeItems(x + paddingX, y + padding + scrollY);
                updateScrollBar();
            }
        }
    }
    
    protected void layoutItems() {
    }
    
    protected void setVisible(boolean shown) {
        super.setVisible(shown);
        for (int i = 0; i < children.size(); i++)
            ((Widget)children.elementAt(i)).setVisible(shown);
    }
    
    protected void setFocused(boolean focused) {
        super.setFocused(focused);
        if (selectedItem != null)
            selectedItem.setFocused(focused);
    }
    
    /**
     * Items are placed once so scrollToSelected can read fresh positions. If that changes scrollY
     * they are placed again at the new offset.
     */
    protected final void update() {
        synchronized (Widget.lock) {
            layout.refresh();
            layout.placeItems(left + paddingX, top + padding + scrollY);
            if (scrollToSelected()) {
                layout.placeItems(left + paddingX, top + padding + scrollY);
            }
            updateScrollBar();
        }
    }
    
    /**
     * Returns true when scrollY changed, so the caller must call placeItems again. It reads item
     * positions from the last placement, so it must run after one.
     */
    private boolean scrollToSelected() {
        if (selectedItem == null) {
            return false;
        }
        // An item that already overflows both edges is left where it is.
        if ((selectedItem.top < top + padding) && (selectedItem.top + selectedItem.height > top + height - padding)) {
            return false;
        }
        boolean update = false;
        // Item below the viewport: a tall item gets its top aligned to the top padding, any other
        // its bottom to the bottom padding. Example: top 0, height 200, padding 4, item at 180
        // with height 40 moves scrollY by -24, so its bottom lands at 196.
        if (selectedItem.top + selectedItem.height > top + height - padding) {
            if (selectedItem.height > height) {
                scrollY -= selectedItem.top - (top + padding);
            } else {
                scrollY -= (selectedItem.top + selectedItem.height) - top - height + padding;
            }
            update = true;
        } else if (selectedItem.top < top + padding) {
            if (selectedItem.height > height) {
                scrollY += top + height - (selectedItem.top + selectedItem.height) - padding - padding;
            } else {
                scrollY += top - selectedItem.top + padding;
            }
            update = true;
        }
        // Clamp to the allowed range; this can change scrollY even when the item was already
        // visible.
        if (scrollY + contentHeight < height) {
            scrollY = height - contentHeight;
            update = true;
        }
        if (scrollY > 0) {
            scrollY = 0;
            update = true;
        }
        scrollBar.setScrollY(scrollY);
        return update;
    }
    
    private int selectedIndex() {
        // Returns -1 when nothing is selected.
        return children.indexOf(selectedItem);
    }
    
    protected final void buildMenu() {
        if (selectedItem != null) {
            // The selected child adds its menu entries before the container's own.
            selectedItem.buildMenu();
        }
        super.buildMenu();
    }
    
    private void setSelected(Widget child) {
        // Focus moves only while the container itself is focused.
        if (selectedItem != null && focused) {
            selectedItem.setFocused(false);
        }
        selectedItem = child;
        if (child != null && focused) {
            selectedItem.setFocused(true);
        }
    }
    
    private void updateScrollBar() {
        // Skipped while there is no content height.
        if (contentHeight != 0) {
            scrollBar.setBounds(left + listWidth, top, height, height, contentHeight, scrollY);
        }
    }
    
    public final void scrollBy(int amount) {
        // Acts only while this container is the pointer target, which pointerDragged sets once a
        // drag passes the threshold.
        if (ScreenManager.pointerTarget != this) {
            return;
        }
        synchronized (Widget.lock) {
            scrollY += amount;
            if (scrollY + contentHeight < height) {
                scrollY = height - contentHeight;
            }
            if (scrollY > 0) {
                scrollY = 0;
            }
            scrollBar.setScrollY(scrollY);
            layout.placeItems(left + paddingX, top + padding + scrollY);
        }
        requestRepaint();
    }
    
    protected void paint(Graphics graphics, boolean mustInvalidate) {
        if (!laidOut) {
            return;
        }
        // Steps run in order: commands, background, scroll bar, focus frame, then children clipped
        // to the list column.
        Widget.screenManager.paintCommands(graphics, false);
        graphics.setClip(left, top, width, height);
        paintContent(graphics);
        if (drawBackground) {
            scrollBar.paint(graphics);
        }
        // Nested panels get no frame from this container.
        if (focused && selectedItem != null && selectedItem.selectable && !(selectedItem instanceof Panel)) {
            ScreenManager.drawFrame(graphics, selectedItem.left,
                    selectedItem.top, selectedItem.width,
                    selectedItem.height);
        }
        graphics.clipRect(left + paddingX, top, listWidth, height);
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        clipBottom = clipY + clipH;
        for (int i = 0; i < children.size(); i++) {
            Widget item = (Widget) children.elementAt(i);
            int bottom = item.top + item.height;
            // Only children that intersect the clip are painted. The clip is restored before each
            // one because a child may change it.
            if (bottom > clipY && item.top < clipBottom) {
                graphics.setClip(clipX, clipY, clipW, clipH);
                item.paint(graphics, true);
            }
            // Stops at the first child that starts below the visible area, which relies on
            // children being ordered by top.
            if (item.top > clipBottom) {
                break;
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    /**
     * Paints the target itself if it is a direct child, else recurses into nested panels, inside
     * the padded list area. The caller's clip is restored on every exit.
     */
    protected final void paintUpTo(Graphics graphics, Widget target) {
        if (!shown) {
            return;
        }
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
        graphics.clipRect(left + paddingX, top + padding, listWidth - 2 * paddingX, height - 2 * padding);
        for (int i = 0; i < children.size(); i++) {
            Widget item = (Widget) children.elementAt(i);
            if (target == item) {
                target.paint(graphics, false);
                graphics.setClip(clipX, clipY, clipW, clipH);
                return;
            }
            if (item instanceof Panel) {
                ((Panel) item).paintUpTo(graphics, target);
            }
        }
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    protected final boolean keyPressed(int key) {
        if (!focused) {
            return false;
        }
        // Order of handling: selected child, then input handler, then arrow navigation.
        if (selectedItem != null && selectedItem.keyPressed(key)) {
            return true;
        }
        if (inputHandler != null && inputHandler.handleKey(key)) {
            return true;
        }
        switch (key) {
            case -39:
            case -2:                                      // Down.
                if (selectedItem == null) return false;
                // Selection moves only when the selected item's bottom is inside the viewport;
                // otherwise the view scrolls 20 px.
                if (selectedItem.top + selectedItem.height <= top + height - padding) {
                    Widget selObj = null;
                    int    start  = selectedIndex();
                    int    selIdx = start;
                    do {
                        selIdx++;
                        if (selIdx >= children.size()) {
                            if (!wrapAround)
                                return false;
                            selIdx = 0;
                        }
                    } while (start != selIdx && !(selObj = (Widget) children.elementAt(selIdx)).selectable && selObj.top + selObj.height <= top + height - padding);
                    // Back at the start means the search found no other candidate.
                    if (start == selIdx)
                        return false;
                    setSelected(selObj);
                    if (scrollToSelected())
                        layout.placeItems(left + paddingX, top + padding + scrollY);
                } else {
                    // Example: height 200, content 500, scrollY -290 goes to -310 and is clamped
                    // to -300.
                    scrollY -= 20;
                    if (scrollY + contentHeight < height) {
                        scrollY = height - contentHeight;
                    }
                    scrollBar.setScrollY(scrollY);
                    layout.placeItems(left + paddingX, top + padding + scrollY);
                }
                requestRepaint();
                return true;
            case -38:
            case -1:                                      // Up.
                if (selectedItem == null) return false;
                // Mirror of the down case, testing the top edge instead of the bottom.
                if (selectedItem.top >= top + padding) {
                    Widget selObj = null;
                    int    start  = selectedIndex();
                    int    selIdx = start;
                    do {
                        selIdx--;
                        if (selIdx < 0) {
                            if (!wrapAround)
                                return false;
                            selIdx = children.size() - 1;
                        }
                    } while (start != selIdx && !(selObj = (Widget) children.elementAt(selIdx)).selectable && selObj.top >= top + padding);
                    if (start == selIdx)
                        return false;
                    setSelected(selObj);
                    if (scrollToSelected())
                        layout.placeItems(left + paddingX, top + padding + scrollY);
                } else {
                    // Moves content down 20 px, clamped at 0.
                    scrollY += 20;
                    if (scrollY > 0) {
                        scrollY = 0;
                    }
                    scrollBar.setScrollY(scrollY);
                    layout.placeItems(left + paddingX, top + padding + scrollY);
                }
                requestRepaint();
                return true;
        }
        return false;
    }
    
    protected final boolean keyReleased(int key) {
        if (!focused) {
            return false;
        }
        if (selectedItem != null && selectedItem.keyReleased(key)) {
            return true;
        }
        return false;
    }
    
    protected final boolean keyRepeated(int key) {
        if (!focused) {
            return false;
        }
        if (selectedItem != null) {
            if (selectedItem.keyRepeated(key)) {
                return true;
            }
        }
        if (inputHandler != null && inputHandler.handleEvent(this, key)) {
            return true;
        }
        // Repeats of the four arrow keys reuse the press handling; other repeated keys go
        // unhandled.
        if (key != -39 && key != -38 && key != -1 && key != -2) {
            return false;
        }
        return keyPressed(key);
    }
    /**
     * Returns the first child whose bounds strictly contain the point (edges excluded), or null.
     */
    private Widget childAt(int x, int y) {
        int i = 0;
        Widget child = null;
        while (i < children.size()) {
            if ((child = (Widget)children.elementAt(i)).left < x && child.left + child.width > x && child.top < y && child.top + child.height > y) break;
            child = null;
            i++;
        }
        return child;
    }
    protected final boolean pointerPressed(int x, int y) {
        Widget item = null;
        // Saved so pointerDragged can measure how far the pointer has moved.
        pressY = y;
        if (selectedItem != null) {
            if (selectedItem.left < x && selectedItem.left + selectedItem.width > x && selectedItem.top < y && selectedItem.top + selectedItem.height > y) {
                return selectedItem.pointerPressed(x, y);
            }
        }
        if ((item = childAt(x, y)) == null) {
            return false;
        }
        // Only Scrollable children are selected on press; other children are selected on release.
        if (item instanceof Scrollable) {
            setSelected(item);
            if (scrollToSelected()) {
                layout.placeItems(left + paddingX, top + padding + scrollY);
            }
            item.pointerPressed(x, y);
            owner.requestRepaint();
            return true;
        }
        return false;
    }
    protected final boolean pointerReleased(int x, int y) {
        if (ScreenManager.pointerTarget == this) {
            // Ends a drag started in pointerDragged by handing the release position to the scroll
            // bar.
            scrollBar.fling(y);
        } else {
            if (selectedItem != null
                    && selectedItem.left < x
                    && selectedItem.left + selectedItem.width > x
                    && selectedItem.top < y
                    && selectedItem.top + selectedItem.height > y) {
                return selectedItem.pointerReleased(x, y);
            }
            Widget selectedChild;
            if ((selectedChild = childAt(x, y)) != null && selectedChild.selectable) {
                setSelected(selectedChild);
                if (scrollToSelected())
                    layout.placeItems(left + paddingX, top + padding + scrollY);
                requestRepaint();
                return true;
            }
        }
        return false;
    }
    
    protected final boolean pointerDragged(int x, int y) {
        if (ScreenManager.pointerTarget == this) {
            scrollBar.dragTo(y);
            return true;
        }
        if (selectedItem != null
                && selectedItem.left < x
                && selectedItem.left + selectedItem.width > x
                && selectedItem.top < y
                && selectedItem.top + selectedItem.height > y
                && selectedItem.pointerDragged(x, y)) {
            return true;
        }
        // Example: padding 10, press at 100, drag to 115 moves 15 px, which passes the threshold
        // and starts a scroll-bar drag.
        if (contentHeight > height) {
            if (y - pressY > ScreenManager.padding || y - pressY < -ScreenManager.padding) {
                ScreenManager.pointerTarget = this;
                scrollBar.startDrag(y);
                return true;
            }
        }
        return false;
    }
    
    public final void setSize(int newWidth, int newHeight) {
        synchronized (Widget.lock) {
            // Equal preferred sizes return early. A relayout uses the current width and height,
            // not the new preferred values.
            if (newWidth == preferredWidth && newHeight == preferredHeight) {
                return;
            }
            preferredWidth = newWidth;
            preferredHeight = newHeight;
            if (laidOut) {
                layout.layoutItems(width, height);
                layout.placeItems(left + paddingX, top + padding + scrollY);
                updateScrollBar();
            }
        }
        if (laidOut) {
            owner.update();
            requestRepaint();
        }
    }
    
    public final void scrollToEnd() {
        synchronized (Widget.lock) {
            // Jumps to the lower bound; content shorter than the viewport is clamped back to 0.
            // Example: height 200, content 150 gives 50, then 0.
            scrollY = height - contentHeight;
            if (scrollY + contentHeight < height) {
                scrollY = height - contentHeight;
            }
            if (scrollY > 0) {
                scrollY = 0;
            }
            layout.placeItems(left + paddingX, top + padding + scrollY);
            updateScrollBar();
        }
        requestRepaint();
    }
    
    public final Vector getChildren() {
        // Returns the live vector, not a copy.
        return children;
    }
    
    public final void addChild(Widget component) {
        synchronized (Widget.lock) {
            children.addElement(component);
            if (laidOut) {
                // A child added after layout is sized to the padded list area and shown if the
                // container is shown.
                component.resize(listWidth - 2 * paddingX, height - 2 * padding);
                if (shown) {
                    component.setVisible(true);
                }
                layout.refresh();
                layout.placeItems(left + paddingX, top + padding + scrollY);
            }
            // The new child is selected when it is the only child, when nothing is selected, or
            // when the current selection is not selectable and the new child ends above the
            // bottom. It does not have to be selectable itself.
            if (children.size() == 1 || selectedItem == null
                    || (!selectedItem.selectable 
                    && component.top + component.height < top + height)) {
                setSelected(component);
                if (scrollToSelected()) {
                    layout.placeItems(left + paddingX, top + padding + scrollY);
                }
            }
            if (laidOut) {
                updateScrollBar();
            }
        }
        requestRepaint();
    }
    
    public final void removeChild(Widget component) {
        int index;
        if ((index = children.indexOf(component)) != -1) removeChildAt(index);
    }
    
    public final void removeChildAt(int index) {
        synchronized (Widget.lock) {
            Widget component;
            int size = children.size();
            component = (Widget) children.elementAt(index);
            // Index is read before removal so the selection can be adjusted afterwards.
            int selIdx = selectedIndex();
            component.setFocused(false);
            component.setVisible(false);
            children.removeElementAt(index);
            layout.refresh();
            if ((size = children.size()) != 0) {
                if (laidOut) {
                    layout.placeItems(left + paddingX, top + padding + scrollY);
                }
                size = children.size();
                // If an earlier child was removed, the decrement lands back on the same selected
                // item. If the last child was removed while selected, it lands on the new last
                // child and then searches backward for a selectable one. Example: A B C with C
                // selected: removing A keeps C, and removing C selects B.
                if (index < selIdx || selIdx == size) {
                    while (--selIdx >= 0) {
                        if (((Widget) children.elementAt(selIdx)).selectable)
                            break;
                    }
                }
                // When the selected middle child is removed, the child that slides into its slot
                // is used only if it is selectable; otherwise the selection clears.
                if (selIdx >= 0 && ((Widget) children.elementAt(selIdx)).selectable) {
                    setSelected((Widget) children.elementAt(selIdx));
                    if (laidOut && scrollToSelected()) {
                        layout.placeItems(left + paddingX, top + padding + scrollY);
                    }
                } else {
                    setSelected(null);
                }
            } else {
                setSelected(null);
            }
            updateScrollBar();
            if (selectedItem == null) {
                // With no selection the menu is rebuilt, since buildMenu then has no child entries
                // to add.
                Widget.rebuildMenu();
            }
        }
        requestRepaint();
    }
    
    public final boolean isActive() {
        return focused;
    }
    
    public final void select(Widget component) {
        setSelected(component);
        if (scrollToSelected()) {
            layout.placeItems(left + paddingX, top + padding + scrollY);
        }
        // Repaints only while focused.
        if (focused) {
            requestRepaint();
        }
    }
    
    public final int childCount() {
        return children.size();
    }
    
    public final void enableWrap(boolean wrap) {
        wrapAround = wrap;
    }
}
