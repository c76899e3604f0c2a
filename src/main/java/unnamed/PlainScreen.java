package unnamed;

public final class PlainScreen extends CipherStream {
}
