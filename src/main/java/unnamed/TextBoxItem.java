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

    this.title = label;
    this.side = side;

    this.textField = new RichTextView(this);

    this.textField.setPaddingX(0);
    this.textField.setPaddingY(0);

    this.paddingX = 4;
    this.padding = 2;

    addCommand(new MenuItem(this, copyLabel));
    setCommandListener(new CommandListener2() {
      public final void onCommand(MenuItem c) {
        ClipboardHolder.text = TextBoxItem.this.textField.getText();
      }
    });
  }

  protected final void resize(int width_, int height_) {
    synchronized (Component2.lock) {
      this.width = width_;

      this.textField.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, height_ - ScreenManager.smallBoldFont.getHeight() - 3 * this.padding);

      updateHeight();
      this.laidOut = true;
    }
  }

  private void updateHeight()
  {
    synchronized (Component2.lock) {
      this.height = (ScreenManager.smallBoldFont.getHeight() + this.textField.height + 2 * this.padding + 2);

      if (this.height < 32)
        this.height = 32;
    }
  }

  protected final void setPosition(int left, int top)
  {
    synchronized (Component2.lock) {
      super.setPosition(left, top);

      this.textX = ((this.side == 0) ? left + this.iconWidth + this.iconGap : left);

      this.textField.setPosition(this.textX + this.paddingX, top + 2 * this.padding + ScreenManager.smallBoldFont.getHeight());
    }
  }

  protected final void update()
  {
    updateHeight();

    this.owner.update();
  }

  protected final void setFocused(boolean hasFocus) {
    super.setFocused(hasFocus);

    this.textField.setFocused(hasFocus);
  }

  protected final void setVisible(boolean hilited) {
    super.setVisible(hilited);

    this.textField.setVisible(hilited);
  }

  protected final void paintUpTo(Graphics g, Component2 stopAt) {
    if (stopAt == this.textField)
      this.textField.paint(g, false);
  }

  protected final void paint(Graphics g, boolean clear)
  {
    g.clipRect(this.left, this.top, this.width, this.height);

    if (this.focused) {
      ScreenManager.drawPanel(g, (this.side == 0) ? ThemeLoader.highlightPanelImage : ThemeLoader.sentHighlightPanelImage, this.textX, this.top, this.width - (this.iconWidth + this.iconGap), this.height);
    }
    else
    {
      ScreenManager.drawPanel(g, (this.side == 0) ? ThemeLoader.panelImage : ThemeLoader.sentPanelImage, this.textX, this.top, this.width - (this.iconWidth + this.iconGap), this.height);
    }

    if ((this.icon != null) && (this.iconVisible)) {
      if (this.side == 0) {
        g.drawImage(ThemeLoader.receivedPointerImage, this.textX + 1, this.top + 8, 24);

        g.drawImage(this.icon, this.left, this.top, 20);
      }
      else
      {
        g.drawImage(ThemeLoader.sentPointerImage, this.left + this.width - (this.iconWidth + this.iconGap) - 1, this.top + 8, 20);

        g.drawImage(this.icon, this.left + this.width - this.iconWidth, this.top, 20);
      }

    }

    g.clipRect(this.left, this.top, this.width - this.textField.paddingX - 2, this.height);

    g.setColor(ThemeLoader.panelTextColor);
    g.setFont(ScreenManager.smallBoldFont);

    g.clipRect(this.textX, this.top, this.width - (this.textField.paddingX + 2 + this.iconWidth + this.iconGap), this.height);

    g.drawString(this.title, this.textX + this.paddingX + 2, this.top + this.padding + 2, 20);

    this.textField.paint(g, true);
  }

  public final void hide() {
    this.owner.requestRepaint();
  }

  protected final boolean keyPressed(int keyCode) {
    if ((keyCode == -7) || ((KeyTextInput.mode == 1) && (keyCode == 3)))
    {
      ClipboardHolder.text = this.textField.getText();

      return true;
    }

    return this.textField.keyPressed(keyCode);
  }

  protected final boolean keyReleased(int keyCode) {
    return this.textField.keyReleased(keyCode);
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
    this.textField.appendWithLinks(text, this.side == 0 ? ThemeLoader.incomingMessageColor : ThemeLoader.outgoingMessageColor);
  }

  public final void setImage(Image image) {
    this.icon = image;

    if (this.iconVisible)
      if (this.iconWidth == 0) {
        setIconVisible(true);
      }
      else
      {
        this.owner.requestRepaint();
      }
  }

  public final void setIconVisible(boolean visible)
  {
    synchronized (Component2.lock) {
      if ((visible) && (this.icon != null)) {
        this.iconWidth = this.icon.getWidth();

        this.iconGap = 8;

        if (this.laidOut)
          this.textField.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, this.height);
      }
      else
      {
        this.iconWidth = 0;

        this.iconGap = 0;
      }

      this.iconVisible = visible;
    }

    if (this.laidOut) {
      updateHeight();

      this.owner.update();

      this.owner.requestRepaint();
    }
  }
}
