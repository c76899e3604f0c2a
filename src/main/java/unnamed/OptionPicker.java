package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An option picker component.
 */
public final class OptionPicker extends Panel implements Scrollable {
	/**
	 * Select command label.
	 */
	private static final String selectLabel = Strings.get("shGUICmdSelect");

	/**
	 * Cancel command label.
	 */
	private static final String cancelLabel = Strings.get("shGUICmdCancel");

	/**
	 * OptionPicker title.
	 */
	private String title = null;

	/**
	 * Scroll bar control for the OptionPicker list.
	 */
	private ScrollBar scrollBar = new ScrollBar(this);

	/**
	 * The index of the currently selected item.
	 */
	private int selectedIndex = -1;

	/**
	 * Vector with the OptionPicker items.
	 */
	private Vector items = new Vector();

	/**
	 * Flag indicating if the OptionPicker drop-down list is visible.
	 */
	private boolean expanded = false;

	/**
	 * The height of the OptionPicker top section.
	 */
	private int headerHeight;

	/**
	 * The height of the OptionPicker list.
	 */
	private int listHeight;

	/**
	 * The total height for all elements in the OptionPicker list.
	 */
	private int contentHeight;

	/**
	 * The width of the OptionPicker list.
	 */
	private int listWidth;

	/**
	 * The offset to the top of the OptionPicker list content.
	 */
	private int scrollOffset;

	/**
	 * The screen Y position of the top of OptionPicker list.
	 */
	private int listTop;

	/**
	 * The last Y coordinates from a mouse/touch downed event.
	 */
	private int lastPointerY;

	/**
	 * The height of the items in the OptionPicker list.
	 */
	private int itemHeight;

	/**
	 * The selected index saved when the drop-down list was opened, restored
	 * when the selection is cancelled.
	 */
	private int savedIndex;

	/**
	 * The listener for OptionPicker index changed events.
	 */
	private IntListener listener = null;

	/**
	 * Class constructor.
	 *
	 * @param parent
	 * 	The parent container for the OptionPicker.
	 */
	public OptionPicker(ScrollContainer parent) {
		super(parent);
	}

	/**
	 * Class constructor.
	 *
	 * @param parent
	 * 	The parent container for the OptionPicker.
	 * @param title
	 * 	The text title.
	 */
	public OptionPicker(ScrollContainer parent, String title) {
		super(parent);
		// Only the titled constructor sets these paddings; the untitled one keeps what Panel
		// gives.
		this.paddingX = 5;
		this.padding = 4;
		this.title = title;
		// Panel has its own title field, hidden by this class's field, so both are set.
		super.title = title;
	}

	/**
	 * Computes the component's bounds and size.
	 *
	 * @param width
	 * 	The width to assign to the component.
	 * @param height
	 * 	This value is ignored.
	 */
	protected final void resize(int width, int height) {
		synchronized(Widget.lock) {
			this.width = width;
			// The height argument is ignored: height comes from the fonts, the title and the
			// expanded list.
			this.updateLayout();
			// Set only after layout, so paint, addItem and clearItems never use unset sizes.
			this.laidOut = true;
		}
	}

