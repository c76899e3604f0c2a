package unnamed;

public abstract interface PacketListener
{
  public abstract void receive(byte[] data, String name);
}
