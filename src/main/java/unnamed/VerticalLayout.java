/*
 * Stacks a ScrollContainer's children top to bottom with a fixed gap, 2 by default. layoutItems
 * sizes the owner and each child and then measures the total height. refresh only re-measures, and
 * placeItems positions the children from a given origin.
 */
package unnamed;

/**
 * Lays out the children of a container in a single column.
 */
public final class VerticalLayout extends LayoutManager {

    private int gap;

    public VerticalLayout() {
        this(2);
    }

    public VerticalLayout(int gap) {
        this.gap = gap;
    }

    protected final void setOwner(ScrollContainer container) {
        owner = container;
    }

    public final void layoutItems(int width, int height) {
        // A preferred size of -1 means the owner takes the size offered by the caller.
        owner.width = (owner.preferredWidth == -1) ? width : owner.preferredWidth;
        owner.height = (owner.preferredHeight == -1) ? height : owner.preferredHeight;
        owner.listWidth = owner.width;
        if (owner.drawBackground) {
            owner.listWidth -= 4;
        }
        // layout children first
        int childWidth = owner.listWidth, childHeight = owner.height;
        // Each child gets the list width and the owner height, each minus its padding on both
        // sides.
        for (int i = 0; i < owner.children.size(); i++) {
            ((Widget) owner.children.elementAt(i)).resize(childWidth - (owner.paddingX << 1), childHeight - (owner.padding << 1));
        }

        // determine container height
        measureHeight();
    }

    public final void refresh() {
        measureHeight();
    }

    private void measureHeight() {
        // Example: padding 5, gap 2 and children 20, 30 and 10 high give 10 + 60 + 4 = 74; with no
        // children the height is just twice the padding.
        owner.contentHeight = owner.padding << 1;
        for (int i = 0; i < owner.children.size(); i++) {
            owner.contentHeight += ((Widget) owner.children.elementAt(i)).height;
            if (i < owner.children.size() - 1) {
                owner.contentHeight += gap;
            }
        }
    }

    public final void placeItems(int x, int y) {
        for (int i = 0; i < owner.children.size(); i++) {
            Widget child = (Widget) owner.children.elementAt(i);
            child.setPosition(x, y);
            y += child.height + gap;
        }
    }
}
