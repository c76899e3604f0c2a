/*
 * Stand-in for the device camera: MicroEmulator 2.0.4's Manager answers
 * createPlayer(String) with null, so this copy of it gives a CapturePlayer
 * for "capture://" locators. The other calls reach MicroEmulator's own
 * players as before. Not part of the MIDlet: built into
 * target/shmessenger-camera.jar, which goes on the class path before
 * microemulator.jar.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		return locator.startsWith("capture://") ? new CapturePlayer(locator) : null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		Player player;
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer sampled = new SampledAudioPlayer();
			sampled.open(stream, type);
			player = sampled;
		} else if (type.equals("audio/midi")) {
			MidiAudioPlayer midi = new MidiAudioPlayer();
			midi.open(stream, type);
			player = midi;
		} else {
			return null;
		}
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
