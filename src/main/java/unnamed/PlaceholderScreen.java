package unnamed;

/**
 * Empty Screen2 subclass.
 */
final class PlaceholderScreen extends Startup {
}
