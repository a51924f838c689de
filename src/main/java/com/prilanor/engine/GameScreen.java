package com.prilanor.engine;

/** One screen of the game: the game switches between them and draws the current one. */
public abstract class GameScreen {
	protected SpriteBatch spriteBatch;

	public GameScreen(GameActivity game) {
		this();
	}

	public GameScreen() {
		spriteBatch = GameActivity.spriteBatch;
	}

	public abstract void draw(Color color);

	public abstract void update(float seconds);

	public abstract void LoadContent(ContentManager Content);

	public void startMode() {
	}

	public void endMode() {
	}

	/** The screen has faded out after another one started. */
	public void disappeared() {
	}
}
