package unnamed;

public final class ErrorPopup extends MessagePopup {
	public ErrorPopup() {
		icon = ThemeLoader.imageBUpper;
		soundPath = "/shm/mobile/shgui/res/snd/sndError.wav";
	}
}
