/*
 * Orders provider hosts: mode 17 sorts StreamOptions by index, the lowest priority number first.
 */
package sorting;

import app.ui.helpers.StreamOption;

import java.util.Comparator;

public final class PriorityComparator implements Comparator<StreamOption> {
    public final int mode;

    public PriorityComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(StreamOption first, StreamOption second) {
        return Integer.compare(first.index, second.index);
    }
}
