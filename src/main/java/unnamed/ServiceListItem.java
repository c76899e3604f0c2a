package unnamed;

public final class ServiceListItem extends LabelItem {

    public ServiceEntry entry;
    private static int cachedHeight;

    public ServiceListItem(ServiceEntry entry) {
        super(entry.label);
        this.entry = entry;
    }

    public final int getRowHeight() {
        if ((cachedHeight = ScreenManager.smallBoldFont.getHeight() + 4 > 18 ? ScreenManager.smallBoldFont.getHeight() + 4 : 18) < MainController.statusIcons[0][0].getHeight() + 2) {
            cachedHeight = MainController.statusIcons[0][0].getHeight() + 2;
        }
        return cachedHeight;
    }
}
