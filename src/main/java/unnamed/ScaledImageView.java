/*
 * Screen that shows the snapshot held by a CameraCapture source. The constructor takes its accept
 * and back commands and its command listener from that source. load clears the snapshot and shows
 * this screen, so paint draws the wait text while the snapshot bytes are decoded. If the image is
 * larger than the source's display size, it is shrunk by nearest-neighbour copying. The result is
 * stored back in the source and a repaint is requested.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Image view widget that supports scaling */
final class ScaledImageView extends Widget {
    private CameraCapture source;
    
    public ScaledImageView(CameraCapture source) {
        super(Widget.screenManager);
        this.source = source;
        addCommand(CameraCapture.getAcceptButton(source));
        setDefaultCommand(CameraCapture.getBackButton(source));
        setCommandListener(CameraCapture.getSelf(source));
    }
    
    protected final void resize(int width, int height) {
        this.width = width;
        this.height = height;
        laidOut = true;
    }
    
    public final void load() {
        // While the snapshot is null, paint shows the wait text.
        CameraCapture.setSnapshot(this.source, (Image)null);
        Widget.screenManager.showScreen(this);
        Image newImg = Image.createImage(CameraCapture.getSnapshotData(this.source), 0, CameraCapture.getSnapshotData(this.source).length);
        // A display dimension of -1 means it follows from the other one to keep the aspect ratio.
        // Because every image width exceeds -1, such a source always takes this branch.
        if (newImg.getWidth() > this.source.displayWidth || newImg.getHeight() > this.source.displayHeight) {
            int sw = newImg.getWidth();
            int sh = newImg.getHeight();
            int dstW = this.source.displayWidth;
            int dstH = this.source.displayHeight;
            if (dstH == -1) {
                // Example: a 640x480 snapshot with displayWidth 160 and displayHeight -1 gives
                // dstH 160*480/640 = 120.
                dstH = dstW * sh / sw;
            } else if (dstW == -1) {
                dstW = dstH * sw / sh;
            }
            Image scaled = Image.createImage(dstW, dstH);
            Graphics graphics = scaled.getGraphics();
            // Nearest-neighbour scaling, one destination pixel at a time.
            for (int y = 0; y < dstH; y++) {
                for (int x = 0; x < dstW; x++) {
                    graphics.setClip(x, y, 1, 1);
                    // Draws the whole source image shifted so that source column x*sw/dstW lands
                    // on destination column x, and the 1x1 clip keeps only that pixel. Example: sw
                    // 640, dstW 160, x 10 picks source column 40 and draws at 10-40 = -30.
                    graphics.drawImage(newImg, x - (x * sw / dstW),
                            y - (y * sh / dstH),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            // Image.createImage(Image) gives an immutable copy of the mutable buffer; gc is then
            // requested so the full-size decoded image can be reclaimed.
            CameraCapture.setSnapshot(this.source, Image.createImage(scaled));
            System.gc();
        } else {
            CameraCapture.setSnapshot(this.source, newImg);
        }
        requestRepaint();
    }
    
    public final void paint(Graphics g, boolean focused) {
        g.setColor(ThemeLoader.imageViewBackgroundColor);
        g.fillRect(left, top, width, height);
        if (CameraCapture.getSnapshot(source) == null) {
            g.setColor(ThemeLoader.imageViewTextColor);
            g.drawString(CameraCapture.getWaitText(), left + width / 2, 
                    top + height / 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawImage(CameraCapture.getSnapshot(source),
                    left + width / 2,
                    top + height / 2, 
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
