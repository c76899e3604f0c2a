/*
 * Callback for captured image bytes and their file extension; AvatarSnapshotSender implements it.
 */
package unnamed;

public abstract interface SnapshotListener
{
  public abstract void receive(byte[] data, String extension);
}
