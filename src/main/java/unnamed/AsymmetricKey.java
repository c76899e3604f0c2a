/*
 * Base type for asymmetric keys; the constructor ignores its flag.
 */
package unnamed;

public class AsymmetricKey
  implements CipherParams
{
  public AsymmetricKey(boolean privateKey)
  {
  }
}
