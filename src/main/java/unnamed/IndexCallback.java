/*
 * Single-method callback that reports a selected integer index to its implementer.
 */
package unnamed;

public interface IndexCallback {
    public void onSelected(int index);
}
