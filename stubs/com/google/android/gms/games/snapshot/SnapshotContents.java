// Stand-in for Google Play Games' SnapshotContents (com.google.android.gms.games.snapshot): the bytes
// of an opened saved game; writeBytes replaces them all.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    byte[] readFully() throws IOException;

    void writeBytes(byte[] content);
}
