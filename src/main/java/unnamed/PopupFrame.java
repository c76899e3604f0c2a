/*
 * A popup list that fills three quarters of the available area, centred in it, and closes when a
 * press lands outside it. show() and close() push and pop it on the screen manager.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupFrame extends ListContainer
{
  private int availWidth;
  private int availHeight;

  public PopupFrame()
  {
    super(Widget.screenManager);
  }

  /**
   * Keeps the full available size for centring and gives the base list three quarters of it.
   * Example: 240×320 becomes 180×240.
   */
  protected final void resize(int w, int h) {
    this.availWidth = w;
    this.availHeight = h;
    super.resize(3 * w / 4, 3 * h / 4); }

  /**
   * The requested position is ignored; the frame is always centred. Example: 180×240 inside
   * 240×320 is placed at (30, 40).
   */
  protected final void setPosition(int x, int y) {
    super.setPosition((this.availWidth - this.width) / 2, (this.availHeight - this.height) / 2); }

  protected final void paintContent(Graphics g) {
    // Clip and panel both extend 1 px past the frame on every side, to draw a border around the
    // content.
    g.setClip(this.left - 1, this.top - 1, this.width + 2, this.height + 2);
    ScreenManager.drawPanel(g, ThemeLoader.popupFrameImage, this.left - 1, this.top - 1, this.width + 2, this.height + 2); }

  protected final boolean pointerPressed(int x, int y) {
    // A press outside the frame pops it and is consumed; a press inside goes to the list.
    if ((x < this.left) || (y < this.top) || (x > this.right) || (y > this.bottom)) {
      Widget.screenManager.popScreen(this);
      return true;
    }
    return super.pointerPressed(x, y); }

  public final void show() {
    Widget.screenManager.pushScreen(this); }

  public final void close() {
    Widget.screenManager.popScreen(this); }
}