	/**
	 * Calculates the OptionPicker top height and bottom height, according if the
	 * OptionPicker drop-down list is opened.
	 */
	private void updateLayout() {
		// Get the OptionPicker list items height:
		this.itemHeight = ScreenManager.smallBoldFont.getHeight() + 2;

		// Compute the OptionPicker top height:
		this.height = ScreenManager.smallBoldFont.getHeight() + 8 + 2 * padding;
		// Example: bold font 14 and padding 4 give a header of 14 + 8 + 8 = 30, or 42 with a
		// 12-pixel title font.
		if(this.title != null) {
			this.height += ScreenManager.smallFont.getHeight();
		}
		// height is rebuilt from scratch on every call, so the list is never added twice;
		// headerHeight keeps the collapsed part.
		this.headerHeight = this.height;

		// If the drop-down list is opened, compute the expanded
		// OptionPicker height:
		if(this.expanded) {
			// Calculate the height of the items list, is half of the
			// parent container:
			this.listHeight = ((this.owner.height - this.headerHeight) / 2) - (2 * this.padding);

			// Round the list height down to whole items:
			this.listHeight = (this.listHeight / this.itemHeight) * this.itemHeight + (2 * this.padding) + 4;
			// Example: owner 300, header 42, padding 4, itemHeight 16: 258 / 2 - 8 = 121, rounded
			// to 112, plus 12 gives 124; five items give contentHeight 92, so the list shrinks to
			// 92.
			this.contentHeight = this.items.size() * this.itemHeight + (2 * this.padding) + 4;
			// listHeight never exceeds contentHeight, so scrollBy's lower clamp is never above
			// zero.
			this.listHeight = (this.listHeight > this.contentHeight) ? this.contentHeight : this.listHeight;

			// Update overall component height:
			this.height += this.listHeight;

			// Update listWidth:
			this.listWidth = this.width - 8;
			// The 4-pixel strip for the scroll bar is taken only when the items overflow.
			if(this.contentHeight > this.listHeight) {
				this.listWidth -= 4;
			}
		}
	}

	/**
	 * Sets the component location.
	 *
	 * @param x
	 * 	The x coordinate of the component position.
	 * @param y
	 * 	The y coordinate of the component position.
	 */
	protected final void setPosition(int x, int y) {
		synchronized(Widget.lock) {
			super.setPosition(x, y);
			// The top bar spans from top + 4 with height headerHeight - 8, so it ends at top +
			// headerHeight - 4, where the list starts.
			this.listTop = y + this.headerHeight - 4;
		}
	}

	/**
	 * Handle the focus change for the component.
	 *
	 * @param focused
	 * 	A boolean indicating the new focus.
	 */
	protected final void setFocused(boolean focused) {
		// Update focus property:
		super.setFocused(focused);

		// If the component loose the focus, close the expanded drop-down:
		if(!focused && this.expanded) {
			// Reset Index selection:
			this.selectedIndex = this.savedIndex;

			// Close the drop-down:
			this.setExpanded(false);
		}
	}

	/**
	 * This method scrolls the drop-down list to the selected option.
	 */
	private void scrollToSelection() {
		// An item's top is scrollOffset + contentTop + padding + index * itemHeight; contentTop is
		// on both sides of each test, so only scrollOffset, the index and listHeight decide.
		int contentTop = top + headerHeight - padding;
		if(this.scrollOffset + contentTop + padding +
				(this.selectedIndex * this.itemHeight) < contentTop + padding) {
			// Item above the view: the result is scrollOffset = -index * itemHeight, putting it at
			// the top.
			this.scrollOffset += contentTop + padding -
				(this.scrollOffset + contentTop + padding +
					(this.selectedIndex * this.itemHeight));
		} else if(this.scrollOffset + contentTop + padding +
				(this.selectedIndex * this.itemHeight) + itemHeight >
				contentTop + listHeight - padding) {
			// Item below the view: its bottom is aligned with the inner bottom edge. Example:
			// listHeight 124, padding 4, itemHeight 16, index 9 gives 124 - 8 - 160 = -44.
			this.scrollOffset -= (this.scrollOffset + contentTop + padding +
					(this.selectedIndex * this.itemHeight) + itemHeight) -
				(contentTop + listHeight - padding);
		}
		// The scroll bar is kept in step only while it is shown.
		if(this.expanded && this.contentHeight > this.listHeight)
			this.scrollBar.setScrollY(this.scrollOffset);
	}

	/**
	 * Selects a index option of the OptionPicker and scroll the drop-down list to
	 * the selected option.
	 *
	 * @param index
	 * 	The index of the item to be selected.
	 */
	private void selectIndex(int index) {
		// Check the given index:
		if(index < 0 || index >= this.items.size()) {
			// Throwing keeps selectedIndex from pointing past the end, which paint would read.
			throw new RuntimeException("Index out of bounds.");
		}

		// Scroll the OptionPicker list to the selected item:
		this.selectedIndex = index;
		// savedIndex is left alone, so a cancel still returns to the index held when the list
		// opened.
		this.scrollToSelection();
		this.requestRepaint();
	}

