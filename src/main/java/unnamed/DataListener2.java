package unnamed;

public interface DataListener2
{
	public abstract void onData (byte[] data, int version);
	
	public abstract void onClose ();
}
