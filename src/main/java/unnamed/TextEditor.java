package unnamed;

public interface TextEditor {
	public void insertChar(char c);

	public void done();

	public void pressKey(int key);

	public void setText(String text);

	public void setChecked(boolean checked);
}