	/**
	 * Notifies the item selection to the eventually listener.
	 *
	 * @param index
	 * 	The index of the item selected in the OptionPicker.
	 */
	private void fireSelected(int index) {
		if(this.listener != null)
			this.listener.onIndex(index);
	}

	/**
	 * Changes the OptionPicker drop-down expanded/collapsed state.
	 *
	 * @param expand	A boolean indicating if the drop-down list should
	 * expand (true) or collapse (false).
	 */
	private void setExpanded(boolean expand) {
		// If try to expand a OptionPicker without a selection, just ignore the
		// expand request:
		if(expand && this.selectedIndex == -1) {
			// selectedIndex is -1 while there are no items, so an empty picker never opens.
			return;
		}

		// Change the expanded/collapsed state:
		this.expanded = expand;

		// Update component layout:
		this.updateLayout();

		// Save the original OptionPicker index:
		this.savedIndex = this.selectedIndex;

		// Scroll the OptionPicker drop-down list to the actual selected item
		// when the list is expanded:
		if(expand) {
			// savedIndex was just overwritten on both opening and closing, so cancel paths restore
			// selectedIndex before calling here. updateLayout ran first, so scrolling uses the new
			// listHeight.
			this.scrollToSelection();
		}

		// Update the parent and request its repaint:
		this.owner.update();
		this.owner.requestRepaint();
	}

	/**
	 * Scrolls the vertical content of the OptionPicker component by the given
	 * delta.
	 *
	 * @param delta
	 * 	The Y scroll amount to be scrolled.
	 */
	public final void scrollBy(int delta) {
		// Acts only while this picker holds the pointer, which pointerDragged grants after a
		// vertical move.
		if(ScreenManager.pointerTarget != this) {
			return;
		}
		synchronized(Widget.lock) {
			this.scrollOffset += delta;
			// scrollOffset stays within listHeight - contentHeight .. 0; contentHeight 200 and
			// listHeight 124 give -76 .. 0.
			if(this.scrollOffset > 0) {
				this.scrollOffset = 0;
			} else if(this.scrollOffset + this.contentHeight < this.listHeight) {
				this.scrollOffset = this.listHeight - this.contentHeight;
			}
			this.scrollBar.setScrollY(this.scrollOffset);
		}
		this.requestRepaint();
	}

	/**
	 * This component ignores this notification.
	 */
	public final void disableBackground(boolean withBackground,
			boolean withChildren) {
	}

