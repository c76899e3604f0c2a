package unnamed;

/**
 * Decides whether a check item is accepted.
 */
public interface ItemFilter {

    boolean accepts(CheckItem item);
}
