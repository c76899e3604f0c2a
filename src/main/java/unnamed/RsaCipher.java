package unnamed;

public final class RsaCipher {
    private RsaEngine rsaCipher;

    public final void init(boolean encrypt, CipherParams ki) {
        if (this.rsaCipher == null) {
            this.rsaCipher = new RsaEngine();
        }
        this.rsaCipher.init(encrypt, ki);
    }

    public final byte[] processBlock(byte[] data, int off, int len) {
        if (this.rsaCipher == null) {
            throw new IllegalStateException("RSA engine not initialised");
        }
        return this.rsaCipher.toBytes(this.rsaCipher.decryptWithCrt(this.rsaCipher.toInteger(data, off, len)));
    }
}
