package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends ListItem {
	public NamedCode contact;
	private int group;

	public IconItem(NamedCode named) {
		super(named.original, null);
		this.contact = named;
		group = named.code >> 4;
	}

	public final int getRowHeight() {
		int theHeight = 0;

		if ((theHeight = ScreenManager.smallBoldFont.getHeight() + 4 > 18 ? ScreenManager.smallBoldFont.getHeight() + 4 : 18) < MainController.statusIcons[0][0].getHeight() + 2) theHeight = MainController.statusIcons[0][0].getHeight() + 2;
		return theHeight;
	}

	public final void paint(Graphics g, int x, int y, int h) {
		icon = MainController.statusIcons[group][contact.index];
		label = contact.original;
		super.paint(g, x, y, h);
	}
}
