package unnamed;

public final class ServiceEntry {

    public int state;
    public int protocol;
    public String label;

    public ServiceEntry(int protocol, String label) {
        this.label = label;
        this.protocol = protocol;
    }
}
