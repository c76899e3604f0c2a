package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Group header row of a {@link GroupedList}: its caption and the counters of the group's rows.
 */
public class LabelItem extends ListItem {
	public String caption;
	public boolean expanded = false;
	public int itemCount;
	public int visibleItems;
	public int startIndex;

	/**
	 * Starts collapsed, with the label as caption.
	 */
	public LabelItem(String label) {
		super(label, null);
		caption = label;
	}

	public void paint(Graphics g, int x, int y, int h) {
		// label is reset from caption on every paint, so caption is the field to change.
		label = caption;
		super.paint(g, x, y, h);
	}
}
