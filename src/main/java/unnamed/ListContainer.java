/*
 * Scrollable vertical list of ListRow items with key and pointer navigation, a scroll bar and rows
 * that can be hidden. items keeps every row, while itemCount and selectedIndex count only enabled
 * rows and selectedRow is the matching position in items; selectItem keeps the two indices in
 * step. List changes only set needsLayout, and the next paint recomputes the content size and
 * scrolls the selection into view. Mutators run under Widget.lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListContainer extends Panel implements Scrollable {
	private ScrollBar scrollBar = new ScrollBar(this);
	protected Vector items = new Vector();
	/**
	 * itemCount and selectedIndex count enabled rows only; -1 means nothing is selected.
	 */
	private int itemCount = 0, selectedIndex = -1;
	protected int selectedRow = -1; // index in items of the selected item, hidden items included
	/**
	 * scrollY is the content offset, clamped to lie between height minus contentHeight and 0.
	 */
	protected int itemHeight = 0, anchorX = 0, scrollY = 0;
	protected int contentHeight, contentWidth, bottom, right;
	private IndexCallback selectionListener; // selection listener
	private boolean needsLayout;
	private boolean cyclic = true;
	/**
	 * Pointer y at press time, used to tell a tap from a drag.
	 */
	private int pressY;

	public ListContainer(Panel parent) {
		super(parent);
	}

	protected void resize(int width, int height) {
		synchronized (Widget.lock) {
			// keep fixed width & height
			if (items.size() > 0) itemHeight = ((ListRow) items.elementAt(0)).getRowHeight();
			this.width = preferredWidth == -1 ? width : preferredWidth;
			this.height = preferredHeight == -1 ? height : preferredHeight;
			scrollY = 0;
			layout();
			laidOut = true;
		}
	}

	protected void layout() {
		// Only enabled rows add height, and padding is counted at both top and bottom.
		contentHeight = itemHeight * itemCount + (padding << 1);
		contentWidth = width;
		// Four pixels are kept for the scroll bar, except for a CommandMenu whose content fits.
		if (drawBackground && (!(this instanceof CommandMenu) || contentHeight > height)) contentWidth -= 4;
	}

	protected void setPosition(int x, int y) {
		synchronized (Widget.lock) {
			super.setPosition(x, y);
			right = x + width;
			bottom = y + height;
		}
	}

	protected void paint(Graphics g, boolean bg) {
		if (!laidOut) return;

		if (needsLayout) {
			layout();
			ensureSelectedVisible();
			needsLayout = false;
		}

		g.clipRect(left, top, width, height);

		paintContent(g);

		if (drawBackground) {
			updateScrollBar();
			if (!(this instanceof CommandMenu) || contentHeight > height) scrollBar.paint(g);
		}

		ListRow item;
		int y = top + padding + scrollY;

		g.clipRect(left + paddingX, top, contentWidth - (paddingX << 1), height);

		// y advances only for enabled rows, so hidden rows leave no gap, and rows wholly outside
		// top to bottom are not painted.
		for (int i = 0; i < items.size(); i++) {
			if (i == selectedRow && focused) ScreenManager.drawFrame(g, left + paddingX, y, contentWidth - (paddingX << 1), itemHeight);

			if ((item = (ListRow) items.elementAt(i)).enabled) {
				if (y + itemHeight > top && y < bottom) item.paint(g, left + paddingX, y, itemHeight);

				y += itemHeight;
			}
		}
	}

	private void ensureSelectedVisible() {
		if (selectedIndex == -1) return;

		// Example: top 0, height 100, padding 0, rows of 20, ten rows, selectedIndex 5 and scrollY
		// 0 give y 100; the row's lower edge at 120 passes bottom by 20, so scrollY becomes -20.
		int y = top + padding + itemHeight * selectedIndex + scrollY;

		if (selectedIndex == 0 || contentHeight <= height) scrollY = 0;
		else if (selectedIndex == itemCount - 1 && y + itemHeight > bottom) scrollY = (height - contentHeight);
		else if (y + itemHeight > bottom) scrollY -= ((y + itemHeight) - bottom);
		else if (y < top) scrollY += top - y;

		// minimal clamping
		if (scrollY + top + contentHeight < bottom) scrollY = (bottom - contentHeight - top);
		if (scrollY > 0) scrollY = 0;

		scrollBar.setScrollY(scrollY);
	}

	/**
	 * Turns a visible index into selectedRow by walking items and counting enabled rows; with rows
	 * enabled, hidden, enabled and i = 1, selectedRow ends at 2. An out-of-range i leaves both
	 * indices as they were, and -1 clears them.
	 */
	private void selectItem(int i) {
		ListRow item;
		int idx = 0;

		if (i == -1) {
			selectedIndex = selectedRow = -1;
			return;
		}

		if (i < 0 || i >= itemCount) return;

		selectedIndex = i;

		while (i >= 0) {
			selectedRow = idx;
			if ((item = (ListRow) items.elementAt(idx++)).enabled) i--;
		}
	}

	private void updateScrollBar() {
		scrollBar.setBounds(left + width - 4, top, height, height, contentHeight, scrollY);
	}

	private void activateSelected() {
		// The listener gets the position in items, hidden rows included, not the visible index.
		if (selectedRow != -1 && selectionListener != null) selectionListener.onSelected(selectedRow);
	}

	// returns whether the selection moved
	private boolean moveNext() {
		if (itemCount == 0) return false;

		selectedIndex++;
		if (selectedIndex >= itemCount) {
			// Without wrapping the selection stays on the last row and no repaint is asked for.
			if (!cyclic) {
				selectedIndex = itemCount - 1;
				return false;
			}
			selectedIndex = 0;
		}

		selectItem(selectedIndex);
		return true;
	}

	// returns whether the selection moved
	private boolean movePrevious() {
		if (itemCount == 0) return false;

		selectedIndex--;
		if (selectedIndex < 0) {
			if (!cyclic) {
				selectedIndex = 0;
				return false;
			}
			selectedIndex = itemCount - 1;
		}

		selectItem(selectedIndex);
		return true;
	}

	protected boolean keyPressed(int code) {
		if (!focused) return false;

		if (inputHandler != null && inputHandler.handleKey(code)) return true;

		if (items.size() == 0) return false;

		boolean repaint = false;

		switch (code) {
			case -38: // up
			case -1:
			case Canvas.KEY_NUM2:
				repaint = movePrevious();
				break;
			case -39: // down
			case -2:
			case Canvas.KEY_NUM8:
				repaint = moveNext();
				break;
			case 10:  // enter
			case 13:  // enter
			case -42:
			case -5:  // OK
			case Canvas.KEY_NUM5:
				activateSelected();
				return true;
			case Canvas.KEY_NUM9: { // five items down
				// These jumps stop at the ends and never wrap, even when cyclic is set.
				selectedIndex += 5;
				if (selectedIndex >= itemCount) selectedIndex = itemCount - 1;
				selectItem(selectedIndex);
				ensureSelectedVisible();
				requestRepaint();
				return true;
			}
			case Canvas.KEY_NUM3: { // five items up
				selectedIndex -= 5;
				if (selectedIndex < 0) selectedIndex = 0;
				selectItem(selectedIndex);
				ensureSelectedVisible();
				requestRepaint();
				return true;
			}
			default:
				return false;
		}

		if (repaint) {
			ensureSelectedVisible();
			requestRepaint();
			return true;
		}

		return false;
	}

	protected final boolean keyReleased(int code) {
		if (!focused) return false;
		return false;
	}

	protected boolean pointerPressed(int x, int y) {
		if (items.size() == 0) return false;
		pressY = y;
		return true;
	}

	protected boolean pointerReleased(int x, int y) {
		if (items.size() == 0) return false;

		// Once a drag has claimed the pointer, release flings the scroll bar instead of selecting
		// a row.
		if (ScreenManager.pointerTarget == this) scrollBar.fling(y);
		else {
			// Adding itemHeight before dividing and subtracting one after makes taps just above
			// the first row give -1 rather than 0; with rows of 20, offset 25 gives 45 / 20 - 1 =
			// 1 and offset -5 gives -1.
			int idx = (y - (top + scrollY + padding) + itemHeight) / itemHeight - 1;

			if (idx >= 0 && idx < items.size()) {
				// Tapping the row that is already selected activates it; any other row is only
				// selected.
				if (idx == selectedIndex) activateSelected();
				else
				{
					selectItem(idx);
					ensureSelectedVisible();
					requestRepaint();
				}
			}
		}

		return true;
	}

	protected final boolean pointerDragged(int x, int y) {
		if (items.size() == 0) return false;

		if (contentHeight > height) {
			if (ScreenManager.pointerTarget == this) scrollBar.dragTo(y);
			else if (y - pressY > ScreenManager.padding || y - pressY < -ScreenManager.padding) {
				ScreenManager.pointerTarget = this;
				scrollBar.startDrag(y);
			}
		}

		return true;
	}

	public final void clearItems() {
		clearItems(true);
	}

	public final void clearItems(boolean repaint) {
		synchronized (Widget.lock) {
			items.removeAllElements();
			selectedRow = -1;
			itemCount = 0;
			selectedIndex = -1;
			scrollY = 0;
			needsLayout = true;
		}
		if (repaint) requestRepaint();
	}

	public final void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public final void removeItem(ListRow item, boolean repaint) {
		synchronized (Widget.lock) {
			int i = items.indexOf(item);

			if (i < 0) throw new RuntimeException("Index out of bounds.");
			items.removeElement(item);

			if (item.enabled) itemCount--;
			// The selection moves up when an enabled row before it is removed or when it now lies
			// past the end.
			if (i < selectedRow && item.enabled || selectedIndex >= itemCount) selectedIndex--;

			selectItem(selectedIndex);
			needsLayout = true;
		}
		if (repaint) requestRepaint();
	}

	public final void hideItem(ListRow item) {
		synchronized (Widget.lock) {
			if (!item.enabled) return;

			int i = items.indexOf(item);

			if (i < 0) throw new RuntimeException("Item not found.");

			itemCount--;
			item.enabled = false;
			// Hidden rows stay in items so showItem can bring them back; the selection moves as in
			// removeItem.
			if (selectedIndex != -1 && (i < selectedRow || selectedIndex >= itemCount)) selectedIndex--;

			selectItem(selectedIndex);
		}
		needsLayout = true;
	}

	public final void showItem(ListRow item) {
		synchronized (Widget.lock) {
			if (item.enabled) return;
			int idx = items.indexOf(item);

			itemCount++;
			item.enabled = true;

			// Showing a row when nothing is selected selects the first visible row.
			if (selectedIndex == -1) selectedIndex = 0;
			else if (idx < selectedRow) selectedIndex++;

			selectItem(selectedIndex);
		}
		needsLayout = true;
	}

	public final void appendItem(ListRow item) {
		addItem(item, true);
	}

	public final void addItem(ListRow item, boolean repaint) {
		synchronized (Widget.lock) {
			if (items.size() == 0) {
				// The first row added fixes the height used for every row until resize reads it
				// again.
				itemHeight = item.getRowHeight();
				selectedRow = 0;
			}

			items.addElement(item);

			if (item.enabled) {
				itemCount++;
				if (items.size() == 1) selectedIndex = 0;
			}

			needsLayout = true;
		}
		if (repaint) requestRepaint();
	}

	public final void focusIndex(int index) {
		selectItem(index);
		requestRepaint();
	}

	public final ListRow getSelectedItem() {
		// Throws when nothing is selected, since selectedRow is then -1.
		return (ListRow) items.elementAt(selectedRow);
	}

	public final ListRow getItem(int index) {
		return (ListRow) items.elementAt(index);
	}

	public final int getItemCount() {
		// Hidden rows are counted too.
		return items.size();
	}

	public final void setSelectionListener(IndexCallback listener) {
		this.selectionListener = listener;
	}

	public final void scrollBy(int steps) {
		// Scrolls only while this list holds the pointer drag.
		if (ScreenManager.pointerTarget != this) return;

		synchronized (Widget.lock) {
			scrollY += steps;
			if (scrollY + top + contentHeight < bottom) scrollY = bottom - contentHeight - top;
			if (scrollY > 0) scrollY = 0;
			scrollBar.setScrollY(scrollY);
		}

		requestRepaint();
	}

	public final void setSize(int width, int height) {
		synchronized (Widget.lock) {
			// Setting the same size again does nothing; otherwise a laid-out list lays itself out
			// again and asks its owner to update.
			if (width == this.preferredWidth && height == this.preferredHeight) return;
			this.preferredWidth = width;
			this.preferredHeight = height;
			if (laidOut) {
				resize(this.width, this.height);
				updateScrollBar();
			}
		}
		if (laidOut) {
			owner.update();
			requestRepaint();
		}
	}
}
