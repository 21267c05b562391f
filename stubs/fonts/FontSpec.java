/*
 * Stand-in for the font library's font entry (the library is not served here): weight and italic.
 */
package fonts;

public final class FontSpec {
    public final int weight;
    public final boolean italic;

    public FontSpec(int weight, boolean italic) {
        this.weight = weight;
        this.italic = italic;
    }
}
