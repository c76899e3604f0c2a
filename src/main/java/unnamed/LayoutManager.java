/*
 * Abstract base holding the ScrollContainer owner set through setOwner; subclasses implement
 * layoutItems, refresh and placeItems.
 */
package unnamed;

public abstract class LayoutManager {
    protected ScrollContainer owner;

    public abstract void layoutItems(int width, int height);

    public abstract void refresh();

    public abstract void placeItems(int x, int y);

    protected void setOwner(ScrollContainer container) {
        this.owner = container;
    }
}
