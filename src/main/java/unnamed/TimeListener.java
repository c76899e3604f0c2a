/*
 * A single-method callback that receives a long value on each tick.
 */
package unnamed;

public interface TimeListener {
	
	public void onTick(long value);
	
}