	/**
	 * Paints the component with the given graphics object.
	 *
	 * @param g
	 * 	The Graphics used to paint the component.
	 * @param force	A boolean indicating if the drawing is forced; the title
	 * is only drawn when it is set.
	 */
	protected final void paint(Graphics g, boolean force) {
		// Nothing is drawn until resize has computed the sizes.
		if(!this.laidOut) {
			return;
		}
		int headerLeft = left;
		int headerTop = top;
		int headerY = headerTop + 4;
		// This local hides the field; it is the top bar height, bold font height plus 2 * padding
		// once the title height is subtracted.
		int headerHeight = this.headerHeight - 8;
		int textTop;
		g.clipRect(headerLeft, headerTop, width, height);

		// Draw frame:
		if(this.focused && !this.expanded) {
			ScreenManager.drawFrame(g, headerLeft, headerTop, width, height);
		}

		if(this.title != null) {
			// The title text is drawn only on forced paints, but the bar below always shifts down
			// by the title height.
			if(force) {
				// Draw OptionPicker label:
				g.setColor(ThemeLoader.labelTextColor);
				g.setFont(ScreenManager.smallFont);
				textTop = top + 3;
				g.drawString(this.title, left + 4, textTop, Graphics.TOP |
						Graphics.LEFT);
			}

			// Calculate the header height:
			headerY += ScreenManager.smallFont.getHeight();
			headerHeight -= ScreenManager.smallFont.getHeight();
		}

		// Draw OptionPicker top bar:
		ScreenManager.drawPanel(g, ThemeLoader.listBackground, left + 4,
				headerY, width - 8, headerHeight);

		// Draw OptionPicker icon:
		g.drawImage(ThemeLoader.arrowIcon, left + width - 4, headerY +
			(headerHeight / 2), Graphics.VCENTER | Graphics.RIGHT);

		// Draw OptionPicker item:
		g.setFont(ScreenManager.smallBoldFont);
		g.setColor(ThemeLoader.listTextColor);
		// With -1, no selection, the bar is drawn empty.
		if(this.selectedIndex != -1) {
			textTop = headerY + this.padding;
			g.drawString(this.items.elementAt(this.selectedIndex).toString(),
					left + 4 + this.paddingX, textTop, Graphics.TOP |
					Graphics.LEFT);
		}

		// If the drop-down list is opened, draw list:
		if(this.expanded) {
			// Draw list frame:
			ScreenManager.drawPanel(g, ThemeLoader.listBoxFill, left + 4,
					this.listTop, this.width - 8, this.listHeight);

			// Draw list scroll bar:
			if(this.contentHeight > this.listHeight) {
				this.scrollBar.setBounds(this.left + this.listWidth,
						this.listTop, this.listHeight - 2, this.listHeight,
						this.contentHeight, this.scrollOffset);
				this.scrollBar.paint(g);
			}

			// Draw list items:
			g.setColor(ThemeLoader.selectionColor);
			// Intersects with the earlier clip, so scrolled items are cut at the inner padding.
			g.clipRect(this.left + 12, this.listTop + this.padding,
					this.listWidth - 16, this.listHeight - (2 * this.padding));
			int itemTop = this.scrollOffset + this.listTop + this.padding;
			for(int i = 0; i < this.items.size(); i++) {
				// Stops once an item starts below the inner bottom edge; items above the top are
				// drawn but clipped.
				if(itemTop > this.listTop + this.listHeight - this.padding) {
					break;
				}
				if(i == this.selectedIndex) {
					ScreenManager.drawFrame(g, this.left + 12, itemTop,
							this.listWidth - 16, this.itemHeight);
				}
				g.drawString(this.items.elementAt(i).toString(), this.left +
						12 + paddingX, itemTop + this.itemHeight - 1,
						Graphics.BOTTOM | Graphics.LEFT);
				itemTop += this.itemHeight;
			}

			// Draw commands:
			Widget.screenManager.paintSoftKeys(g, OptionPicker.selectLabel, OptionPicker.cancelLabel);
		}
	}

