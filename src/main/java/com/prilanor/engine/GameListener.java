package com.prilanor.engine;

/** What the engine calls on the game. */
public interface GameListener {
	/** First frame, after newSufaceCreated. */
	void LoadContent(ContentManager Content);

	/** Every frame, with the seconds since the last one. */
	void Update(float seconds);

	/** Every frame, after Update. */
	void Draw();

	void newSufaceCreated();

	/** The game view's size changed; scalefactor and tileSafeArea are already updated. */
	void surfaceChanged();
}
