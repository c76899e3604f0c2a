/*
 * Menu entries that draw as list rows and may hold child MenuItems to form a submenu. The owner
 * widget is kept so command handlers can trace an item back to what created it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends ListItem
{
	private Widget owner;
	private Vector children;
	
	public MenuItem (Widget owner, String label)
	{
		super (label, null);
		this.owner = owner;
		this.label = label;
	}
	
	/**
	 * Height is the largest of bold font height plus 4, 18, and arrow image height plus 2; for
	 * example a 16px font with a 10px arrow gives 20.
	 */
	public final int getRowHeight()
	{
		int ret = ScreenManager.bodyBoldFont.getHeight() + 4 > 18 ?
			ScreenManager.bodyBoldFont.getHeight() + 4 : 18;
		
		if (ret < ThemeLoader.submenuArrowImage.getHeight() + 2)
			ret = ThemeLoader.submenuArrowImage.getHeight() + 2;
		
		return ret;
	}
	
	public final void paint (Graphics graphics, int x, int y, int height)
	{
		// A color of -1 means the theme's menu text color.
		graphics.setColor (color == -1 ? ThemeLoader.menuItemTextColor : color);
		graphics.setFont (ScreenManager.bodyBoldFont);
		
		if (icon != null)
		{
			// An icon sits 4px in from the left, vertically centred, and the label starts 8px past
			// the icon's width. Without an icon the label starts at x+4; in both cases the text
			// bottom is 3px above the row bottom.
			graphics.drawImage (icon, x + 4, y + height / 2, Graphics.VCENTER | Graphics.LEFT);
			graphics.drawString (label, x + icon.getWidth() + 8, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
		}
		else graphics.drawString (label, x + 4, y + height - 3, Graphics.BOTTOM | Graphics.LEFT);
	}
	
	public final Widget getOwner()
	{
		return owner;
	}
	
	public final void addChild (MenuItem child)
	{
		// The child list is created on the first add, so getChildren returns null for an item with
		// no children ever added.
		if (children == null) children = new Vector();
		children.addElement (child);
	}
	
	public final void removeChild (MenuItem child)
	{
		if (children != null) children.removeElement (child);
	}
	
	public final Vector getChildren()
	{
		return children;
	}
}
