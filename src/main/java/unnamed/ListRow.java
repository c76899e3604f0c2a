/*
 * Base for list rows: subclasses report a height and paint themselves within given bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ListRow
{
	public int groupIndex;
	protected boolean enabled = true;

	public abstract int getRowHeight();

	public abstract void paint (Graphics g, int x, int y, int height);
}
