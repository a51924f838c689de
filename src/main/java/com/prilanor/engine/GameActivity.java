package com.prilanor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Choreographer;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * The activity that runs a game: it takes the GameView from the layout the game set, runs the
 * frames on the main looper (first frame: newSufaceCreated and LoadContent; every frame: input,
 * Update and Draw), scales the native resolution to the screen, and keeps input, sound, music
 * and files. The game is the GameListener set by setGameListener.
 */
public class GameActivity extends Activity {
	private static final String TAG = "GameEngine";
	/** Written when the licence screen was accepted. */
	static final String LICENCE_FILE = "licence";
	private static final Random random = new Random();

	public static SpriteBatch spriteBatch;
	public static GameListener listener;
	/** True while the last input came from a gamepad or remote, false after a touch. */
	public static boolean isGamePadActive = false;
	public static boolean onSDCard = false;
	public static String SDCardDirectory = "";

	public ContentManager Content;
	/** The game view, which the frames are drawn into. */
	public GameView Renderer;
	public Locale locale;
	/** Native units per screen pixel. */
	public float scalefactor = 1;
	/** How much smaller than native size bitmaps are loaded. */
	public float textureScaleFactor = 1;
	/** The part of the native canvas the screen shows, less a margin on a TV. */
	public CRectangle tileSafeArea = new CRectangle(0, 0, 0, 0);

	public TouchState currentToucheState = new TouchState();
	public TouchState previousToucheState = new TouchState();
	public GamePadState currentCommonGamePadState = new GamePadState();
	public GamePadState previousCommonGamePadState = new GamePadState();

	public boolean isTV = false;
	/** Remote media keys count as gamepad buttons. */
	public boolean useMediaButtons = false;
	public boolean showLicenseScreenOnStart = false;
	/** The menu offers the licence screen. */
	public boolean buttonLicenseNeeded = false;
	public boolean isAdRemoverPurchased = false;
	public boolean noSound = false;
	public boolean noMusic = false;
	public int soundChannels = 16;
	protected String FaceBookLink = "https://www.facebook.com/SamplePublisher";

	SoundPool soundPool;
	private MediaPlayer music;
	private boolean resumeMusic = false;

	private float nativeWidth = 2048;
	private float nativeHeight = 1536;
	private boolean scaleToWidth = true;
	/** The native point at the screen's top-left corner. */
	private float screenOffsetX, screenOffsetY;
	private int screenWidth, screenHeight;

	private boolean running = false;
	private boolean contentLoaded = false;
	private long lastFrameTime;

	private final Map<Integer, Vector2> touches = new HashMap<Integer, Vector2>();
	private final Vector<Vector2> releasedTouches = new Vector<Vector2>();
	private final Map<Integer, Vector2> sampledTouches = new HashMap<Integer, Vector2>();
	private final Vector2 lastTouchPos = new Vector2();
	private final GamePadState gamePad = new GamePadState();
	private final boolean[] pressedSinceFrame = new boolean[gamePad.buttons.length];
	private boolean backPressed = false;
	private boolean backThisFrame = false;

