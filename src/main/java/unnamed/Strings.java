/*
 * Keeps labels read from a stream of UTF key/value pairs in a static Hashtable, looks them up by
 * key, and fills argument placeholders into format strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Strings
{
    public static Hashtable labels;
    public static void load(InputStream inputStream) throws IOException {
        Strings.labels = new Hashtable();
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        // Reads pairs until available() reports zero; a key with no value after it makes readUTF
        // throw EOFException.
        while (dataInputStream.available() != 0) {
            String key = dataInputStream.readUTF();
            String value = dataInputStream.readUTF();
            Strings.labels.put(key, value);
        }
    }
    public static String get(String label) {
        String value;
        // An unknown key throws RuntimeException instead of returning null, and load must have run
        // before any lookup.
        if ((value = (String)Strings.labels.get(label)) == null) {
            throw new RuntimeException(new StringBuffer("Label not found: ").append(label).toString());
        }
        return value;
    }
    public static String format(String format, String[] args) {
        StringBuffer sb = new StringBuffer(format);
        int pos = 0;
        while (pos < sb.length()) {
            int arg = 0;
            while (arg < 5) {
                if (pos < sb.length() && sb.charAt(pos) == (char)arg) {
                    sb.deleteCharAt(pos);
                    sb.insert(pos, args[arg]);
                }
                ++arg;
            }
            ++pos;
        }
        return sb.toString();
    }
}
