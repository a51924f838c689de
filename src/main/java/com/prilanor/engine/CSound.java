package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/** A short sound from the assets ("snd/name" is snd/name.wav), silent while noSound. */
public class CSound {
	private final GameActivity game;
	private final int soundId;

	public CSound(GameActivity game, String name) {
		this.game = game;
		try (AssetFileDescriptor fd = game.getAssets().openFd(name + ".wav")) {
			soundId = game.soundPool.load(fd, 1);
		} catch (IOException e) {
			throw new RuntimeException("missing sound " + name, e);
		}
	}

	public void play() {
		if (!game.noSound) {
			game.soundPool.play(soundId, 1, 1, 1, 0, 1);
		}
	}
}
