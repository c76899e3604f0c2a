package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Message popup widget */
public class MessagePopup extends Panel {
    private static final String okLabel = Strings.get("shGUICmdOK");
    protected String soundPath;
    private RichTextView textView;
    protected Image icon = ThemeLoader.imageCUpper;
    private int panelHeight;
    
    public MessagePopup() {
        super(Component2.screenManager);
        soundPath = "/shm/mobile/shgui/res/snd/sndInfo.wav";
    }
    
    protected final void sizeChanged(int width, int height) {
        synchronized (Component2.lock) {
            this.width = width;
            this.height = height;
            textView.sizeChanged(this.width - 24 - icon.getWidth(), this.height);
            panelHeight = textView.height > icon.getHeight() ? (textView.height + 16) : (icon.getHeight() + 16);
            laidOut = true;
        }
    }
    
    protected final void layoutContent(int i, int i1) {
        synchronized (Component2.lock) {
            int posY = i1 + height - panelHeight;
            
            super.layoutContent(i, posY);
            textView.layoutContent(i + 16 + icon.getWidth(), posY + (panelHeight - textView.height) / 2);
        }
    }
    
    protected void paint(Graphics graphics, boolean visible) {
        graphics.setClip(Component2.screenManager.posX, Component2.screenManager.posY,
                Component2.screenManager.width, Component2.screenManager.height);
        ScreenManager.drawPanel(graphics, ThemeLoader.imageJ, 
                posX, posY, width, panelHeight);
        graphics.drawImage(icon, posX + 8, posY + 8, Graphics.TOP | Graphics.LEFT);
        textView.paint(graphics, true);
        Component2.screenManager.paintSoftKeys(graphics, "", okLabel);
    }
    
    public int showText(String text) {
        textView = new RichTextView(this);
        textView.setInsetX(0);
        textView.setInsetY(0);
        textView.append2(text);
        textView.onVisibility(true);
        textView.onFocus(true);
        ScreenManager.playSound(soundPath);
        Component2.screenManager.pushScreen(this);
        return 0;
    }
    
    public final int show(String text, Image icon) {
        this.icon = icon;
        return showText(text);
    }
    
    public final void dismiss() {
        Component2.screenManager.popScreen(this);
    }
    
    protected boolean handleKey(int key) {
        if (key == -7) {
            Component2.screenManager.popScreen(this);
        } else {
            textView.handleKey(key);
        }
        return true;
    }
    
    protected final boolean handlePointer(int x, int y) {
        Component2.screenManager.popScreen(this);
        return true;
    }
}
