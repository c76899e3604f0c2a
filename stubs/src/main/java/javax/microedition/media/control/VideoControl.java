/*
 * Stand-in for the device camera API (MMAPI, JSR-135 VideoControl), which
 * MicroEmulator 2.0.4 lacks. Compile-time only: on a device the phone's own
 * class is used. Holds just the members CameraCapture calls, with the
 * JSR-135 names and signatures.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	int getDisplayWidth();

	int getDisplayHeight();

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	int getSourceWidth();

	int getSourceHeight();

	byte[] getSnapshot(String imageType) throws MediaException;
}
