package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Container component that may hold child {@link Widget} instances.
 * <p>
 * Provides a theme background paint hook. Default implementations of
 * {@link #update()}, {@link #paintUpTo} and {@link #scrollBy} are no-ops.
 */
public abstract class Panel extends Widget {
    protected Image   background     = null;
    protected boolean drawBackground = true;              // When {@code false}, ScrollContainer skips painting its scroll bar.
    protected boolean highlighted;

    Panel() {
    }
    
    protected Panel(Panel parent) {
        super(parent);
    }

    /**
     * Paints the panel's background.
     * If the theme background image is loaded it is drawn centered within the
     * panel bounds. Otherwise the panel is filled with {@code backgroundColor}.
     *
     * @param g the {@link Graphics} context to paint into
     */
    protected void paintContent(Graphics g) {
        // When a theme image exists it is drawn unscaled and centered, and nothing is filled. Any
        // part of the panel outside the image is not repainted.
        if (ThemeLoader.backgroundImage != null) {
            final Image image = ThemeLoader.backgroundImage;
            g.drawImage(image, left + (width / 2), top + (height / 2), Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        g.setColor(ThemeLoader.backgroundColor);
        g.fillRect(left, top, width, height);
    }

    /**
     * Refreshes the layout of the panel's children; no-op by default.
     */
    protected void update() {
    }

    /**
     * Paints only the given descendant component; no-op by default.
     *
     * @param g   the {@link Graphics} context to paint into
     * @param ref the child component to paint
     */
    protected void paintUpTo(Graphics g, Widget ref) {
    }

    /** Scrolls the content by the given amount; no-op by default. */
    public void scrollBy(int amount) {
    }

    /**
     * Both arguments are ignored. This only clears drawBackground, which makes ScrollContainer
     * skip its scroll bar.
     */
    public void disableBackground(boolean withBackground, boolean withChildren) {
        this.drawBackground = false;
    }
}
