/*
 * A message bubble panel with a bold title line over a rich text view, and an optional avatar
 * drawn at the left for side 0 or at the right otherwise. Its height comes from the title line and
 * the text view, and the width left for text shrinks by the avatar and an 8 px gap while the
 * avatar is shown. A Copy command and a copy key both put the text into ClipboardHolder. Sizing
 * and placement hold Widget.lock.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBoxItem extends Panel
{
  private RichTextView textView;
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

    // The text view gets no padding of its own; this panel's padding places it.
    this.textView = new RichTextView(this);

    this.textView.setPaddingX(0);
    this.textView.setPaddingY(0);

    this.paddingX = 4;
    this.padding = 2;

    addCommand(new MenuItem(this, copyLabel));
    setCommandListener(new MenuCommandListener() {
      public final void onCommand(MenuItem c) {
        ClipboardHolder.text = TextBoxItem.this.textView.getText();
      }
    });
  }

  /**
   * Text width is the panel width minus avatar, gap and both side paddings. Example: 200 − (32 +
   * 8) − 8 = 152. The height left for text excludes the title line and three paddings. laidOut
   * lets later avatar changes resize the text.
   */
  protected final void resize(int width, int height) {
    synchronized (Widget.lock) {
      this.width = width;

      this.textView.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, height - ScreenManager.smallBoldFont.getHeight() - 3 * this.padding);

      updateHeight();
      this.laidOut = true;
    }
  }

  private void updateHeight()
  {
    synchronized (Widget.lock) {
      // Title line plus text plus two paddings and 2 px, but at least 32. Example: font 14, text
      // 40 and padding 2 give 60.
      this.height = (ScreenManager.smallBoldFont.getHeight() + this.textView.height + 2 * this.padding + 2);

      if (this.height < 32)
        this.height = 32;
    }
  }

  protected final void setPosition(int left, int top)
  {
    synchronized (Widget.lock) {
      super.setPosition(left, top);

      // For side 0 the text starts after the avatar column; otherwise the avatar sits at the right
      // and the text starts at left. The text view goes below the title by two paddings.
      this.textX = ((this.side == 0) ? left + this.iconWidth + this.iconGap : left);

      this.textView.setPosition(this.textX + this.paddingX, top + 2 * this.padding + ScreenManager.smallBoldFont.getHeight());
    }
  }

  /**
   * Recomputes the height before asking the owner to update, so the owner sees the new size.
   */
  protected final void update()
  {
    updateHeight();

    this.owner.update();
  }

  protected final void setFocused(boolean hasFocus) {
    super.setFocused(hasFocus);

    this.textView.setFocused(hasFocus);
  }

  protected final void setVisible(boolean shown) {
    super.setVisible(shown);

    this.textView.setVisible(shown);
  }

  /**
   * Repaints only the text view, and only when it is the stop widget.
   */
  protected final void paintUpTo(Graphics g, Widget stopAt) {
    if (stopAt == this.textView)
      this.textView.paint(g, false);
  }

  protected final void paint(Graphics g, boolean clear)
  {
    // Each clipRect narrows the clip further. The title and text are finally clipped to the
    // bubble, out of the avatar column.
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
        // The pointer image is anchored at its right edge, so for side 0 it lies just left of the
        // bubble, next to the avatar.
        g.drawImage(ThemeLoader.receivedPointerImage, this.textX + 1, this.top + 8, Graphics.TOP | Graphics.RIGHT);

        g.drawImage(this.icon, this.left, this.top, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.drawImage(ThemeLoader.sentPointerImage, this.left + this.width - (this.iconWidth + this.iconGap) - 1, this.top + 8, Graphics.TOP | Graphics.LEFT);

        g.drawImage(this.icon, this.left + this.width - this.iconWidth, this.top, Graphics.TOP | Graphics.LEFT);
      }

    }

    g.clipRect(this.left, this.top, this.width - this.textView.paddingX - 2, this.height);

    g.setColor(ThemeLoader.panelTextColor);
    g.setFont(ScreenManager.smallBoldFont);

    g.clipRect(this.textX, this.top, this.width - (this.textView.paddingX + 2 + this.iconWidth + this.iconGap), this.height);

    g.drawString(this.title, this.textX + this.paddingX + 2, this.top + this.padding + 2, Graphics.TOP | Graphics.LEFT);

    this.textView.paint(g, true);
  }

  public final void hide() {
    this.owner.requestRepaint();
  }

  protected final boolean keyPressed(int keyCode) {
    // Key -7, or key 3 while KeyTextInput.mode is 1, copies the text and consumes the key. Every
    // other key goes to the text view.
    if ((keyCode == -7) || ((KeyTextInput.mode == 1) && (keyCode == 3)))
    {
      ClipboardHolder.text = this.textView.getText();

      return true;
    }

    return this.textView.keyPressed(keyCode);
  }

  protected final boolean keyReleased(int keyCode) {
    return this.textView.keyReleased(keyCode);
  }

  protected final boolean pointerReleased(int x, int y) {
    return this.textView.pointerReleased(x, y);
  }

  public final boolean isEmpty()
  {
    return this.textView.isEmpty();
  }

  public final void addImage(Image image, String label) {
    this.textView.addImage(image, label);
  }

  public final void appendText(String text, int color) {
    this.textView.appendWithLinks(text, color);
  }

  public final void setHint(String text) {
    this.textView.appendWithLinks(text, this.side == 0 ? ThemeLoader.incomingMessageColor : ThemeLoader.outgoingMessageColor);
  }

  /**
   * If the avatar has no reserved width yet, setIconVisible reserves it; otherwise only a repaint
   * is needed. A hidden avatar is stored but changes nothing on screen.
   */
  public final void setAvatar(Image image) {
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

  /**
   * Showing needs an image: its width is reserved with an 8 px gap, and the text is resized once
   * laid out. Hiding, or having no image, reserves nothing.
   */
  public final void setIconVisible(boolean visible)
  {
    synchronized (Widget.lock) {
      if ((visible) && (this.icon != null)) {
        this.iconWidth = this.icon.getWidth();

        this.iconGap = 8;

        if (this.laidOut)
          this.textView.resize(this.width - (this.iconWidth + this.iconGap) - 2 * this.paddingX, this.height);
      }
      else
      {
        this.iconWidth = 0;

        this.iconGap = 0;
      }

      this.iconVisible = visible;
    }

    // Runs outside the lock. Once laid out, the height is recomputed and the owner updates and
    // repaints.
    if (this.laidOut) {
      updateHeight();

      this.owner.update();

      this.owner.requestRepaint();
    }
  }
}
