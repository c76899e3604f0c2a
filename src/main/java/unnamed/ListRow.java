package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ListRow
{
	public int index;
	protected boolean enabled = true;

	public abstract int getHeight2();

	public abstract void paint (Graphics g, int x, int y, int width);
}
