// Stand-in for Google Play Games' SnapshotMetadataChange (com.google.android.gms.games.snapshot): the
// metadata changes made when committing a saved game; the callers change none.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    private SnapshotMetadataChange() {
    }

    public static final class Builder {

        public Builder() {
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
