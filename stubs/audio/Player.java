/*
 * Stand-in for the player library's shared audio state: the executor that releases audio tracks,
 * counted by the tracks open, under one lock.
 */
package audio;

import java.util.concurrent.ExecutorService;

public final class Player {
    public static final Object instanceLock = new Object();
    public static int refCount;
    public static ExecutorService executor;
}
