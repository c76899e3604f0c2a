package unnamed;

//callback that receives an integer value
public interface IntListener {
  /**
   * Receives one integer value; its meaning is set by the caller.
   */
  public abstract void onIndex(int index);
}
