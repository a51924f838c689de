// Stand-in for Google Play Games' Snapshot (com.google.android.gms.games.snapshot): an opened saved
// game.
package com.google.android.gms.games.snapshot;

public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
