/*
 * Stand-in for the device camera, which MicroEmulator 2.0.4 lacks: the
 * player of a "capture://" locator. Its VideoControl (USE_DIRECT_VIDEO)
 * draws a moving test picture over the given Canvas, in the display
 * location and size set, and getSnapshot encodes a still of it
 * ("encoding=png&width=..&height=.."; PNG when no encoding is named).
 * Not part of the MIDlet: see Manager.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

final class CapturePlayer implements Player, VideoControl, DisplayRepaintListener, Runnable {

	private final int camera;
	private volatile int state = UNREALIZED;
	private volatile int frame;
	private Canvas canvas;
	private int x, y, width = getSourceWidth(), height = getSourceHeight();
	private boolean visible, fullScreen;

	CapturePlayer(String locator) {
		camera = locator.endsWith("1") ? 1 : 0;
	}

	/**
	 * A closed player stays closed and no exception comes, unlike MMAPI, whose realize, prefetch
	 * and start throw IllegalStateException in the CLOSED state.
	 */
	public void realize() {
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch() {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start() {
		prefetch();
		if (state == PREFETCHED) {
			state = STARTED;
			new Thread(this).start();
		}
	}

	public void stop() {
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		stop();
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public void close() {
		setVisible(false);
		state = CLOSED;
		if (canvas != null)
			DeviceImpl.getEmulatorContext().getDisplayComponent().removeDisplayRepaintListener(this);
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public int getState() {
		return state;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	/**
	 * The count is ignored in this stub, unlike MMAPI, which throws IllegalArgumentException for a
	 * count of 0.
	 */
	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped, so no STARTED, STOPPED or CLOSED events reach them, unlike MMAPI
	 * players, which deliver these events.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public Control getControl(String type) {
		return type.endsWith("VideoControl") ? this : null;
	}

	/** While started: the next frame, five times a second. */
	public void run() {
		while (state == STARTED) {
			frame++;
			repaint();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas))
			throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
		canvas = (Canvas) arg;
		DeviceImpl.getEmulatorContext().getDisplayComponent().addDisplayRepaintListener(this);
		return null;
	}

	public void setDisplayLocation(int x, int y) {
		this.x = x;
		this.y = y;
		repaint();
	}

	public int getDisplayWidth() {
		return fullScreen ? canvas.getWidth() : width;
	}

	public int getDisplayHeight() {
		return fullScreen ? canvas.getHeight() : height;
	}

	public void setDisplaySize(int width, int height) {
		this.width = width;
		this.height = height;
		repaint();
	}

	public void setDisplayFullScreen(boolean fullScreenMode) {
		fullScreen = fullScreenMode;
		repaint();
	}

	/**
	 * Before initDisplayMode this only stores the flag, unlike MMAPI, which throws
	 * IllegalStateException when no display mode was set.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (canvas != null)
			canvas.repaint();
	}

	public int getSourceWidth() {
		return 320;
	}

	public int getSourceHeight() {
		return 240;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		String encoding = "png";
		int w = getSourceWidth(), h = getSourceHeight();
		String[] params = imageType == null ? new String[0] : imageType.split("&");
		for (int i = 0; i < params.length; i++) {
			String value = params[i].substring(params[i].indexOf('=') + 1);
			if (params[i].startsWith("encoding="))
				encoding = value;
			else if (params[i].startsWith("width="))
				w = Integer.parseInt(value);
			else if (params[i].startsWith("height="))
				h = Integer.parseInt(value);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(picture(w, h), encoding, out))
				throw new MediaException("unsupported encoding " + encoding);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return out.toByteArray();
	}

	/** Called by MicroEmulator after each repaint of its display image: draws the video over it. */
	public void repaintInvoked(MutableImage image) {
		if (!visible || state == CLOSED)
			return;
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
		int left = fullScreen ? 0 : x, top = fullScreen ? 0 : y;
		if (!display.isFullScreenMode()) {
			left += display.getDisplayPaintable().x;
			top += display.getDisplayPaintable().y;
		}
		Graphics g = ((J2SEMutableImage) image).getImage().getGraphics();
		g.drawImage(picture(getDisplayWidth(), getDisplayHeight()), left, top, null);
		g.dispose();
	}

	private void repaint() {
		if (visible && canvas != null)
			canvas.repaint(fullScreen ? 0 : x, fullScreen ? 0 : y, getDisplayWidth(), getDisplayHeight());
	}

	/** The test picture: colour bars (another hue for camera 1), a moving ball and the time. */
	private BufferedImage picture(int w, int h) {
		BufferedImage picture = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		Graphics g = picture.getGraphics();
		for (int i = 0; i < 8; i++) {
			g.setColor(Color.getHSBColor(i / 8f + camera / 2f, 0.6f, 0.95f));
			g.fillRect(i * w / 8, 0, w / 8 + 1, h);
		}
		int ball = h / 3;
		g.setColor(Color.white);
		g.fillOval((frame % 20) * (w - ball) / 19, (h - ball) / 2, ball, ball);
		g.setColor(Color.black);
		g.drawString("camera " + camera + "  " + new SimpleDateFormat("HH:mm:ss").format(new Date()), 4, h - 6);
		g.dispose();
		return picture;
	}
}
