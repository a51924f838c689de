package com.prilanor.engine;

import java.util.TimeZone;

/**
 * Counts the days the game was played on: one more on each new local day, kept in the file
 * "dailyReward" (the day, then the count).
 */
public class CDailyReward {
	public static int rewardCount = 0;

	static final String FILE = "dailyReward";

	/** Reads the count and raises it once when today is a new day. */
	static void update() {
		long now = System.currentTimeMillis();
		int today = (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
		int lastDay = Integer.MIN_VALUE;
		int count = 0;
		try {
			CFile file = CFileSystem.openFileForReading(FILE);
			lastDay = file.readInt();
			count = file.readInt();
			file.close();
		} catch (Exception e) {
			// first start: no day played yet
		}
		if (today != lastDay) {
			count++;
			try {
				CFile file = CFileSystem.openFileForWriting(FILE);
				file.writeInt(today);
				file.writeInt(count);
				file.close();
			} catch (Exception e) {
				// the count stays raised for this session
			}
		}
		rewardCount = count;
	}
}
