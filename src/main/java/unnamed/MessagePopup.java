package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Message popup widget */
public class MessagePopup extends Panel {
    private static final String okLabel = Strings.get("shGUICmdOK");
    protected String soundPath;
    private RichTextView textView;
    protected Image icon = ThemeLoader.messageImage;
    private int panelHeight;
    
    public MessagePopup() {
        super(Component2.screenManager);
        soundPath = "/shm/mobile/shgui/res/snd/sndInfo.wav";
    }
    
    protected final void resize(int width, int height) {
        synchronized (Component2.lock) {
            this.width = width;
            this.height = height;
            textView.resize(this.width - 24 - icon.getWidth(), this.height);
            panelHeight = textView.height > icon.getHeight() ? (textView.height + 16) : (icon.getHeight() + 16);
            laidOut = true;
        }
    }
    
    protected final void setPosition(int i, int i1) {
        synchronized (Component2.lock) {
            int posY = i1 + height - panelHeight;
            
            super.setPosition(i, posY);
            textView.setPosition(i + 16 + icon.getWidth(), posY + (panelHeight - textView.height) / 2);
        }
    }
    
    protected void paint(Graphics graphics, boolean visible) {
        graphics.setClip(Component2.screenManager.left, Component2.screenManager.top,
                Component2.screenManager.width, Component2.screenManager.height);
        ScreenManager.drawPanel(graphics, ThemeLoader.dialogPanelImage, 
                left, top, width, panelHeight);
        graphics.drawImage(icon, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        textView.paint(graphics, true);
        Component2.screenManager.paintSoftKeys(graphics, "", okLabel);
    }
    
    public int showText(String text) {
        textView = new RichTextView(this);
        textView.setPaddingX(0);
        textView.setPaddingY(0);
        textView.append2(text);
        textView.setVisible(true);
        textView.setFocused(true);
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
    
    protected boolean keyPressed(int key) {
        if (key == -7) {
            Component2.screenManager.popScreen(this);
        } else {
            textView.keyPressed(key);
        }
        return true;
    }
    
    protected final boolean pointerReleased(int x, int y) {
        keyPressed(-7);
        return true;
    }
}
