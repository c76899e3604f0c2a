/*
 * Callback that receives the new text when an input's text changes.
 */
package unnamed;

public interface StringListener {
	void onTextChanged(String s);
}
