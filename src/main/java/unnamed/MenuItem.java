package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends LabeledItem2
{
	private Component2 owner;
	private Vector children;
	
	public MenuItem (Component2 owner, String label)
	{
		super (label, null);
		this.owner = owner;
		this.label = label;
	}
	
	public final int getHeight2()
	{
		int ret = ScreenManager.bodyBoldFont.getHeight() + 4 > 18 ?
			ScreenManager.bodyBoldFont.getHeight() + 4 : 18;
		
		if (ret < ThemeLoader.submenuArrowImage.getHeight() + 2)
			ret = ThemeLoader.submenuArrowImage.getHeight() + 2;
		
		return ret;
	}
	
	public final void paint (Graphics graphics, int x, int y, int width)
	{
		graphics.setColor (color == -1 ? ThemeLoader.menuItemTextColor : color);
		graphics.setFont (ScreenManager.bodyBoldFont);
		
		if (icon != null)
		{
			graphics.drawImage (icon, x + 4, y + width / 2, 6);
			graphics.drawString (label, x + icon.getWidth() + 8, y + width - 3, 36);
		}
		else graphics.drawString (label, x + 4, y + width - 3, 36);
	}
	
	public final Component2 getOwner()
	{
		return owner;
	}
	
	public final void addChild (MenuItem child)
	{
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
