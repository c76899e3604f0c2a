package unnamed;

public interface ConnectionListener
{
	public abstract void onData (byte[] data, int version);
	
	public abstract void onClose ();
}
