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
        while (dataInputStream.available() != 0) {
            String key = dataInputStream.readUTF();
            String value = dataInputStream.readUTF();
            Strings.labels.put(key, value);
        }
    }
    public static String get(String p_Label) {
        String string;
        if ((string = (String)Strings.labels.get(p_Label)) == null) {
            throw new RuntimeException(new StringBuffer("Label not found: ").append(p_Label).toString());
        }
        return string;
    }
    public static String format(String format, String[] args) {
        StringBuffer sb = new StringBuffer(format);
        int n = 0;
        while (n < sb.length()) {
            int n2 = 0;
            while (n2 < 5) {
                if (n < sb.length() && sb.charAt(n) == (char)n2) {
                    sb.deleteCharAt(n);
                    sb.insert(n, args[n2]);
                }
                ++n2;
            }
            ++n;
        }
        return sb.toString();
    }
}
