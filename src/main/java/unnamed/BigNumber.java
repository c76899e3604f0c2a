/*
 * Wraps a java.math.BigInteger behind a narrow arithmetic API; the wrapped value is final and
 * every operation returns a new BigNumber from the matching BigInteger call, so instances never
 * change.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Arbitrary precision integer used by the RSA engine.
 */
public final class BigNumber {
	private final BigInteger value;

	private BigNumber(BigInteger value) {
		this.value = value;
	}

	/**
	 * Reads the bytes as big-endian two's complement, so {-1} gives -1 while {0, -1} gives 255.
	 */
	public BigNumber(byte[] bytes) {
		this(new BigInteger(bytes));
	}

	/**
	 * signum is -1, 0 or 1 and applies to an unsigned magnitude; a zero signum with a nonzero
	 * magnitude throws NumberFormatException.
	 */
	public BigNumber(int signum, byte[] magnitude) {
		this(new BigInteger(signum, magnitude));
	}

	public static BigNumber fromLong(long value) {
		return new BigNumber(BigInteger.valueOf(value));
	}

	public final int bitLength() {
		return value.bitLength();
	}

	public final int compareTo(BigNumber other) {
		return value.compareTo(other.value);
	}

	public final byte[] toByteArray() {
		return value.toByteArray();
	}

	public final BigNumber modPow(BigNumber exponent, BigNumber modulus) {
		return new BigNumber(value.modPow(exponent.value, modulus.value));
	}

	/**
	 * Keeps the dividend's sign: -7 remainder 3 gives -1, where mod gives 2.
	 */
	public final BigNumber remainder(BigNumber divisor) {
		return new BigNumber(value.remainder(divisor.value));
	}

	public final BigNumber subtract(BigNumber other) {
		return new BigNumber(value.subtract(other.value));
	}

	public final BigNumber multiply(BigNumber other) {
		return new BigNumber(value.multiply(other.value));
	}

	public final BigNumber mod(BigNumber modulus) {
		return new BigNumber(value.mod(modulus.value));
	}

	public final BigNumber add(BigNumber other) {
		return new BigNumber(value.add(other.value));
	}
}
