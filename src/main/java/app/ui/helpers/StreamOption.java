/*
 * Holds one selectable stream entry, its position, display title and value, all fixed at
 * construction.
 */
package app.ui.helpers;

public final class StreamOption {
    public final int index;
    public final String title;
    public final String value;

    public StreamOption(int index, String title, String value) {
        this.title = title;
        this.value = value;
        this.index = index;
    }
}
