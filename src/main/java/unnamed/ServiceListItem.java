/*
 * List row labelled with a roster group's name that keeps the group it shows.
 */
package unnamed;

public final class ServiceListItem extends LabelItem {

    public RosterGroup entry;
    private static int cachedHeight;

    public ServiceListItem(RosterGroup entry) {
        super(entry.name);
        this.entry = entry;
    }

    /**
     * The height is the largest of the small bold font height plus 4, 18, and the first status
     * icon's height plus 2; for example, font 12 and icon 20 give 22.
     */
    public final int getRowHeight() {
        if ((cachedHeight = ScreenManager.smallBoldFont.getHeight() + 4 > 18 ? ScreenManager.smallBoldFont.getHeight() + 4 : 18) < MainController.statusIcons[0][0].getHeight() + 2) {
            cachedHeight = MainController.statusIcons[0][0].getHeight() + 2;
        }
        return cachedHeight;
    }
}
