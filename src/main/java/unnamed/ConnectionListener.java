/*
 * Callbacks for the data a connection receives and for the connection closing.
 */
package unnamed;

public interface ConnectionListener
{
	public abstract void onData (byte[] data, int length);
	
	public abstract void onClose ();
}
