/*
 * Plays a sound at most once per 0.1 seconds; calls during the cooldown are dropped, and update
 * must run each frame to count the cooldown down.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CSound;

public class CTimedSound {

	public CTimedSound(CSound s) {
		sound = s;
	}
	float ftime = 0;
	float minTime = 0.1f;
	CSound sound;
	
	void play() {
		if (ftime<= 0) {
			sound.play();
			ftime = minTime;
		}
	}
	void update(float gameTime) {
		if (ftime > 0)
			ftime -= gameTime;
	}
	
}
