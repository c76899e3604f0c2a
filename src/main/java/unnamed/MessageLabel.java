package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageLabel extends Component2
{
    private String text = "";

    public MessageLabel(Panel parent, String text) {
        super(parent);
        this.text = text.toString();
    }
    
    protected final void resize(int width, int height) {
        synchronized (Component2.lock) {
            this.width = width;
            this.height = ScreenManager.smallBoldFont.getHeight() > 16 ? 4 + ScreenManager.smallBoldFont.getHeight() : 20;
            this.laidOut = true;
        }
    }

    protected final void paint(Graphics g, boolean enabled) {
        if (!this.laidOut) {
            return;
        }
        g.setColor(ThemeLoader.messageLabelTextColor);
        g.setFont(ScreenManager.smallBoldFont);

        g.drawString(this.text, this.left + 4, this.top + this.height - 2, 36);
    }

    protected void onSelect() {
    }

    protected final boolean keyPressed(int key) {
        if (this.inputHandler != null && this.inputHandler.handleKey(key)) {
            return true;
        }
        if (key == -5 || key == -42 || key == 53) {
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