	/**
	 * This method is called to process the mouse pointer pressed events in the
	 * component.
	 *
	 * @param x
	 * 	The mouse pointer x coordinate position when the pressed event was
	 * fired.
	 * @param y
	 * 	The mouse pointer y coordinate position when the pressed event was
	 * fired.
	 */
	protected final boolean pointerReleased(int x, int y) {
		// Remember the Y pointer position:
		this.lastPointerY = y;

		// Check if the OptionPicker list is being scrolled:
		if(ScreenManager.pointerTarget == this) {
			// Fling the scroll bar:
			this.scrollBar.fling(y);
			// A drag in progress ends as a fling; the release selects nothing.
			return true;
		}

		// Test if the pointer was pressed in the OptionPicker list scroll bar:
		if(this.expanded && (x > this.left + this.listWidth - 2) && (x < this
					.left + this.listWidth - 2 + 4)) {
			// The band around the scroll bar's x is tested before the items, so a press there
			// never selects.
			this.scrollBar.startDrag(y);
			return true;
		}

		// Test if the pointer was pressed in the OptionPicker top bar and
		// toggle the drop-down list:
		if((x > this.left + 4) && (x < this.left + this.width - 4) && (y < this
					.top + this.headerHeight - 4) && (y > this.top + this
					.headerHeight - (2 * this.padding) - ScreenManager
					.smallBoldFont.getHeight() - 4)) {
			// Check if the drop-down must be expanded or collapsed:
			if(this.expanded) {
				// Reset Index selection:
				this.selectedIndex = this.savedIndex;
			}

			// Open/close the drop-down list:
			this.setExpanded(!this.expanded);

			// The y band tested is the top bar's span. Closing from the bar is a cancel, so the
			// index is restored before setExpanded overwrites savedIndex.
			return true;
		}

		// Test if the pointer was pressed in the OptionPicker list items:
		if((x > this.left + 12) && (x < this.left + this.width - 24) && (y >
					this.listTop + this.padding) && (y < this.listTop + this
					.listHeight - this.padding)) {
			// Get the pressed item index:
			int itemIndex;
			// Adding one item before dividing and subtracting it after gives -1 rather than 0 just
			// above the list, since integer division truncates toward zero. Example: listTop 100,
			// padding 4, scrollOffset -32, itemHeight 16, y 150 gives (146 - 100 + 32 + 16) / 16 -
			// 1 = 4.
			int pressedY = (y - this.padding);
			itemIndex = ((pressedY - this.listTop - this.scrollOffset + this
						.itemHeight) / this.itemHeight) - 1;
			// Tapping the current item confirms and closes; tapping another only moves the
			// selection.
			if(this.selectedIndex == itemIndex) {
				// Close the drop-down list:
				this.setExpanded(false);

				// Fire item selected:
				this.fireSelected(this.selectedIndex);

				return true;
			} else if(itemIndex >= 0 && itemIndex < this.items.size()) {
				// Change the selected option:
				this.selectIndex(itemIndex);

				return true;
			}
		}
		// Presses outside every region, or on rows past the last item, are not consumed.
		return false;
	}

	/**
	 * This method is called to process the mouse pointer down events in the
	 * component.
	 *
	 * @param x
	 * 	This value is ignored.
	 * @param y
	 * 	The mouse pointer y coordinate position when the event was fired.
	 */
	protected final boolean pointerPressed(int x, int y) {
		// Not consumed; the y is kept as the reference for pointerDragged's threshold.
		this.lastPointerY = y;
		return false;
	}

	/**
	 * This method is called to process the mouse pointer dragged events in the
	 * component.
	 *
	 * @param x
	 * 	This value is ignored.
	 * @param y
	 * 	The mouse pointer y coordinate position when the drag event was fired.
	 */
	protected final boolean pointerDragged(int x, int y) {
		if(this.expanded) {
			// Check if the pointer is already dragging the scroll bar:
			if(ScreenManager.pointerTarget == this) {
				// Drag the scroll bar:
				this.scrollBar.dragTo(y);
				return true;
			} else if((y - this.lastPointerY > ScreenManager.padding) || (y -
						this.lastPointerY < -ScreenManager.padding)) {
				// Set the scroll bar as pointer target and start the drag:
				ScreenManager.pointerTarget = this;
				// A vertical move beyond ScreenManager.padding takes the pointer, so later drags
				// and scrollBy go here.
				this.scrollBar.startDrag(y);
				return true;
			}
		}
		return false;
	}

