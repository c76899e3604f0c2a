package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBoxItem extends Panel
{
  private RichTextView textField;
  private Image icon;
  private int iconWidth = 0;

  private int iconGap = 0;
  private int textX;
  private boolean iconVisible = true;
  private int side;
  private static final String copyLabel = Strings.get("shGUICmdCopy");

  public TextBoxItem(Panel parent, String label, int side)
  {
    super(parent);

    this.label = label;
    this.side = side;

    this.textField = new RichTextView(this);

    this.textField.setBorder(0);
    this.textField.setSpacing(0);

    this.padding = 4;
    this.gap = 2;

    addCommand(new MenuItem(this, copyLabel));
  }

  protected final void resize(int width_, int height_) {
    synchronized (Component2.uiLock) {
      this.width = width_;

      this.textField.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.padding, height_ - ScreenManager.smallBoldFont.getHeight() - 3 * this.gap);

      updateHeight();
      this.sized = true;
    }
  }

  private void updateHeight()
  {
    synchronized (Component2.uiLock) {
      this.height = (ScreenManager.smallBoldFont.getHeight() + this.textField.height + 2 * this.gap + 2);

      if (this.height < 32)
        this.height = 32;
    }
  }

  protected final void setPosition(int left, int top)
  {
    synchronized (Component2.uiLock) {
      super.setPosition(left, top);

      this.textX = ((this.side == 0) ? left + this.iconWidth + this.iconGap : left);

      this.textField.setPosition(this.textX + this.padding, top + 2 * this.gap + ScreenManager.smallBoldFont.getHeight());
    }
  }

  protected final void update()
  {
    updateHeight();

    this.clock.refresh();
  }

  protected final void setFocus(boolean hasFocus) {
    super.setFocus(hasFocus);

    this.textField.setFocus(hasFocus);
  }

  protected final void setHighlight(boolean hilited) {
    super.setHighlight(hilited);

    this.textField.setHighlight(hilited);
  }

  protected final void paintUpTo(Graphics g, Component2 stopAt) {
    if (stopAt == this.textField)
      this.textField.paint(g, false);
  }

  protected final void paint(Graphics g, boolean clear)
  {
    g.clipRect(this.left, this.top, this.width, this.height);

    if (this.focused) {
      ScreenManager.drawPanel(g, (this.side == 0) ? ThemeLoader.imageE : ThemeLoader.imageF, this.textX, this.top, this.width - (this.iconWidth + this.iconGap), this.height);
    }
    else
    {
      ScreenManager.drawPanel(g, (this.side == 0) ? ThemeLoader.mainImage : ThemeLoader.imageC, this.textX, this.top, this.width - (this.iconWidth + this.iconGap), this.height);
    }

    if ((this.icon != null) && (this.iconVisible)) {
      if (this.side == 0) {
        g.drawImage(ThemeLoader.secondaryImage, this.textX + 1, this.top + 8, 24);

        g.drawImage(this.icon, this.left, this.top, 20);
      }
      else
      {
        g.drawImage(ThemeLoader.imageD, this.left + this.width - (this.iconWidth + this.iconGap) - 1, this.top + 8, 20);

        g.drawImage(this.icon, this.left + this.width - this.iconWidth, this.top, 20);
      }

    }

    g.clipRect(this.left, this.top, this.width - this.textField.padding - 2, this.height);

    g.setColor(ThemeLoader.themeColor10);
    g.setFont(ScreenManager.smallBoldFont);

    g.clipRect(this.textX, this.top, this.width - (this.textField.padding + 2 + this.iconWidth + this.iconGap), this.height);

    g.drawString(this.label, this.textX + this.padding + 2, this.top + this.gap + 2, 20);

    this.textField.paint(g, true);
  }

  public final void hide() {
    this.clock.pause();
  }

  protected final boolean handleKey(int keyCode) {
    if ((keyCode == -7) || ((KeyTextInput.mode == 1) && (keyCode == 3)))
    {
      ClipboardHolder.text = this.textField.getText();

      return true;
    }

    return this.textField.handleKey(keyCode);
  }

  protected final boolean forwardKey(int keyCode) {
    return this.textField.forwardKey(keyCode);
  }

  protected final boolean pointerReleased(int x, int y) {
    return this.textField.pointerReleased(x, y);
  }

  public final boolean getText()
  {
    return this.textField.isEmpty();
  }

  public final void setIcon(Image image, String label) {
    this.textField.addImage(image, label);
  }

  public final void setText(String text, int color) {
    this.textField.appendWithLinks(text, color);
  }

  public final void setHint(String text) {
    this.textField.appendWithLinks(text, this.side == 0 ? ThemeLoader.themeColor37 : ThemeLoader.themeColor38);
  }

  public final void setImage(Image image) {
    this.icon = image;

    if (this.iconVisible)
      if (this.iconWidth == 0) {
        setIconVisible(true);
      }
      else
      {
        this.clock.pause();
      }
  }

  public final void setIconVisible(boolean visible)
  {
    synchronized (Component2.uiLock) {
      if ((visible) && (this.icon != null)) {
        this.iconWidth = this.icon.getWidth();

        this.iconGap = 8;

        if (this.sized)
          this.textField.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.padding, this.height);
      }
      else
      {
        this.iconWidth = 0;

        this.iconGap = 0;
      }

      this.iconVisible = visible;
    }

    if (this.sized) {
      updateHeight();

      this.clock.refresh();

      this.clock.pause();
    }
  }
}
