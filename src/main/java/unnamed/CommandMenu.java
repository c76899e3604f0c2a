/*
 * Shows a list of menu items as a popup screen, and opens nested submenus as further instances
 * shifted right by their depth. showItems fills the list with the enabled items and pushes the
 * menu onto the screen manager. Keys or a pointer release then either open a child menu beside the
 * selected row, or close every menu and pass the item to a shared dispatcher. Each menu keeps a
 * reference to its open child, so close() pops the chain from the innermost menu outward. layout
 * sizes the menu to the widest bold label, within a minimum and the width it was given.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CommandMenu extends ListContainer
{
  private static final String cancelLabel = Strings.get("shGUICmdCancel");
  private static final String selectLabel = Strings.get("shGUICmdSelect");
  private Vector menuItems;
  /**
   * Nesting level: 0 for the top menu and one more per submenu. Each level shifts the menu 10 px
   * right and lowers its minimum width by 6 px.
   */
  private int depth = 0;
  /**
   * Upper limit for the menu's top edge, set by showItems; -1 means there is no limit.
   */
  private int maxHeight = -1;

  /**
   * Child menu opened from this one. close() closes it before popping this menu.
   */
  private CommandMenu submenu;
  /**
   * One dispatcher serves every menu. runCommand is static synchronized, so commands are
   * dispatched one at a time.
   */
  private static CallbackDispatcher dispatcher = new CallbackDispatcher();

  CommandMenu(Panel parent)
  {
    super(parent);

    this.padding = 4;
    this.paddingX = 4;
  }
  /**
   * Whenever this menu is made visible, its submenu reference is dropped, so a later close() pops
   * only this menu.
   */
  protected final void setVisible(boolean focused) {
    super.setVisible(focused);

    if (focused) this.submenu = null;
  }

  protected final void resize(int width, int height) {
    this.width = width;
    this.height = height;

    super.resize(this.width, this.height);
  }

  /**
   * The base position is applied once before bottom is read, and again after x and y are adjusted.
   */
  protected final void setPosition(int x, int y) {
    super.setPosition(x, y);

    x += 10 * this.depth;

    // If the content is shorter than the space from y to bottom, the menu is moved down to end at
    // bottom and shrunk to its content. It is then lifted to maxHeight when a limit is set.
    // Example: bottom 300, contentHeight 100 and y 0 give y 200; with maxHeight 150, y becomes
    // 150.
    if (this.bottom - this.contentHeight > y) {
      y = this.bottom - this.contentHeight;

      this.height = this.contentHeight;

      if ((y > this.maxHeight) && (this.maxHeight != -1)) {
        y = this.maxHeight;
      }
    }

    super.setPosition(x, y);
  }

  /**
   * Width is the widest label plus 3 paddings and 18 px, at least three quarters of the given
   * width minus 6 px per level, and never more than the given width. Example: width 240, depth 1,
   * widest label 80 and paddingX 4 give 110, raised to 174, which is kept because it is under 240.
   */
  protected final void layout() {
    int maxLabelWidth = 0;
    for (int i = 0; i < this.menuItems.size(); i++) {
      MenuItem m = (MenuItem)this.menuItems.elementAt(i);

      int w = ScreenManager.bodyBoldFont.stringWidth(m.label);

      if (maxLabelWidth < w) {
        maxLabelWidth = w;
      }
    }

    int prefWidth = maxLabelWidth + (3 * this.paddingX + 18);

    if (prefWidth < 3 * this.width / 4 - this.depth * 6) {
      prefWidth = 3 * this.width / 4 - this.depth * 6;
    }

    if (prefWidth < this.width) {
      this.width = prefWidth;
    }

    super.layout();
  }

  /**
   * Records depth and the top-edge limit, refills the list, and then pushes the menu so it becomes
   * the active screen.
   */
  protected final void showItems(Vector menu, int depth, int maxHeight) {
    this.depth = depth;
    this.maxHeight = maxHeight;
    this.menuItems = menu;
    clearItems(false);
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = (MenuItem)menu.elementAt(i);

      // Disabled items are left out of the list, but layout still measures their labels because it
      // reads menuItems.
      if (item.enabled) {
        addItem(item, false);
      }
    }

    Widget.screenManager.pushScreen(this);
  }

  /**
   * An item with children opens a new menu one level deeper. Any other item closes all menus and
   * then runs its command.
   */
  private void openSelected() {
    MenuItem item = (MenuItem)super.getSelectedItem();
    Vector children = item.getChildren();

    if (children != null) {
      this.submenu = new CommandMenu(Widget.screenManager);

      // The child's limit is the selected row's top edge on screen, so the submenu's top is never
      // placed below the row that opened it.
      this.submenu.showItems(children, this.depth + 1, this.top + this.padding + this.scrollY + this.selectedRow * this.itemHeight);

      return;
    }

    ScreenManager.closeMenu();

    runCommand(item);
  }

  /**
   * Keys -6, -5 and -42 open the selection, -7 closes every menu, -3 closes only this level, and
   * -4 opens the selection only when it has children.
   */
  protected final boolean keyPressed(int keyCode) {
    switch (keyCode)
    {
    case -6:
    case -5:
    case -42:
      openSelected();

      return true;
    case -7:
      ScreenManager.closeMenu();

      return true;
    case -3:
      close();

      return true;
    case -4:
      MenuItem menuItem = (MenuItem)super.getSelectedItem();

      if (menuItem.getChildren() != null) {
        openSelected();
      }

      return true;
    }

    // Every other key goes to the list's own handling, and the event is still reported as handled.
    super.keyPressed(keyCode);

    return true;
  }

  /**
   * Repeats of key -6 are not handled, so holding it does not open items again. All other repeats
   * act as presses.
   */
  protected final boolean keyRepeated(int keyCode)
  {
    if (keyCode == -6) return false;

    return keyPressed(keyCode);
  }

  /**
   * A release outside the menu's rectangle closes only this level.
   */
  protected final boolean pointerReleased(int x, int y) {
    if ((y < this.top) || (y > this.top + this.height) || (x < this.left) || (x > this.left + this.width))
    {
      close();

      return true;
    }

    // When the recorded pointer target is something other than the menu itself, the base release
    // handling runs first and the selected item is then opened.
    if (ScreenManager.pointerTarget != this) {
      super.pointerReleased(x, y);

      openSelected();

      return true;
    }

    return super.pointerReleased(x, y);
  }

  protected final void paintContent(Graphics g) {
    ScreenManager.drawPanel(g, ThemeLoader.dialogPanelImage, this.left, this.top, this.width, this.height);
  }

  /**
   * Draws the base list, then the submenu arrows, and finally the select and cancel soft-key
   * labels.
   */
  protected final void paint(Graphics g, boolean clear) {
    super.paint(g, clear);
    g.setFont(ScreenManager.bodyBoldFont);

    int y = this.top + this.padding + this.scrollY;

    for (int i = 0; i < this.items.size(); i++) {
      MenuItem item = (MenuItem)this.items.elementAt(i);
      // The loop stops at the first row that starts below the bottom edge; the check below skips
      // rows lying wholly above the top.
      if (y > this.bottom) break;

      // Items with a submenu get an arrow.
      if ((y + this.itemHeight >= this.top) && (item.getChildren() != null))
      {
        g.drawImage(ThemeLoader.submenuArrowImage, this.left + this.contentWidth - 2 * this.paddingX, y + this.itemHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
      }

      y += this.itemHeight;
    }

    Widget.screenManager.paintSoftKeys(g, selectLabel, cancelLabel);
  }

  /**
   * Closes any open child first, so nested menus leave the screen stack innermost first.
   */
  public final void close()
  {
    if (this.submenu != null) {
      this.submenu.close();

      this.submenu = null;
    }

    Widget.screenManager.popScreen(this);
  }

  public static synchronized void runCommand(MenuItem item) {
    dispatcher.dispatch(item);
  }
}
