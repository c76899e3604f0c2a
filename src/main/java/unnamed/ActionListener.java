package unnamed;

public interface ActionListener {
    void refresh();
}
