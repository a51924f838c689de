package com.prilanor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view the game draws into. Each frame is drawn into a buffer of the view's size, which the
 * view then shows; touches go to the GameActivity that owns it.
 */
public class GameView extends View {
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private int clearColor = 0xFF000000;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	/** The colour each frame starts with, components from 0 to 1. */
	public void setClearColor(float r, float g, float b, float a) {
		clearColor = android.graphics.Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255),
				Math.round(b * 255));
	}

	/** A cleared buffer of the given size to draw the next frame into. */
	Canvas beginFrame(int width, int height) {
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
		}
		bufferCanvas.drawColor(clearColor);
		return bufferCanvas;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		((GameActivity) getContext()).onScreenSizeChanged(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((GameActivity) getContext()).onTouch(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buffer != null) {
			canvas.drawBitmap(buffer, 0, 0, null);
		}
	}
}