	/**
	 * This method is called to process the key pressed events in the
	 * component.
	 *
	 * @param keyCode
	 * 	The code of the key pressed event.
	 */
	protected final boolean keyPressed(int keyCode) {
		// Check if the component is active:
		if(!this.focused) {
			return false;
		}

		// Call the InputHandler key event.
		if(this.inputHandler != null) {
			// An attached InputHandler gets the key first; true stops the picker's own handling.
			if(this.inputHandler.handleKey(keyCode)) {
				return true;
			}
		}

		// Controls key event handling:
		switch (keyCode) {
			// When collapsed, -6 and -7 fall through to the -2 case and end at its break,
			// returning false.
			case -6:
				if(this.expanded) {
					// Close the drop-down list:
					this.setExpanded(false);

					// Fire item selected:
					this.fireSelected(this.selectedIndex);
					return true;
				}
			// Restore first, because setExpanded copies selectedIndex into savedIndex.
			case -7:
				if(this.expanded) {
					// Reset Index selection:
					this.selectedIndex = this.savedIndex;

					// Close the drop-down list:
					this.setExpanded(false);
					return true;
				}
			case -2:
				if(this.expanded) {
					// The key is consumed even at the last item.
					if(this.selectedIndex < this.items.size() - 1) {
						this.selectIndex(this.selectedIndex + 1);
					}
					return true;
				}
				break;
			case -5:
			case 10:
			case 13:
			// Closing this way confirms the current index and notifies; opening with no selection
			// is ignored and fires nothing.
			case Canvas.KEY_NUM5:
				// Toggle the drop-down list:
				this.setExpanded(!this.expanded);

				// Fire the item selected:
				if(!this.expanded && this.selectedIndex != -1) {
					this.fireSelected(this.selectedIndex);
				}

				return true;
			case -1:
				if(this.expanded) {
					// The key is consumed even at the first item.
					if(this.selectedIndex > 0) {
						this.selectIndex(this.selectedIndex - 1);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * This method is called to process the key released events in the
	 * component.
	 *
	 * @param keyCode
	 * 	The code of the key released event.
	 */
	protected final boolean keyReleased(int keyCode) {
		return false;
	}

	/**
	 * Gets the OptionPicker current selected item.
	 *
	 * @return	The selected item.
	 */
	public final Object getSelectedItem() {
		// -1 means no selection and is reported as null.
		if(this.selectedIndex != -1) {
			return this.items.elementAt(this.selectedIndex);
		}
		return null;
	}

	/**
	 * Gets the OptionPicker current selected index.
	 *
	 * @return	The selected index.
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Sets the OptionPicker selected item.
	 *
	 * @param index
	 * 	The index of the option to be selected.
	 */
	public final void setSelectedIndex(int index) {
		// Change the selected option:
		this.selectedIndex = index;

		// Request the repaint of the component:
		this.requestRepaint();
	}

	/**
	 * Add a new option to the OptionPicker component.
	 *
	 * @param item	The new option item.
	 */
	public final void addItem(Object item) {
		// Add the item to the list:
		synchronized(Widget.lock) {
			this.items.addElement(item);

			// The first item added becomes both the selection and the cancel target.
			if(this.selectedIndex == -1) {
				this.selectedIndex = 0;
				this.savedIndex = 0;
			}

			// Before the first resize there are no sizes to update.
			if(this.laidOut) {
				this.updateLayout();
			}
		}

		// Resize the form and request a repaint of the component:
		if(this.laidOut) {
			this.owner.update();
			this.requestRepaint();
		}
	}

	/**
	 * Gets the current items count of the OptionPicker component.
	 *
	 * @return	The items count.
	 */
	public final int getItemCount() {
		return this.items.size();
	}

	/**
	 * Clears all the items in the OptionPicker component.
	 */
	public final void clearItems() {
		if(this.items.size() == 0) {
			return;
		}

		// Clear the items of the OptionPicker component:
		synchronized(Widget.lock) {
			// With -1 in both indices, expand requests are ignored until an item is added.
			this.selectedIndex = -1;
			this.savedIndex = -1;
			this.items.removeAllElements();

			if(this.laidOut) {
				// Only the open list's height depends on the items; the header keeps its size.
				if(this.expanded) {
					this.updateLayout();
					this.owner.update();
				}

				this.requestRepaint();
			}
		}
	}

	/**
	 * Sets the observer for the OptionPicker components.
	 *
	 * @param listener
	 * 	A listener object for the OptionPicker component index selection changed
	 * events.
	 */
	public final void setListener(IntListener listener) {
		// null stops notifications, since fireSelected checks for it.
		this.listener = listener;
	}
}
