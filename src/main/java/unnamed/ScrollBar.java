/*
 * Draws a vertical scroll track and a proportional thumb from a three-part tiled image. It turns
 * pointer drags into scroll steps on a Scrollable target, and hands flings to one animator thread
 * shared by all scroll bars, started when the class loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
{
  private int x;
  private int y;

  private int trackHeight;

  private int scrollY;

  private int thumbSize;

  private int dragStart;

  private int total;

  private int visible;

  private int delta;

  private Scrollable target;

  private long lastTime;

  private static ScrollAnimator timer;

  static { timer = new ScrollAnimator(); timer.start(); }
  public ScrollBar(Scrollable target) {
    this.target = target;
  }

  /**
   * The track excludes the two 8 px caps, and the thumb is its visible share plus 16 px. Example:
   * height 216, visible 100, total 400 give a 200 px track and a 66 px thumb. total must not be
   * zero.
   */
  final void setBounds(int x, int y, int height, int visible, int total, int scrollY) {
      this.x = x;
      this.y = y;
      this.trackHeight = height - 16;
      this.visible = visible;
      this.total = total;
      this.scrollY = scrollY;

      height -= 16;

      thumbSize = height * visible / total + 16;
  }

  final void setScrollY(int scrollY) {
    this.scrollY = scrollY;
  }

  final void paint(Graphics g) {
    paintTiled(g, ThemeLoader.scrollTrackImage, x, y, trackHeight + 16);

    if (total > visible) {
      // Subtracting means scrollY is zero or negative as content scrolls down. Example: scrollY
      // -200, track 200 and total 400 put the thumb 100 px below y.
      int thumbY = y - (scrollY * trackHeight / total);

      paintTiled(g, ThemeLoader.scrollThumbImage, x, thumbY, thumbSize);
    }
  }

  /**
   * The image is 4 px wide, with a top cap in rows 0–7, a middle starting at row 8 and a bottom
   * cap from row 68. Example: height 150 leaves 134 middle pixels, drawn as 60, 60 and 14.
   */
  private static void paintTiled(Graphics g, Image image, int left, int top, int height) {
    g.drawRegion(image, 0, 0, 4, 8, 0, left, top, Graphics.TOP | Graphics.LEFT);

    top += 8;

    int slice;

    // The middle part is drawn in slices of at most 60 pixels.
    for (int i = height - 16; i > 0; i -= slice) {
      slice = (i > 60) ? 60 : i;

      g.drawRegion(image, 0, 8, 4, slice, 0, left, top, Graphics.TOP | Graphics.LEFT);

      top += slice;
    }

    g.drawRegion(image, 0, 68, 4, 8, 0, left, top, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Records where the drag began and zeroes the animator's offset under its lock.
   */
  final void startDrag(int pos) {
      dragStart = pos;

      synchronized (timer) {
        timer.offset = 0;
      }
  }

  /**
   * At most one step per 50 ms. A skipped call does not move dragStart, so the next accepted step
   * covers the whole distance. The step is 1.5 times the movement: 20 px becomes a scroll of 30.
   */
  final void dragTo(int pos) {
    if (System.currentTimeMillis() < lastTime + 50L) return;

    lastTime = System.currentTimeMillis();

    target.scrollBy(this.delta = 3 * (pos - dragStart) / 2);

    dragStart = pos;
  }

  /**
   * A fling starts only within 200 ms of the last drag step. Its strength is the last step, or 1.5
   * times the distance since dragStart when no step was taken.
   */
  final void fling(int pos) {
    if (System.currentTimeMillis() < lastTime + 200L) timer.addImpulse(target, (this.delta == 0) ? (3 * (pos - dragStart) / 2) : this.delta);
  }
}
