package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block cipher (ECB, no padding): each call to process() handles one 16-byte block.
 */
public final class AesCipher {
	private Cipher cipher;

	/**
	 * Must run before process(). Cipher setup errors come back as RuntimeException carrying only
	 * the message text.
	 */
	public final void init(boolean encrypt, ByteKey key) {
		try {
			this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
			this.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getKey(), "AES"));
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Always consumes exactly 16 bytes from inOff and writes the result at outOff. The input must
	 * hold a full block.
	 */
	public final int process(byte[] in, int inOff, byte[] out, int outOff) {
		try {
			return this.cipher.doFinal(in, inOff, 16, out, outOff);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
