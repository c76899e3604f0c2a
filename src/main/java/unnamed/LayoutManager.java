package unnamed;

public abstract class LayoutManager {
    protected ScrollContainer owner;

    public abstract void onSizeChanged(int width, int height);

    public abstract void onShow();

    public abstract void onPointer(int x, int y);

    protected void setOwner(ScrollContainer p_Parent) {
        this.owner = p_Parent;
    }
}
