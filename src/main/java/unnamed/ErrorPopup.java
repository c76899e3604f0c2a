/*
 * A message popup preset with the theme's error icon and an error sound.
 */
package unnamed;

public final class ErrorPopup extends MessagePopup {
	public ErrorPopup() {
		icon = ThemeLoader.errorImage;
		soundPath = "/shm/mobile/shgui/res/snd/sndError.wav";
	}
}
