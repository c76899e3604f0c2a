/*
 * Holds key bytes as cipher parameters: the constructor copies them into a new array, and getKey
 * returns that held array itself.
 */
package unnamed;

public final class ByteKey implements CipherParams
{
    private byte[] key;

    public ByteKey(byte[] key) {
        this(key, 0, key.length);
    }

    private ByteKey(byte[] key, int off, int len) {
        this.key = new byte[len];
        System.arraycopy(key, 0, this.key, 0, len);
    }
    public final byte[] getKey() { return this.key; }

}
