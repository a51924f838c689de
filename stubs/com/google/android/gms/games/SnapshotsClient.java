// Stand-in for Google Play Games' SnapshotsClient (com.google.android.gms.games): saved games kept by
// name in this process (the "server"). Opening gives a snapshot holding the committed bytes (none when
// new); commitAndClose stores what was written into it under its name, discardAndClose drops it, and
// until one of them closes it, opening it again fails. A conflict stands where another device's commit
// clashes with the saved version (no second device is here: only test code puts one); open resolves it
// with the most recently modified policy by keeping that other version, and with any other policy
// gives no data.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SnapshotsClient {

    // The committed bytes of each snapshot, by name.
    static final Map<String, byte[]> savedSnapshots = new ConcurrentHashMap<>();
    // Another device's commit that conflicts with the saved bytes, by name.
    static final Map<String, byte[]> conflictingSnapshots = new ConcurrentHashMap<>();
    // The names of the snapshots that are open.
    static final Set<String> openSnapshots = ConcurrentHashMap.newKeySet();

    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    SnapshotsClient() {
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound,
                                               int conflictPolicy) {
        if (openSnapshots.contains(name)) {
            return Tasks.forException(new Exception("snapshot already open: " + name));
        }
        if (conflictingSnapshots.containsKey(name)) {
            if (conflictPolicy != RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED) {
                return Tasks.forResult(new DataOrConflict<Snapshot>(null));
            }
            savedSnapshots.put(name, conflictingSnapshots.remove(name));
        }
        byte[] saved = savedSnapshots.get(name);
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new Exception("snapshot not found: " + name));
        }
        byte[] bytes = saved == null ? new byte[0] : saved.clone();
        openSnapshots.add(name);
        return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(name, bytes)));
    }

    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        savedSnapshots.put(open.name, open.bytes.clone());
        openSnapshots.remove(open.name);
        return Tasks.forResult(null);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        openSnapshots.remove(((OpenSnapshot) snapshot).name);
        return Tasks.forResult(null);
    }

    // An opened snapshot, which is its own contents.
    private static final class OpenSnapshot implements Snapshot, SnapshotContents {
        final String name;
        byte[] bytes;

        OpenSnapshot(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }

        @Override
        public void writeBytes(byte[] content) {
            bytes = content.clone();
        }
    }
}
