/*
 * Holds one copied text string in a static field that every class can read and write.
 */
package unnamed;

public final class ClipboardHolder
{
  public static String text;
}
