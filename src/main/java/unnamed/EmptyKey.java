package unnamed;

public class EmptyKey
  implements CipherParams
{
  public EmptyKey(boolean flag)
  {
  }
}
