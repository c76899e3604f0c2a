package unnamed;

/** Numeric code paired with its text. */
public final class NamedCode {
    public int index;
    public int code;
    public String text;
    public String original;
    public boolean flagged;
    
    public NamedCode(int index, String text) {
        this.text = text;
        this.original = text;
        this.code = index;
        this.index = 1;
    }
    
    public final boolean sameAs(NamedCode namedCode) {
        boolean res = false;
        if (namedCode.text.equals(this.text) && namedCode.code == this.code) {
            res = true;
        }
        return res;
    }
}
