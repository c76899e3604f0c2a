/*
 * Applies raw RSA with no padding to big numbers, and converts between byte blocks and numbers
 * sized to the key's modulus. init picks the key and direction, and the block sizes follow from
 * them.
 */
package unnamed;

final class RsaEngine
{
  private RsaKey key;

  private boolean forEncryption;

  public final void init(boolean encrypt, CipherParams param)
  {
    this.key = ((RsaKey)param);

    this.forEncryption = encrypt;
  }

  /**
   * For a k-bit modulus, a full block is (k+7)/8 bytes. Encryption input is one byte shorter, so
   * its value stays below the modulus. Example: 1024 bits gives 127 for encryption and 128 for
   * decryption.
   */
  private int getInputBlockSize()
  {
    int bitLength = this.key.getModulus().bitLength();

    if (this.forEncryption) {
      return (bitLength + 7) / 8 - 1;
    }

    return (bitLength + 7) / 8;
  }

  private int getOutputBlockSize() {
    int bitLength = this.key.getModulus().bitLength();

    if (this.forEncryption) {
      return (bitLength + 7) / 8;
    }

    return (bitLength + 7) / 8 - 1;
  }

  /**
   * In both directions, input up to the modulus's full byte length is accepted, as long as its
   * value is below the modulus. The array is used directly, without a copy, when the whole array
   * is the input.
   */
  public final BigNumber toInteger(byte[] array, int offset, int length) {
    if (length > getInputBlockSize() + 1) {
      throw new RuntimeException("input too large for RSA cipher.");
    }

    if (length == getInputBlockSize() + 1 && !this.forEncryption) {
      throw new RuntimeException("input too large for RSA cipher.");
    }

    byte[] bytes;

    if ((offset == 0) && (length == array.length))
      bytes = array;
    else {
      bytes = new byte[length];
      System.arraycopy(array, offset, bytes, 0, length);
    }

    // Sign 1 makes the bytes read as an unsigned magnitude.
    BigNumber i = new BigNumber(1, bytes);

    if (i.compareTo(this.key.getModulus()) >= 0) {
      throw new RuntimeException("input too large for RSA cipher.");
    }

    return i;
  }

  /**
   * When encrypting, the sign byte is dropped if the result is longer than a block, and short
   * results are left-padded with zeros. Example, 1024-bit key: 129 bytes become 128, and 126 bytes
   * become 128 with two leading zeros. When decrypting, only a leading zero is dropped and there
   * is no padding.
   */
  public final byte[] toBytes(BigNumber value) {
    byte[] array = value.toByteArray();
    byte[] result;
    if (this.forEncryption)
    {
      if ((array[0] == 0) && (array.length > getOutputBlockSize()))
      {
        result = new byte[array.length - 1];

        System.arraycopy(array, 1, result, 0, result.length);

        return result;
      }

      if (array.length < getOutputBlockSize())
      {
        result = new byte[getOutputBlockSize()];

        System.arraycopy(array, 0, result, result.length - array.length, array.length);

        return result;
      }

    }
    else if (array[0] == 0)
    {
      result = new byte[array.length - 1];

      System.arraycopy(array, 1, result, 0, result.length);

      return result;
    }

    return array;
  }

  public final BigNumber processBlock(BigNumber input) {
    // For a key that is not a CRT private key, the block is input to the key's exponent, mod the
    // modulus.
    if (!(this.key instanceof RsaPrivateCrtKey)) {
      return input.modPow(this.key.getExponent(), this.key.getModulus());
    }
    RsaPrivateCrtKey privateKey = (RsaPrivateCrtKey)this.key;
    BigNumber p = null;
    BigNumber q = null;
    BigNumber dP = null;
    BigNumber dQ = null;
    BigNumber qInv = null;

    BigNumber m1 = input.remainder(p).modPow(dP, p);

    BigNumber m2 = input.remainder(q).modPow(dQ, q);

    BigNumber diff = m1.subtract(m2);

    BigNumber scaled = diff.multiply(qInv);

    BigNumber h = scaled.mod(p);

    BigNumber product = h.multiply(q);

    BigNumber biSum = product.add(m2);

    return biSum;
  }
}
