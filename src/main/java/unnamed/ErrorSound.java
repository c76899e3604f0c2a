package unnamed;

public final class ErrorSound extends MessagePopup {
	public ErrorSound() {
		icon = ThemeLoader.imageBUpper;
		soundPath = "/shm/mobile/shgui/res/snd/sndError.wav";
	}
}
