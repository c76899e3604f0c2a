/*
 * Private-key subtype built with null modulus and exponent, so both getters return null.
 */
package unnamed;

public final class RsaPrivateCrtKey extends RsaKey {
	RsaPrivateCrtKey() { super(true, null, null); }
}
