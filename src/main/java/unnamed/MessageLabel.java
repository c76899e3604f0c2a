/*
 * One-line text widget that paints its string in the small bold font. It calls the overridable
 * onSelect on a tap or on keys -5, -42 and 5, unless an input handler consumes the key first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MessageLabel extends Widget
{
    private String text = "";

    public MessageLabel(Panel parent, String text) {
        super(parent);
        // Calling toString makes a null text fail here at construction.
        this.text = text.toString();
    }
    
    protected final void resize(int width, int height) {
        synchronized (Widget.lock) {
            this.width = width;
            // Height is the font height plus 4 when the font is taller than 16, otherwise a fixed
            // 20; an 18-pixel font gives 22.
            this.height = ScreenManager.smallBoldFont.getHeight() > 16 ? 4 + ScreenManager.smallBoldFont.getHeight() : 20;
            this.laidOut = true;
        }
    }

    protected final void paint(Graphics g, boolean focused) {
        if (!this.laidOut) {
            return;
        }
        g.setColor(ThemeLoader.messageLabelTextColor);
        g.setFont(ScreenManager.smallBoldFont);

        // Anchored bottom-left, 2 pixels above the widget's lower edge and 4 pixels in from its
        // left.
        g.drawString(this.text, this.left + 4, this.top + this.height - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    protected void onSelect() {
    }

    protected final boolean keyPressed(int key) {
        if (this.inputHandler != null && this.inputHandler.handleKey(key)) {
            return true;
        }
        if (key == -5 || key == -42 || key == Canvas.KEY_NUM5) {
            this.onSelect();
            return true;
        }
        return false;
    }

    protected final boolean keyReleased(int key) {
        return false;
    }

    protected final boolean pointerReleased(int x, int y) {
        this.onSelect();
        return true;
    }
}
