/*
 * List row for a contact whose icon follows the contact's current status, looked up again on each
 * paint so status changes show without rebuilding the row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconItem extends ListItem {
	public Contact contact;
	private int group;

	public IconItem(Contact named) {
		super(named.name, null);
		this.contact = named;
		group = named.account >> 4;
	}

	public final int getRowHeight() {
		int theHeight = 0;

		// The height is the largest of bold font height plus 4, 18, and status icon height plus 2.
		if ((theHeight = ScreenManager.smallBoldFont.getHeight() + 4 > 18 ? ScreenManager.smallBoldFont.getHeight() + 4 : 18) < MainController.statusIcons[0][0].getHeight() + 2) theHeight = MainController.statusIcons[0][0].getHeight() + 2;
		return theHeight;
	}

	public final void paint(Graphics g, int x, int y, int h) {
		icon = MainController.statusIcons[group][contact.status];
		label = contact.name;
		super.paint(g, x, y, h);
	}
}