	private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
		@Override
		public void doFrame(long frameTimeNanos) {
			if (running) {
				runFrame();
				Choreographer.getInstance().postFrameCallback(this);
			}
		}
	};

	public static void setGameListener(GameListener gameListener) {
		listener = gameListener;
	}

	/** A random number from 0 up to max, max excluded; 0 when max is not above 0. */
	public static int randomNext(int max) {
		return max > 0 ? random.nextInt(max) : 0;
	}

	/** A random number from min up to max, max excluded; min when max is not above min. */
	public static int randomNext(int min, int max) {
		return max > min ? min + random.nextInt(max - min) : min;
	}

	public void setNativeResolution(float width, float height) {
		nativeWidth = width;
		nativeHeight = height;
	}

	/** True: the native width fills the screen's width. False: the whole canvas fits. */
	public void setScaleToWidth(boolean toWidth) {
		scaleToWidth = toWidth;
	}

	public void checkTVMode() {
		isTV = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
				== Configuration.UI_MODE_TYPE_TELEVISION;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locale = Locale.getDefault();
		Renderer = findGameView(getWindow().getDecorView());
		Content = new ContentManager(this);
		spriteBatch = new SpriteBatch();
		soundPool = new SoundPool.Builder().setMaxStreams(soundChannels).build();
		CFileSystem.directory = getFilesDir();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		setScreenSize(metrics.widthPixels, metrics.heightPixels);
		buttonLicenseNeeded = showLicenseScreenOnStart;
		if (showLicenseScreenOnStart && !new File(getFilesDir(), LICENCE_FILE).exists()) {
			showLicenseScreen();
		}
	}

	private static GameView findGameView(View view) {
		if (view instanceof GameView) {
			return (GameView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				GameView found = findGameView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the start runs onResume too, before the menu reads the count
		CDailyReward.update();
		if (resumeMusic) {
			resumeMusic = false;
			playMusic();
		}
		if (!running) {
			running = true;
			resetUpdateTimer();
			Choreographer.getInstance().postFrameCallback(frameCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		Choreographer.getInstance().removeFrameCallback(frameCallback);
		if (music != null && music.isPlaying()) {
			music.pause();
			resumeMusic = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (music != null) {
			music.release();
			music = null;
		}
		soundPool.release();
	}

	/** The next frame's step starts now, so time spent loading is not played. */
	public void resetUpdateTimer() {
		lastFrameTime = SystemClock.uptimeMillis();
	}

	void runFrame() {
		long now = SystemClock.uptimeMillis();
		float seconds = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		if (!contentLoaded) {
			contentLoaded = true;
			listener.newSufaceCreated();
			listener.LoadContent(Content);
		}
		updateInput();
		listener.Update(seconds);
		if (Renderer != null && screenWidth > 0 && screenHeight > 0) {
			Canvas canvas = Renderer.beginFrame(screenWidth, screenHeight);
			canvas.save();
			canvas.scale(1 / scalefactor, 1 / scalefactor);
			canvas.translate(-screenOffsetX, -screenOffsetY);
			spriteBatch.canvas = canvas;
			listener.Draw();
			spriteBatch.canvas = null;
			canvas.restore();
			Renderer.invalidate();
		}
	}

	void onScreenSizeChanged(int width, int height) {
		setScreenSize(width, height);
		if (contentLoaded) {
			listener.surfaceChanged();
		}
	}

	private void setScreenSize(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		screenWidth = width;
		screenHeight = height;
		scalefactor = scaleToWidth ? nativeWidth / width : Math.max(nativeWidth / width, nativeHeight / height);
		float visibleWidth = width * scalefactor;
		float visibleHeight = height * scalefactor;
		screenOffsetX = (nativeWidth - visibleWidth) / 2;
		screenOffsetY = (nativeHeight - visibleHeight) / 2;
		// a TV may not show its edges (overscan)
		float marginX = isTV ? nativeWidth * 0.05f : 0;
		float marginY = isTV ? nativeHeight * 0.05f : 0;
		tileSafeArea.X = Math.max(0, screenOffsetX) + marginX;
		tileSafeArea.Y = Math.max(0, screenOffsetY) + marginY;
		tileSafeArea.Width = Math.min(nativeWidth, visibleWidth) - 2 * marginX;
		tileSafeArea.Height = Math.min(nativeHeight, visibleHeight) - 2 * marginY;
	}

	// ---- input ----

	void onTouch(MotionEvent event) {
		isGamePadActive = false;
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			Vector2 pos = new Vector2(event.getX(i) * scalefactor + screenOffsetX,
					event.getY(i) * scalefactor + screenOffsetY);
			touches.put(event.getPointerId(i), pos);
			lastTouchPos.copyFromVector(pos);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			int id = event.getPointerId(event.getActionIndex());
			Vector2 pos = touches.remove(id);
			// a touch that began and ended between two frames still shows for one frame
			if (pos != null && !sampledTouches.containsKey(id)) {
				releasedTouches.add(pos);
			}
			if (action == MotionEvent.ACTION_CANCEL) {
				touches.clear();
			}
		}
	}

	/** The last touch position in native units; it stays after the release. */
	public Vector2 getCurrentTouchPos() {
		return lastTouchPos;
	}

	/** True in the frame after back was pressed. */
	public boolean isPressedBack() {
		return backThisFrame;
	}

	private void updateInput() {
		TouchState state = previousToucheState;
		previousToucheState = currentToucheState;
		currentToucheState = state;
		state.positions.clear();
		state.deltas.clear();
		Map<Integer, Vector2> sampled = new HashMap<Integer, Vector2>();
		for (Map.Entry<Integer, Vector2> touch : touches.entrySet()) {
			Vector2 pos = new Vector2(touch.getValue().X, touch.getValue().Y);
			Vector2 last = sampledTouches.get(touch.getKey());
			Vector2 delta = new Vector2();
			if (last != null) {
				Vector2.Sub(pos, last, delta);
			}
			state.positions.add(pos);
			state.deltas.add(delta);
			sampled.put(touch.getKey(), pos);
		}
		for (Vector2 pos : releasedTouches) {
			state.positions.add(pos);
			state.deltas.add(new Vector2());
		}
		releasedTouches.clear();
		sampledTouches.clear();
		sampledTouches.putAll(sampled);

		previousCommonGamePadState.copyFrom(currentCommonGamePadState);
		currentCommonGamePadState.copyFrom(gamePad);
		for (int i = 0; i < pressedSinceFrame.length; i++) {
			// a button pressed and released between two frames still shows for one frame
			currentCommonGamePadState.buttons[i] |= pressedSinceFrame[i];
			pressedSinceFrame[i] = false;
		}
		backThisFrame = backPressed;
		backPressed = false;
	}

	/** The engine's button for an Android key, or -1. */
	private int gamePadButton(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP: return GamePadState.BUTTON_DPAD_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN: return GamePadState.BUTTON_DPAD_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT: return GamePadState.BUTTON_DPAD_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return GamePadState.BUTTON_DPAD_RIGHT;
		case KeyEvent.KEYCODE_DPAD_CENTER: return GamePadState.BUTTON_DPAD_CENTER;
		case KeyEvent.KEYCODE_BUTTON_A: return GamePadState.BUTTON_A;
		case KeyEvent.KEYCODE_BUTTON_B: return GamePadState.BUTTON_B;
		case KeyEvent.KEYCODE_BUTTON_X: return GamePadState.BUTTON_X;
		case KeyEvent.KEYCODE_BUTTON_Y: return GamePadState.BUTTON_Y;
		case KeyEvent.KEYCODE_BUTTON_L1: return GamePadState.BUTTON_SHOULDER_LEFT;
		case KeyEvent.KEYCODE_BUTTON_R1: return GamePadState.BUTTON_SHOULDER_RIGHT;
		case KeyEvent.KEYCODE_BUTTON_L2: return GamePadState.AXIS_TRIGGER_LEFT;
		case KeyEvent.KEYCODE_BUTTON_R2: return GamePadState.AXIS_TRIGGER_RIGHT;
		case KeyEvent.KEYCODE_BUTTON_SELECT: return GamePadState.BUTTON_SELECT;
		case KeyEvent.KEYCODE_MENU: return GamePadState.BUTTON_MENU;
		case KeyEvent.KEYCODE_BUTTON_START: return GamePadState.BUTTON_START;
		}
		if (useMediaButtons) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: return GamePadState.BUTTON_MENU;
			case KeyEvent.KEYCODE_MEDIA_REWIND: return GamePadState.BUTTON_SHOULDER_LEFT;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: return GamePadState.BUTTON_X;
			}
		}
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			return true;
		}
		int button = gamePadButton(keyCode);
		if (button < 0) {
			return super.onKeyDown(keyCode, event);
		}
		gamePad.buttons[button] = true;
		pressedSinceFrame[button] = true;
		gamePad.isConnected = true;
		isGamePadActive = true;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int button = gamePadButton(keyCode);
		if (button < 0) {
			return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
		}
		gamePad.buttons[button] = false;
		return true;
	}

	/** Stick, hat (D-pad) and triggers of a gamepad. */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & (InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD)) == 0
				|| event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return super.onGenericMotionEvent(event);
		}
		float x = event.getAxisValue(MotionEvent.AXIS_X);
		float y = event.getAxisValue(MotionEvent.AXIS_Y);
		float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		gamePad.axes[GamePadState.AXIS_STICK_LEFT_X] = x;
		gamePad.axes[GamePadState.AXIS_STICK_LEFT_Y] = y;
		setMotionButton(GamePadState.BUTTON_DPAD_LEFT, hatX < -0.5f);
		setMotionButton(GamePadState.BUTTON_DPAD_RIGHT, hatX > 0.5f);
		setMotionButton(GamePadState.BUTTON_DPAD_UP, hatY < -0.5f);
		setMotionButton(GamePadState.BUTTON_DPAD_DOWN, hatY > 0.5f);
		setMotionButton(GamePadState.AXIS_TRIGGER_LEFT, event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.5f);
		setMotionButton(GamePadState.AXIS_TRIGGER_RIGHT, event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.5f);
		gamePad.isConnected = true;
		if (Math.abs(x) > 0.5f || Math.abs(y) > 0.5f) {
			isGamePadActive = true;
		}
		return true;
	}

	private void setMotionButton(int button, boolean pressed) {
		if (pressed) {
			pressedSinceFrame[button] = true;
			isGamePadActive = true;
		}
		gamePad.buttons[button] = pressed;
	}

	/** Full screen without status and navigation bars. */
	public void hideBar() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	// ---- sound and music ----

	/** Loads music/name.wav, looping; without it the game stays silent. */
	public void loadMusic(String name) {
		if (music != null) {
			music.release();
		}
		music = new MediaPlayer();
		try (AssetFileDescriptor fd = getAssets().openFd("music/" + name + ".wav")) {
			music.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			music.setLooping(true);
			music.prepare();
		} catch (Exception e) {
			Log.w(TAG, "cannot load music " + name, e);
			music.release();
			music = null;
		}
	}

	/** Starts the music unless noMusic. */
	public void playMusic() {
		if (music != null && !noMusic && !music.isPlaying()) {
			music.start();
		}
	}

	public void stopMusic() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	// ---- files ----

	public String getLoadPath(String name) {
		return new File(getFilesDir(), name).getPath();
	}

	public String getSavePath(String name) {
		return new File(getFilesDir(), name).getPath();
	}

	// ---- screens and pages ----

	public void Exit() {
		finish();
	}

	/**
	 * Shows the buy (rate) dialog unless the file "buyDialog" holds 1, that is, unless it was
	 * answered. True when shown.
	 */
	public boolean initBuyDialog() {
		try (FileInputStream in = openFileInput("buyDialog")) {
			if (in.read() == 1) {
				return false;
			}
		} catch (Exception e) {
			// not answered yet
		}
		createBuyDialog();
		showBuyDialog();
		return true;
	}

	public void createBuyDialog() {
	}

	public void showBuyDialog() {
	}

	/** The licence (privacy) screen; accepting it is remembered. */
	public void showLicenseScreen() {
		new AlertDialog.Builder(this)
				.setTitle("Privacy")
				.setMessage("This game saves your progress on this device. When you sign in to Google Play Games, "
						+ "your progress, score and achievements are kept there too. Coin packs are sold through "
						+ "Google Play, and the game shows ads from Google Mobile Ads.")
				.setCancelable(false)
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try (FileOutputStream out = openFileOutput(LICENCE_FILE, MODE_PRIVATE)) {
							out.write(1);
						} catch (Exception e) {
							Log.w(TAG, "cannot save the licence answer", e);
						}
					}
				})
				.show();
	}

	public void showFaceBookSite() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FaceBookLink)));
	}

	// ---- store and cloud hooks, which the game overrides ----

	public void onGetInAppProductInfoResult(Vector<InappProductInfo> products) {
	}

	public void onInappItemPurchased(InappProductInfo product) {
	}

	public void loadCloudDataResult(String id, byte[] data) {
	}
}
