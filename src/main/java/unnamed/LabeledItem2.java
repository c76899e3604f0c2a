package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabeledItem2 extends Component
{
  public String label;
  public Image icon;
  protected int color = -1; public LabeledItem2(String label, Image icon) {
    this.label = label;
    this.icon = icon;
  }

  public void paint(Graphics g, int left, int top, int w) {
    g.setColor(this.color == -1 ? ThemeLoader.labeledItemTextColor : this.color);

    g.setFont(ScreenManager.smallBoldFont);

    if (this.icon != null) {
      g.drawImage(this.icon, left + 4, top + w / 2, 6);

      g.drawString(this.label, left + this.icon.getWidth() + 8, top + (w - ScreenManager.smallBoldFont.getHeight()) / 2, 20);
    }
    else
    {
      g.drawString(this.label, left + 4, top + w - 3, 36);
    }
  }

  public int getHeight2() {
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
