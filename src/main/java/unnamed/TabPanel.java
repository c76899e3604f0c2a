/*
 * Shows one child panel at a time below a horizontal bar of tab labels. setSelectedTab hides and
 * unfocuses the previous tab, shows or focuses the new one when this panel is shown or focused,
 * and scrolls the bar so the new label fits. Every tab gets the same area below the bar, sized in
 * resize and placed in setPosition, or in addTab for tabs added later. Key and pointer events go
 * to the selected tab first; unhandled keys fall through to the input handler and then to tab
 * switching, and taps on the bar pick the tab under the pointer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabPanel extends Panel {
   /**
    * Horizontal offset of the first label from the left edge. It starts at 20 and changes only in
    * setSelectedTab.
    */
   private int tabScroll;
   private Vector tabs;
   private int selectedIndex;
   private Panel selectedTab;
   /**
    * Set in resize from the bold font's height plus 2, but never less than 16. For example, a 13
    * pixel font gives 16 and an 18 pixel font gives 20.
    */
   private int tabBarHeight;
   private Image icon;

   public TabPanel(Panel parent) {
      super(parent);
      this.tabScroll = 20;
      this.tabs = new Vector();
      this.icon = null;
   }

   protected final void resize(int width, int height) {
      this.width = width;
      this.height = height;
      this.tabBarHeight = ScreenManager.bodyBoldFont.getHeight() + 2 < 16 ? 16 : ScreenManager.bodyBoldFont.getHeight() + 2;
      int tw = this.width - 2 * this.paddingX;
      int th = this.height - this.tabBarHeight - this.padding;

      for(int i = 0; i < this.tabs.size(); ++i) {
         Widget tab;
         (tab = (Widget)this.tabs.elementAt(i)).resize(tw, th);
      }

      this.laidOut = true;
   }

   protected final void setPosition(int x, int y) {
      super.setPosition(x, y);
      int tx = x + this.paddingX;
      // Every tab is placed below the bar and its padding.
      int ty = y + this.tabBarHeight + this.padding;

      for(int i = 0; i < this.tabs.size(); ++i) {
         Widget tab;
         (tab = (Widget)this.tabs.elementAt(i)).setPosition(tx, ty);
      }

   }

   protected final void paintUpTo(Graphics g, Widget tab) {
      // The selected tab stands in for this panel's content, so painting up to a child goes
      // through it.
      if (tab == this.selectedTab) {
         this.selectedTab.paint(g, false);
      } else {
         this.selectedTab.paintUpTo(g, tab);
      }

   }

   protected final void setFocused(boolean focused) {
      super.setFocused(focused);
      if (this.selectedTab != null) {
         this.selectedTab.setFocused(focused);
      }

   }

   protected final void setVisible(boolean visible) {
      super.setVisible(visible);
      if (this.selectedTab != null) {
         this.selectedTab.setVisible(visible);
      }

   }

   protected final void paint(Graphics g, boolean clear) {
      if (this.laidOut) {
         g.clipRect(this.left, this.top, this.width, this.height);
         g.setColor(ThemeLoader.tabBarColor);
         g.fillRect(this.left, this.top, this.width, this.height);
         g.setColor(ThemeLoader.tabLineColor);
         g.drawLine(this.left, this.top + this.padding + this.tabBarHeight - 1, this.left + this.width, this.top + this.padding + this.tabBarHeight - 1);
         // Each label takes its text width plus 16 pixels: an 8 pixel cap on each side. For
         // example, a 30 pixel title gives a 46 pixel tab, and the next tab starts 46 pixels
         // further right.
         int x = this.left + this.tabScroll;

         for(int i = 0; i < this.tabs.size(); ++i) {
            Panel tab = (Panel)this.tabs.elementAt(i);
            int startX = x;
            int tx = x;
            int labelWidth = 0;
            int ty = this.top + this.padding;
            Image img;
            // The selected tab uses the bold font and selected image; other tabs use the alert
            // color when highlighted.
            if (tab == this.selectedTab) {
               g.setColor(ThemeLoader.selectedTabTextColor);
               g.setFont(ScreenManager.bodyBoldFont);
               if (tab.getTitle() != null) {
                  labelWidth = ScreenManager.bodyBoldFont.stringWidth(tab.getTitle());
               }

               img = ThemeLoader.selectedTabImage;
            } else {
               if (tab.highlighted) {
                  g.setColor(ThemeLoader.alertedTabTextColor);
               } else {
                  g.setColor(ThemeLoader.tabTextColor);
               }

               g.setFont(ScreenManager.bodyFont);
               if (tab.getTitle() != null) {
                  labelWidth = ScreenManager.bodyFont.stringWidth(tab.getTitle());
               }

               img = ThemeLoader.tabImage;
            }

            // a 16 pixel high image is drawn as left cap, stretched middle in 48 pixel pieces and right cap
            if (img.getHeight() == 16) {
               int ih = img.getHeight();
               g.drawRegion(img, 0, 0, 8, ih, 0, tx, ty, Graphics.TOP | Graphics.LEFT);
               tx += 8;

               int chunk;
               for(int w = labelWidth; w > 0; w -= chunk) {
                  chunk = w > 48 ? 48 : w;
                  g.drawRegion(img, 8, 0, chunk, ih, 0, tx, ty, Graphics.TOP | Graphics.LEFT);
                  tx += chunk;
               }

               g.drawRegion(img, 56, 0, 8, ih, 0, tx, ty, Graphics.TOP | Graphics.LEFT);
               // Moves tx back to the tab's left edge so the text below starts after the left cap.
               tx -= labelWidth + 8;
            } else {
               ScreenManager.drawPanel(g, img, tx, ty, labelWidth + 16, this.tabBarHeight);
            }

            if (tab.getTitle() != null) {
               g.drawString(tab.getTitle(), tx + 8, ty + this.tabBarHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
            }

            x = startX + (labelWidth + 16);
         }

         // The selected tab is painted after the bar, and the soft-key commands are painted last,
         // on top.
         if (this.selectedTab != null) {
            this.selectedTab.paint(g, true);
         }

         Widget.screenManager.paintCommands(g, false);
      }
   }

   private boolean handleTabKey(int key) {
      switch(key) {
      case -4:
         // -4 moves to the next tab and -3 to the previous one, with no wrap-around, so the key
         // goes unhandled at either end.
         if (this.selectedIndex < this.tabs.size() - 1) {
            ++this.selectedIndex;
            this.selectIndex(this.selectedIndex);
            return true;
         }

         return false;
      case -3:
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
            this.selectIndex(this.selectedIndex);
            return true;
         }

         return false;
      default:
         return false;
      }
   }

   protected final boolean keyPressed(int code) {
      if (!this.focused) {
         return false;
      } else if (this.selectedTab != null && this.selectedTab.keyPressed(code)) {
         return true;
      } else if (this.inputHandler != null && this.inputHandler.handleKey(code)) {
         return true;
      } else {
         return this.handleTabKey(code);
      }
   }

   protected final boolean keyReleased(int code) {
      if (!this.focused) {
         return false;
      } else if (this.selectedTab != null && this.selectedTab.keyReleased(code)) {
         return true;
      } else {
         return false;
      }
   }

   protected final boolean keyRepeated(int code) {
      if (!this.focused) {
         return false;
      } else if (this.selectedTab != null && this.selectedTab.keyRepeated(code)) {
         return true;
      } else if (this.inputHandler != null && this.inputHandler.handleEvent(this, code)) {
         return true;
      } else {
         return this.handleTabKey(code);
      }
   }

   protected final boolean pointerReleased(int x, int y) {
      // Taps inside the content area, with a 2 pixel margin, go to the selected tab; all other
      // taps are treated as taps on the tab bar.
      if (this.selectedTab != null && x >= this.left + 2 && y >= this.top + this.tabBarHeight && x <= this.left + this.width - 2 && y <= this.top + this.height - 2) {
         return this.selectedTab.pointerReleased(x, y);
      } else {
         int index;
         // Searches from the last tab down for the first label whose left edge lies left of x. For
         // example, with labels starting at 0, 46 and 100 pixels, x at 60 past the start picks
         // index 1; a tap left of the first label gives -1 and is not handled.
         for(index = this.tabs.size() - 1; index >= 0 && x <= this.tabOffset((Widget)this.tabs.elementAt(index)) + this.tabScroll; --index) {
         }

         if (index != -1) {
            this.selectIndex(index);
            return true;
         } else {
            return false;
         }
      }
   }

   protected final boolean pointerPressed(int x, int y) {
      return this.selectedTab != null ? this.selectedTab.pointerPressed(x, y) : false;
   }

   protected final boolean pointerDragged(int x, int y) {
      return this.selectedTab != null ? this.selectedTab.pointerDragged(x, y) : false;
   }

   private int tabOffset(Widget tab) {
      // Adds up the widths of the tabs before the given one, using the bold font for the selected
      // tab, the same way paint does, so hit tests and scrolling match what is drawn. A tab that
      // is not in the list gets the end of the last label.
      int x = this.left;

      for(int i = 0; i < this.tabs.size(); ++i) {
         Widget c;
         if ((c = (Widget)this.tabs.elementAt(i)) == tab) {
            break;
         }

         Font font = c == this.selectedTab ? ScreenManager.bodyBoldFont : ScreenManager.bodyFont;
         String s = ((Widget)this.tabs.elementAt(i)).getTitle();
         x += (s == null ? 0 : font.stringWidth(s)) + 16;
      }

      return x;
   }

   public final void addTab(Panel tab) {
      synchronized (Widget.lock) {
         // Before the first layout, tabs are sized by resize instead.
         if (this.laidOut) {
            tab.resize(this.width - 2 * this.paddingX, this.height - this.tabBarHeight - 2 * this.padding);
            tab.setPosition(this.left + this.paddingX, this.top + this.tabBarHeight + this.padding);
         }

         this.tabs.addElement(tab);
         // The first tab added becomes the selected one.
         if (this.tabs.size() == 1) {
            this.setSelectedTab(tab);
         }
      }

      this.requestRepaint();
   }

   public final void removeTab(Panel tab) {
      synchronized (Widget.lock) {
         int index = this.tabs.indexOf(tab);
         this.tabs.removeElement(tab);
         // The selection moves back when the removed tab lay before it or when it now points past
         // the end. For example, with A, B and C and C selected, removing A reselects C at index
         // 1, and removing C selects B. An index of -1 means no tabs are left.
         if (index < this.selectedIndex || this.selectedIndex >= this.tabs.size()) {
            --this.selectedIndex;
         }

         if (this.selectedIndex == -1) {
            this.selectedTab = null;
            this.requestRepaint();
         } else {
            this.selectIndex(this.selectedIndex);
         }
      }
   }

   public final void highlightTab(Panel tab) {
      // Only tabs other than the selected one are marked; selecting a tab clears the mark again.
      if (tab != this.selectedTab && !tab.highlighted) {
         tab.highlighted = true;
         this.requestRepaint();
      }
   }

   public final Panel getTab(int i) {
      return (Panel)this.tabs.elementAt(i);
   }

   private void selectIndex(int i) {
      this.setSelectedTab((Panel)this.tabs.elementAt(i));
   }

   public final void setSelectedTab(Panel tab) {
      synchronized (Widget.lock) {
         tab.highlighted = false;
         this.selectedIndex = this.tabs.indexOf(tab);
         if (this.selectedTab != null) {
            this.selectedTab.setFocused(false);
            this.selectedTab.setVisible(false);
         }

         this.selectedTab = tab;
         if (this.shown) {
            this.selectedTab.setVisible(true);
         }

         if (this.focused) {
            this.selectedTab.setFocused(true);
         }

         // scroll the tab bar so the selected tab lies fully inside it
         int offset = this.tabOffset((Widget)this.selectedTab);
         // The label width is added only after layout; before that, only the 16 pixels of caps
         // count.
         int width = 16;
         if (this.laidOut && this.selectedTab.getTitle() != null) {
            width += ScreenManager.bodyBoldFont.stringWidth(this.selectedTab.getTitle());
         }

         // Keeps the label's right edge 20 pixels inside the bar, then makes sure its left edge is
         // at least 20 pixels from the left. For example, with width 240, left 0, offset 200 and a
         // 50 pixel tab, 270 > 220, so tabScroll becomes 240-20-50-200-1 = -31.
         if (this.tabScroll + offset + width > this.width - 20) {
            this.tabScroll = this.width - 20 - width - offset - 1;
         }

         if (this.tabScroll + offset < this.left + 20) {
            this.tabScroll = this.left + 20 - offset;
         }
      }

      this.requestRepaint();
   }

   public final int getTabCount() {
      return this.tabs.size();
   }

   public final boolean containsTab(Widget tab) {
      return this.tabs.contains(tab);
   }

   protected final void buildMenu() {
      // The selected tab adds its menu entries first, then this panel adds its own.
      if (this.selectedTab != null) {
         this.selectedTab.buildMenu();
      }

      super.buildMenu();
   }
}
