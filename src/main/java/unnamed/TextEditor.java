/*
 * Target for inserted text; CharPickerScreen calls insertChar, then commitPendingChar, for each
 * pick.
 */
package unnamed;

public interface TextEditor {
	public void insertChar(char c);

	public void commitPendingChar();

	public void pressKey(int key);

	public void setText(String text);

	public void setCaretVisible(boolean visible);
}
