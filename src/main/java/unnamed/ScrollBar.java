package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
{
  private int x;
  private int y;

  private int trackHeight;

  private int length;

  private int thumbSize;

  private int dragStart;

  private int total;

  private int visible;

  private int delta;

  private Focusable listener;

  private long lastTime;

  private static ScrollAnimator timer;

  static { timer = new ScrollAnimator(); timer.start(); }
  public ScrollBar(Focusable maybe) {
    listener = maybe;
  }

  final void setBounds(int x, int y, int max, int visible, int total, int pos) {
      this.x = x;
      this.y = y;
      this.trackHeight = max - 16;
      this.visible = visible;
      this.total = total;
      length = pos;

      max -= 16;

      thumbSize = max * visible / total + 16;
  }

  final void setLength(int p) {
    length = p;
  }

  final void paint(Graphics g) {
    paintTiled(g, ThemeLoader.scrollTrackImage, x, y, trackHeight + 16);

    if (total > visible) {
      int p = y - (length * trackHeight / total);

      paintTiled(g, ThemeLoader.scrollThumbImage, x, p, thumbSize);
    }
  }

  private static void paintTiled(Graphics g, Image image, int left, int top, int height) {
    g.drawRegion(image, 0, 0, 4, 8, 0, left, top, 0x14);

    top += 8;

    int value;

    // The middle part is drawn in slices of at most 60 pixels.
    for (int i = height - 16; i > 0; i -= value) {
      value = (i > 60) ? 60 : i;

      g.drawRegion(image, 0, 8, 4, value, 0, left, top, 0x14);

      top += value;
    }

    g.drawRegion(image, 0, 68, 4, 8, 0, left, top, 0x14);
  }

  final void startDrag(int pos) {
      dragStart = pos;

      synchronized (timer) {
        timer.offset = 0;
      }
  }

  final void dragTo(int pos) {
    if (System.currentTimeMillis() < lastTime + 50L) return;

    lastTime = System.currentTimeMillis();

    listener.scrollBy(this.delta = 3 * (pos - dragStart) / 2);

    dragStart = pos;
  }

  final void fling(int pos) {
    if (System.currentTimeMillis() < lastTime + 200L) timer.addImpulse(listener, (this.delta == 0) ? (3 * (pos - dragStart) / 2) : this.delta);
  }
}
