/*
 * Draws a scrollable list of rows split into collapsible groups, where each group is a LabelItem
 * header followed by its items, all kept in one flat rows vector. Each header stores its
 * startIndex in rows, an itemCount that includes the header itself, and visibleItems; the groups
 * vector holds the headers in order, and every row records its groupIndex. selectedIndex counts
 * only displayed rows (headers, plus the enabled items of expanded groups), while selectedRow is
 * the position in rows, and selectItem converts the first into the second. Changes run under
 * Widget.lock and set dirty, so the next paint recomputes the content height and scrolls the
 * selection into view.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GroupedList extends Panel implements Scrollable {
   protected Vector rows;
   protected Vector groups;
   private int anchor;
   /**
    * This value is zero or negative and is added to every row's y; ensureSelectedVisible and
    * scrollBy keep it between the content's bottom and 0.
    */
   private int scrollY;
   /**
    * Absolute y of the bottom edge, refreshed in setPosition; the visibility tests compare row
    * positions against it.
    */
   private int viewBottom;
   private ItemListener listener;
   /**
    * The most recently added group; addRow appends to it.
    */
   private LabelItem currentGroup;
   private LabelItem selectedGroup;
   /**
    * The number of displayed rows: every header, plus the enabled items of expanded groups.
    */
   private int visibleCount;
   private int selectedIndex;
   private int selectedRow;
   /**
    * True when the selection is a group header, so activating the selection toggles the group
    * instead of reporting the item.
    */
   private boolean atGroupStart;
   private boolean dirty;
   private ScrollBar scroller;
   private int contentWidth;
   private int contentHeight;
   private int dragStartY;
   /**
    * One height is used for every row and is taken from a single row, so rows of different heights
    * would be laid out at this one height.
    */
   private int rowHeight;

   public GroupedList(Panel parent) {
      super(parent);
      this.rows = new Vector();
      this.groups = new Vector();
      this.anchor = 0;
      this.scrollY = 0;
      this.currentGroup = null;
      this.selectedGroup = null;
      this.visibleCount = 0;
      this.selectedIndex = -1;
      this.selectedRow = -1;
      this.scroller = new ScrollBar(this);
      this.rowHeight = 0;
   }

   protected final void resize(int width, int height) {
      synchronized (Widget.lock) {
         if (this.rows.size() > 0) {
            // The row height is refreshed from the first row, and the scroll position is reset on
            // every resize.
            this.rowHeight = ((ListRow)this.rows.elementAt(0)).getRowHeight();
         }

         this.width = width;
         this.height = height;
         this.scrollY = 0;
         this.computeLayout();
         this.laidOut = true;
      }
   }

   private void computeLayout() {
      // For example, 20 pixel rows, 5 displayed rows and a padding of 2 give 20*5 + 4 = 104.
      this.contentHeight = this.rowHeight * this.visibleCount + (this.padding << 1);
      this.contentWidth = this.width;
      if (this.drawBackground) {
         // Leaves 4 pixels at the right for the scroll bar, which is drawn only when the
         // background is drawn.
         this.contentWidth -= 4;
      }

   }

   protected final void setPosition(int x, int y) {
      synchronized (Widget.lock) {
         super.setPosition(x, y);
         this.viewBottom = y + this.height;
      }
   }

   protected final void paint(Graphics g, boolean clear) {
      if (this.laidOut) {
         // Layout work deferred from changes made under the lock is done here, just before
         // drawing.
         if (this.dirty) {
            this.computeLayout();
            this.ensureSelectedVisible();
            this.dirty = false;
         }

         g.clipRect(this.left, this.top, this.width, this.height);
         this.paintContent(g);
         if (this.drawBackground) {
            this.scroller.setBounds(this.left + this.width - 4, this.top, this.height, this.height, this.contentHeight, this.scrollY);
            this.scroller.paint(g);
         }

         // The first row starts below the top padding, shifted up by the scroll offset.
         int rowY = this.top + this.padding + this.scrollY;
         LabelItem group = null;
         g.clipRect(this.left + this.paddingX, this.top, this.contentWidth - 2 * this.paddingX, this.height);

         for(int i = 0; i < this.rows.size(); ++i) {
            if (i == this.selectedRow && this.focused) {
               ScreenManager.drawFrame(g, this.left + this.paddingX, rowY, this.contentWidth - 2 * this.paddingX, this.rowHeight);
            }

            // group headers are drawn flush, their items indented
            int indent = 0;
            ListRow row;
            if ((row = (ListRow)this.rows.elementAt(i)) instanceof LabelItem) {
               group = (LabelItem)row;
            } else {
               indent = 8;
            }

            // Disabled rows take up no space. Enabled rows outside the view are skipped but still
            // advance rowY, so the rows below stay in place.
            if (row.enabled) {
               if (rowY + this.rowHeight > this.top && rowY < this.viewBottom) {
                  row.paint(g, this.left + this.paddingX + indent, rowY, this.rowHeight);
               }

               rowY += this.rowHeight;
            }

            // For a collapsed group the index jumps to the group's last item, and the loop's ++i
            // lands on the next header. For example, a header at 3 with itemCount 4 moves i to 6,
            // and the next pass reads row 7.
            if (!group.expanded) {
               i += group.itemCount - 1;
            }
         }

      }
   }

   private void ensureSelectedVisible() {
      if (this.selectedIndex != -1) {
         // Absolute y of the selected displayed row, under the current scroll.
         int rowY = this.top + this.padding + this.rowHeight * this.selectedIndex + this.scrollY;
         // The first row, or content that fits in the view, needs no scrolling; the last row is
         // pinned to the bottom; any other row is moved just enough to come into view. For
         // example, with top 0, no padding, 20 pixel rows and a 100 pixel view at scroll 0, index
         // 6 sits at y 120, so its bottom at 140 overshoots by 40 and scrollY becomes -40.
         if (this.selectedIndex == 0 || this.contentHeight <= this.height) {
            this.scrollY = 0;
         } else if (this.selectedIndex == this.visibleCount - 1 && rowY + this.rowHeight > this.viewBottom) {
            this.scrollY = this.height - this.contentHeight;
         } else if (rowY + this.rowHeight > this.viewBottom) {
            this.scrollY -= rowY + this.rowHeight - this.viewBottom;
         } else if (rowY < this.top) {
            this.scrollY += this.top - rowY;
         }

         // These clamps keep the view from showing empty space below the content or above the
         // first row.
         if (this.scrollY + this.top + this.contentHeight < this.viewBottom) {
            this.scrollY = this.viewBottom - this.contentHeight - this.top;
         }

         if (this.scrollY > 0) {
            this.scrollY = 0;
         }

         this.scroller.setScrollY(this.scrollY);
      }
   }

   private void selectItem(int index) {
      // An index outside 0 to visibleCount-1 is ignored, which leaves the selection unchanged.
      if (index >= 0 && index < this.visibleCount) {
         this.selectedIndex = index;
         int i = 0;
         LabelItem group = (LabelItem)this.rows.elementAt(0);
         ListRow c = null;

         // walk the rows, skipping collapsed groups and hidden items, to find the row of the given visible index
         while(index >= 0) {
            this.selectedRow = i;
            if ((c = (ListRow)this.rows.elementAt(i)) instanceof LabelItem) {
               if (!(group = (LabelItem)c).expanded) {
                  i += group.itemCount - 1;
               }

               --index;
            } else if (c.enabled) {
               --index;
            }

            ++i;
         }

         this.selectedGroup = group;
         // True only when the selected row is the group's header.
         this.atGroupStart = this.selectedRow == this.selectedGroup.startIndex;
         if (this.listener != null) {
            this.listener.onItemFocused(c, this.atGroupStart);
         }

      }
   }

   private void incrementGroupStarts(int gi, int n) {
      // Each later group's start moves by one, whatever the count argument says.
      for(int i = gi + 1; i < this.groups.size(); ++i) {
         ++((LabelItem)this.groups.elementAt(i)).startIndex;
      }

   }

   /**
    * Shifts the start of every group after gi down by n rows.
    */
   private void decrementGroupStarts(int gi, int n) {
      for(int i = gi + 1; i < this.groups.size(); ++i) {
         ((LabelItem)this.groups.elementAt(i)).startIndex -= n;
      }

   }

   private void activateSelected() {
      if (this.selectedRow != -1) {
         // Collapsing removes the group's displayed items but keeps its header. Expanding happens
         // only when the group has at least one enabled item besides its header; selecting an item
         // reports it to the listener instead.
         if (this.atGroupStart) {
            if (this.selectedGroup.expanded) {
               LabelItem group = this.selectedGroup;
               synchronized (Widget.lock) {
                  group.expanded = false;
                  this.visibleCount -= group.visibleItems - 1;
                  this.dirty = true;
               }

               this.requestRepaint();
            } else if (this.selectedGroup.visibleItems > 1) {
               LabelItem group = this.selectedGroup;
               synchronized (Widget.lock) {
                  group.expanded = true;
                  this.visibleCount += group.visibleItems - 1;
                  this.dirty = true;
               }

               this.requestRepaint();
            }
         } else if (this.listener != null) {
            this.listener.onItemActivated((ListRow)this.rows.elementAt(this.selectedRow));
         }

      }
   }

   protected final boolean keyPressed(int key) {
      if (!this.focused) {
         return false;
      } else if (this.inputHandler != null && this.inputHandler.handleKey(key)) {
         return true;
      } else if (this.rows.size() == 0) {
         return false;
      } else {
         switch(key) {
         case -42:
         case -5:
         case 10:
         case 13:
         case Canvas.KEY_NUM5:
            this.activateSelected();
            return true;
         case -39:
         case -2:
         case Canvas.KEY_NUM8:
            // Moving down wraps from the last displayed row back to the first, and moving up wraps
            // the other way.
            if (this.visibleCount != 0) {
               ++this.selectedIndex;
               if (this.selectedIndex >= this.visibleCount) {
                  this.selectedIndex = 0;
               }

               this.selectItem(this.selectedIndex);
            }

            this.ensureSelectedVisible();
            this.requestRepaint();
            return true;
         case -38:
         case -1:
         case Canvas.KEY_NUM2:
            if (this.visibleCount != 0) {
               --this.selectedIndex;
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.visibleCount - 1;
               }

               this.selectItem(this.selectedIndex);
            }

            this.ensureSelectedVisible();
            this.requestRepaint();
            return true;
         // KEY_NUM3 and KEY_NUM9 jump five displayed rows up or down, stopping at the first or
         // last row instead of wrapping.
         case Canvas.KEY_NUM3:
            this.selectedIndex -= 5;
            if (this.selectedIndex < 0) {
               this.selectedIndex = 0;
            }

            this.selectItem(this.selectedIndex);
            this.ensureSelectedVisible();
            this.requestRepaint();
            return true;
         case Canvas.KEY_NUM9:
            this.selectedIndex += 5;
            if (this.selectedIndex >= this.visibleCount) {
               this.selectedIndex = this.visibleCount - 1;
            }

            this.selectItem(this.selectedIndex);
            this.ensureSelectedVisible();
            this.requestRepaint();
            return true;
         default:
            return false;
         }
      }
   }

   protected final boolean keyReleased(int code) {
      if (!this.focused) {
         return false;
      } else {
         return false;
      }
   }

   protected final boolean pointerPressed(int x, int y) {
      if (this.rows.size() == 0) {
         return false;
      } else {
         // The press point is remembered so pointerDragged can tell a drag from a tap.
         this.dragStartY = y;
         return true;
      }
   }

   protected final boolean pointerReleased(int x, int y) {
      if (this.rows.size() == 0) {
         return false;
      } else if (ScreenManager.pointerTarget == this) {
         this.scroller.fling(y);
         return true;
      } else {
         int row;
         // The tap's y is turned into a displayed row index. Adding rowHeight before dividing and
         // subtracting 1 afterwards keeps taps above the first row negative. For example, with top
         // 0, scrollY -40, no padding and 20 pixel rows, y 55 gives 115/20 - 1 = 4.
         if ((row = (y - (this.top + this.scrollY + this.padding) + this.rowHeight) / this.rowHeight - 1) >= 0 && row < this.rows.size()) {
            // Tapping the row that is already selected activates it; any other row is only
            // selected.
            if (row == this.selectedIndex) {
               this.activateSelected();
            } else {
               this.selectItem(row);
               this.ensureSelectedVisible();
               this.requestRepaint();
            }
         }

         return true;
      }
   }

   protected final boolean pointerDragged(int x, int y) {
      if (this.rows.size() == 0) {
         return false;
      } else {
         // Scrolling is possible only when the content is taller than the view.
         if (this.contentHeight > this.height) {
            if (ScreenManager.pointerTarget == this) {
               this.scroller.dragTo(y);
            } else if (y - this.dragStartY > ScreenManager.padding || y - this.dragStartY < -ScreenManager.padding) {
               ScreenManager.pointerTarget = this;
               this.scroller.startDrag(y);
            }
         }

         return true;
      }
   }

   public final void clearAll() {
      synchronized (Widget.lock) {
         this.rows.removeAllElements();
         this.groups.removeAllElements();
         this.selectedRow = -1;
         this.visibleCount = 0;
         this.selectedIndex = -1;
         this.currentGroup = null;
         this.scrollY = 0;
         this.dirty = true;
      }

      this.requestRepaint();
   }

   public final void removeGroup(LabelItem group) {
      try {
         synchronized (Widget.lock) {
            // Removing the only group is the same as clearing everything.
            if (this.groups.size() == 1) {
               this.clearAll();
               return;
            }

            // Later groups' starts and their rows' groupIndex values are shifted before anything
            // is removed, while the indices still refer to the old layout.
            this.decrementGroupStarts(group.groupIndex, group.itemCount);

            // rows after the removed group now belong to a group one index lower
            for(int i = group.startIndex + group.itemCount; i < this.rows.size(); ++i) {
               ListRow row = (ListRow)this.rows.elementAt(i);
               --row.groupIndex;
            }

            // Items are removed from the back toward the header, so the lower indices stay valid.
            // Only the enabled items of an expanded group were counted as displayed, so only those
            // reduce visibleCount.
            for(int i = group.startIndex + group.itemCount - 1; i > group.startIndex; --i) {
               if (group.expanded) {
                  ListRow row;
                  if ((row = (ListRow)this.rows.elementAt(i)).enabled) {
                     --this.visibleCount;
                  }
               }

               this.rows.removeElementAt(i);
            }

            this.rows.removeElementAt(group.startIndex);
            this.groups.removeElementAt(group.groupIndex);
            // Accounts for the removed header, which is always counted as displayed; the selection
            // is then reset to the first row.
            --this.visibleCount;
            this.selectItem(0);
            this.dirty = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.requestRepaint();
   }

   public final void removeItem(ListRow item, boolean enableItem) {
      synchronized (Widget.lock) {
         LabelItem group = (LabelItem)this.groups.elementAt(item.groupIndex);
         int localIndex;
         // localIndex is the item's position within its group, where 0 is the row right after the
         // header. Headers and rows that are not in the group fail this check and throw.
         if ((localIndex = this.rows.indexOf(item) - group.startIndex - 1) >= 0 && localIndex < group.itemCount - 1) {
            this.rows.removeElement(item);
            --group.itemCount;
            if (item.enabled) {
               --group.visibleItems;
               if (group.expanded) {
                  --this.visibleCount;
               }
            }

            this.decrementGroupStarts(item.groupIndex, 1);
            // The selected index moves back when an enabled row above the selection disappeared,
            // or when it now points past the last displayed row, but only if the group was
            // expanded.
            if ((item.enabled && group.startIndex + localIndex + 1 < this.selectedRow || this.selectedIndex >= this.visibleCount) && group.expanded) {
               --this.selectedIndex;
            }

            this.selectItem(this.selectedIndex);
            this.dirty = true;
         } else {
            throw new RuntimeException("Index out of bounds.");
         }
      }
   }

   public final void hideItem(ListRow item) {
      // Hiding an already hidden item does nothing. The item stays in rows and is only skipped
      // when counting and painting.
      if (item.enabled) {
         synchronized (Widget.lock) {
            int gi = item.groupIndex;
            LabelItem group = (LabelItem)this.groups.elementAt(gi);
            int localIndex;
            if ((localIndex = this.rows.indexOf(item) - group.startIndex - 1) >= 0 && localIndex < group.itemCount - 1) {
               --group.visibleItems;
               if (group.expanded) {
                  --this.visibleCount;
               }

               item.enabled = false;
               if ((group.startIndex + localIndex + 1 < this.selectedRow || this.selectedIndex >= this.visibleCount) && group.expanded) {
                  --this.selectedIndex;
               }

               this.selectItem(this.selectedIndex);
            } else {
               throw new RuntimeException("Item not found.");
            }
         }

         this.dirty = true;
      }
   }

   public final void showItem(ListRow item) {
      synchronized (Widget.lock) {
         // The reverse of hideItem: the item is counted again and, if it lies above the selected
         // row in an expanded group, the selected index moves down by one to keep the same row
         // selected.
         if (!item.enabled) {
            int gi = item.groupIndex;
            int itemIndex = this.rows.indexOf(item);
            LabelItem group = (LabelItem)this.groups.elementAt(gi);
            ++group.visibleItems;
            if (group.expanded) {
               ++this.visibleCount;
            }

            item.enabled = true;
            if (itemIndex < this.selectedRow && group.expanded) {
               ++this.selectedIndex;
            }

            this.selectItem(this.selectedIndex);
         } else {
            return;
         }
      }

      this.dirty = true;
   }

   public final void insertItem(int gi, int index, ListRow item) {
      LabelItem group;
      synchronized (Widget.lock) {
         item.groupIndex = gi;
         group = (LabelItem)this.groups.elementAt(gi);
         // index is a position among the group's items, and the number of items (itemCount - 1) is
         // also allowed, which appends the item. For example, a group with 3 items accepts 0 to 3.
         if (index < 0 || index > group.itemCount - 1) {
            throw new RuntimeException("Invalid insertion index.");
         }

         ++group.itemCount;
         if (item.enabled) {
            ++group.visibleItems;
         }

         this.rows.insertElementAt(item, group.startIndex + index + 1);
         this.incrementGroupStarts(gi, 1);
         if (group.expanded && item.enabled) {
            ++this.visibleCount;
         }

         // An insert at or above the selected row pushes that row down; its displayed index
         // changes only when the new row is actually displayed.
         if (group.startIndex + index + 1 <= this.selectedRow) {
            ++this.selectedRow;
            if (group.expanded && item.enabled) {
               ++this.selectedIndex;
               this.ensureSelectedVisible();
            }
         }

         this.dirty = true;
      }

      if (group.expanded) {
         this.requestRepaint();
      }

   }

   public final void addGroup(LabelItem group) {
      synchronized (Widget.lock) {
         this.currentGroup = group;
         // A new group always starts at the end of rows. The first group added to an empty list
         // gets the selection on its header.
         this.currentGroup.startIndex = this.rows.size();
         if (this.selectedIndex == -1) {
            this.selectedRow = 0;
            this.selectedIndex = 0;
            this.atGroupStart = true;
            this.selectedGroup = this.currentGroup;
         }

         this.groups.addElement(this.currentGroup);
         this.addRow(group);
         // addRow already counts the header for an expanded group, so only a collapsed group's
         // header is counted here.
         if (!group.expanded) { // addRow counted an expanded header already
            ++this.visibleCount;
         }
      }

      this.requestRepaint();
   }

   private void addRow(ListRow item) {
      synchronized (Widget.lock) {
         // Rows need a group to belong to, so addGroup must come first.
         if (this.currentGroup == null) {
            throw new RuntimeException("No groups created.");
         }

         if (this.currentGroup.itemCount == 0) {
            // The row height is taken from the group's first row, which is its header.
            this.rowHeight = item.getRowHeight();
         }

         this.rows.addElement(item);
         if (this.currentGroup.expanded && item.enabled) {
            ++this.visibleCount;
         }

         if (item.enabled) {
            ++this.currentGroup.visibleItems;
         }

         ++this.currentGroup.itemCount;
         // Rows always join the last group in the groups vector.
         item.groupIndex = this.groups.size() - 1;
         this.dirty = true;
      }

      if (this.currentGroup.expanded) {
         this.requestRepaint();
      }

   }

   public final LabelItem getSelectedGroup() {
      return this.selectedGroup;
   }

   public final ListRow getSelectedItem() {
      return (ListRow)this.rows.elementAt(this.selectedRow);
   }

   public final ListRow getItem(int gi, int index) {
      LabelItem group = (LabelItem)this.groups.elementAt(gi);
      // index 0 is the first item after the group's header.
      return (ListRow)this.rows.elementAt(group.startIndex + index + 1);
   }

   public final int getGroupItemCount(int i) {
      // The header is excluded, so this is the number of items in the group.
      return ((LabelItem)this.groups.elementAt(i)).itemCount - 1;
   }

   public final void setListener(ItemListener listener) {
      this.listener = listener;
   }

   public final void scrollBy(int offset) {
      // Only applies while a drag owns the pointer, and it uses the same clamping as
      // ensureSelectedVisible.
      if (ScreenManager.pointerTarget == this) {
         synchronized (Widget.lock) {
            this.scrollY += offset;
            if (this.scrollY + this.top + this.contentHeight < this.viewBottom) {
               this.scrollY = this.viewBottom - this.contentHeight - this.top;
            }

            if (this.scrollY > 0) {
               this.scrollY = 0;
            }

            this.scroller.setScrollY(this.scrollY);
         }

         this.requestRepaint();
      }
   }
}
