package unnamed;

public final class ErrorSound extends MessagePopup {
	public ErrorSound() {
		icon = ThemeLoader.errorImage;
		soundPath = "/shm/mobile/shgui/res/snd/sndError.wav";
	}
}
