package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabPanel extends Panel {
   private int tabScroll;
   private Vector tabs;
   private int selectedIndex;
   private Panel selectedTab;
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
         Component2 tab;
         (tab = (Component2)this.tabs.elementAt(i)).resize(tw, th);
      }

      this.laidOut = true;
   }

   protected final void setPosition(int x, int y) {
      super.setPosition(x, y);
      int tx = x + this.paddingX;
      int ty = y + this.tabBarHeight + this.padding;

      for(int i = 0; i < this.tabs.size(); ++i) {
         Component2 tab;
         (tab = (Component2)this.tabs.elementAt(i)).setPosition(tx, ty);
      }

   }

   protected final void paintUpTo(Graphics g, Component2 tab) {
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
         int x = this.left + this.tabScroll;

         for(int tw = 0; tw < this.tabs.size(); ++tw) {
            Panel tab = (Panel)this.tabs.elementAt(tw);
            int startX = x;
            int tx = x;
            Panel tab1 = tab;
            Graphics g1 = g;
            TabPanel this1 = this;
            int tw1 = 0;
            int ty = this1.top + this1.padding;
            Image img;
            if (tab1 == this1.selectedTab) {
               g1.setColor(ThemeLoader.selectedTabTextColor);
               g1.setFont(ScreenManager.bodyBoldFont);
               if (tab1.getLabel() != null) {
                  tw1 = ScreenManager.bodyBoldFont.stringWidth(tab1.getLabel());
               }

               img = ThemeLoader.selectedTabImage;
            } else {
               if (tab1.visible) {
                  g1.setColor(ThemeLoader.alertedTabTextColor);
               } else {
                  g1.setColor(ThemeLoader.tabTextColor);
               }

               g1.setFont(ScreenManager.bodyFont);
               if (tab1.getLabel() != null) {
                  tw1 = ScreenManager.bodyFont.stringWidth(tab1.getLabel());
               }

               img = ThemeLoader.tabImage;
            }

            // a 16 pixel high image is drawn as left cap, stretched middle in 48 pixel pieces and right cap
            if (img.getHeight() == 16) {
               int ih = img.getHeight();
               g1.drawRegion(img, 0, 0, 8, ih, 0, tx, ty, 20);
               tx += 8;

               int chunk;
               for(int w = tw1; w > 0; w -= chunk) {
                  chunk = w > 48 ? 48 : w;
                  g1.drawRegion(img, 8, 0, chunk, ih, 0, tx, ty, 20);
                  tx += chunk;
               }

               g1.drawRegion(img, 56, 0, 8, ih, 0, tx, ty, 20);
               tx -= tw1 + 8;
            } else {
               ScreenManager.drawPanel(g1, img, tx, ty, tw1 + 16, this1.tabBarHeight);
            }

            if (tab1.getLabel() != null) {
               g1.drawString(tab1.getLabel(), tx + 8, ty + this1.tabBarHeight - 1, 36);
            }

            x = startX + (tw1 + 16);
         }

         if (this.selectedTab != null) {
            this.selectedTab.paint(g, true);
         }

         Component2.screenManager.paintCommands(g, false);
      }
   }

   private boolean handleTabKey(int key) {
      switch(key) {
      case -4:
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
      if (this.selectedTab != null && x >= this.left + 2 && y >= this.top + this.tabBarHeight && x <= this.left + this.width - 2 && y <= this.top + this.height - 2) {
         return this.selectedTab.pointerReleased(x, y);
      } else {
         int index;
         for(index = this.tabs.size() - 1; index >= 0 && x <= this.tabOffset((Component2)this.tabs.elementAt(index)) + this.tabScroll; --index) {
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

   private int tabOffset(Component2 tab) {
      int x = this.left;

      for(int i = 0; i < this.tabs.size(); ++i) {
         Component2 c;
         if ((c = (Component2)this.tabs.elementAt(i)) == tab) {
            break;
         }

         Font font = c == this.selectedTab ? ScreenManager.bodyBoldFont : ScreenManager.bodyFont;
         String s = ((Component2)this.tabs.elementAt(i)).getLabel();
         x += (s == null ? 0 : font.stringWidth(s)) + 16;
      }

      return x;
   }

   public final void addTab(Panel tab) {
      synchronized (Component2.lock) {
         if (this.laidOut) {
            tab.resize(this.width - 2 * this.paddingX, this.height - this.tabBarHeight - 2 * this.padding);
            tab.setPosition(this.left + this.paddingX, this.top + this.tabBarHeight + this.padding);
         }

         this.tabs.addElement(tab);
         if (this.tabs.size() == 1) {
            this.setSelectedTab(tab);
         }
      }

      this.requestRepaint();
   }

   public final void removeTab(Panel tab) {
      synchronized (Component2.lock) {
         int index = this.tabs.indexOf(tab);
         this.tabs.removeElement(tab);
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

   public final void select(Panel tab) {
      if (tab != this.selectedTab && !tab.visible) {
         tab.visible = true;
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
      synchronized (Component2.lock) {
         tab.visible = false;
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
         int offset = this.tabOffset((Component2)this.selectedTab);
         int width = 16;
         if (this.laidOut && this.selectedTab.getLabel() != null) {
            width += ScreenManager.bodyBoldFont.stringWidth(this.selectedTab.getLabel());
         }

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

   public final boolean containsTab(Component2 tab) {
      return this.tabs.contains(tab);
   }

   protected final void clearMenu() {
      if (this.selectedTab != null) {
         this.selectedTab.clearMenu();
      }

      super.clearMenu();
   }
}
