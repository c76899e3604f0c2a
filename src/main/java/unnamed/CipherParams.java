/*
 * Declares an empty marker type with no methods to implement.
 */
package unnamed;

public interface CipherParams {
}
