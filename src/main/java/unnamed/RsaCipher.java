/*
 * Wraps an RsaEngine that is created on the first init; processBlock turns one byte range into an
 * integer, runs it through the engine and converts the result back to bytes.
 */
package unnamed;

public final class RsaCipher {
    private RsaEngine engine;

    public final void init(boolean encrypt, CipherParams key) {
        if (this.engine == null) {
            this.engine = new RsaEngine();
        }
        this.engine.init(encrypt, key);
    }

    public final byte[] processBlock(byte[] data, int off, int len) {
        // Calling processBlock before any init fails here.
        if (this.engine == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        return this.engine.toBytes(this.engine.processBlock(this.engine.toInteger(data, off, len)));
    }
}
