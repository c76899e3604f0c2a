/*
 * RSA key held as a modulus and exponent, which the getters return exactly as passed to the
 * constructor.
 */
package unnamed;

public class RsaKey extends AsymmetricKey {
	private BigNumber modulus, exponent;

	public RsaKey(boolean privateKey, BigNumber modulus, BigNumber exponent) {
		super(false);
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public final BigNumber getModulus() {
		return modulus;
	}

	public final BigNumber getExponent() {
		return exponent;
	}
}
