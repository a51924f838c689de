package com.google.android.gms.games;

/** Test code only: makes the snapshots stand-in hold another device's commit that conflicts with the saved one. */
public class TestSnapshots {
	public static void commitFromAnotherDevice(String name, byte[] content) {
		SnapshotsClient.conflictingSnapshots.put(name, content.clone());
	}
}
