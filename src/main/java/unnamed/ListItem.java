/*
 * A list row with a text label, an optional icon and an optional text colour, drawn in the small
 * bold font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem extends ListRow
{
  public String label;
  public Image icon;
  /**
   * -1 means the theme's list text colour is used in place of a custom colour.
   */
  protected int color = -1; public ListItem(String label, Image icon) {
    this.label = label;
    this.icon = icon;
  }

  /**
   * With an icon, the label is centred vertically and starts 8 px past the icon's right edge.
   * Without one, the label's bottom sits 3 px above the row's bottom.
   */
  public void paint(Graphics g, int left, int top, int height) {
    g.setColor(this.color == -1 ? ThemeLoader.listItemTextColor : this.color);

    g.setFont(ScreenManager.smallBoldFont);

    if (this.icon != null) {
      g.drawImage(this.icon, left + 4, top + height / 2, Graphics.VCENTER | Graphics.LEFT);

      g.drawString(this.label, left + this.icon.getWidth() + 8, top + (height - ScreenManager.smallBoldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.drawString(this.label, left + 4, top + height - 3, Graphics.BOTTOM | Graphics.LEFT);
    }
  }

  /**
   * Row height is the font height plus 4, but at least 18. Example: a 16 px font gives 20, a 12 px
   * font gives 18.
   */
  public int getRowHeight() {
    if (ScreenManager.smallBoldFont.getHeight() + 4 > 18) {
      return ScreenManager.smallBoldFont.getHeight() + 4;
    }
    return 18;
  }

  public final void setEnabled(boolean value)
  {
    this.enabled = value;
  }

  public String toString() {
    return this.label;
  }
}
