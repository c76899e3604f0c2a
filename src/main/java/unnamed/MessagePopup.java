/*
 * Message popup anchored to the bottom of the screen, showing rich text beside an icon with one OK
 * soft key. Each showText call builds a fresh RichTextView, plays the popup sound and pushes the
 * popup as a screen. resize and setPosition work on that text view, so showText must run before
 * them. Key -7 or any pointer release pops the screen; other keys go to the text view.
 */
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
        super(Widget.screenManager);
        soundPath = "/shm/mobile/shgui/res/snd/sndInfo.wav";
    }
    
    protected final void resize(int width, int height) {
        synchronized (Widget.lock) {
            this.width = width;
            this.height = height;
            // Icon sits 8 px in from the left and text starts 8 px after the icon, leaving 8 px on
            // the right. Example: width 240 and a 32 px icon give the text 184 px.
            textView.resize(this.width - 24 - icon.getWidth(), this.height);
            // Panel height is the taller of the text and the icon plus 16 px. Example: text 40,
            // icon 32 gives 56.
            panelHeight = textView.height > icon.getHeight() ? (textView.height + 16) : (icon.getHeight() + 16);
            laidOut = true;
        }
    }
    
    protected final void setPosition(int x, int y) {
        synchronized (Widget.lock) {
            // Anchors the panel to the bottom of the given area. Example: y 0, height 320,
            // panelHeight 56 gives posY 264.
            int posY = y + height - panelHeight;
            
            super.setPosition(x, posY);
            // Centres the text vertically inside the panel.
            textView.setPosition(x + 16 + icon.getWidth(), posY + (panelHeight - textView.height) / 2);
        }
    }
    
    protected void paint(Graphics graphics, boolean visible) {
        // Resets the clip to the whole screen so the panel and soft keys can draw over any earlier
        // clip.
        graphics.setClip(Widget.screenManager.left, Widget.screenManager.top,
                Widget.screenManager.width, Widget.screenManager.height);
        ScreenManager.drawPanel(graphics, ThemeLoader.dialogPanelImage, 
                left, top, width, panelHeight);
        graphics.drawImage(icon, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        textView.paint(graphics, true);
        Widget.screenManager.paintSoftKeys(graphics, "", okLabel);
    }
    
    /**
     * Always returns 0; the popup closes later through keyPressed or dismiss.
     */
    public int showText(String text) {
        textView = new RichTextView(this);
        textView.setPaddingX(0);
        textView.setPaddingY(0);
        textView.append(text);
        textView.setVisible(true);
        textView.setFocused(true);
        ScreenManager.playSound(soundPath);
        Widget.screenManager.pushScreen(this);
        return 0;
    }
    
    public final int show(String text, Image icon) {
        // Set before showText so the next resize measures the new icon.
        this.icon = icon;
        return showText(text);
    }
    
    public final void dismiss() {
        Widget.screenManager.popScreen(this);
    }
    
    protected boolean keyPressed(int key) {
        if (key == -7) {
            Widget.screenManager.popScreen(this);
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
