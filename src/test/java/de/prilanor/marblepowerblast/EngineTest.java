/*
 * Drives the running game through GameHost to check three engine areas: layout lookup, placement,
 * hit tests and drawing; the frame timing of touches and keys; and drawn pixels, including the
 * additive glow on the active button.
 */
package de.prilanor.marblepowerblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.engine.CLayOutObjListener;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/** The engine's layouts, input and drawing, as the game uses them. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	/** Records which objects were drawn through it. */
	static class DrawRecorder implements CLayOutObjListener {
		/**
		 * Objects in the order onDrawElement received them, so a test can compare the exact list.
		 */
		final List<CLayoutObj> drawn = new ArrayList<CLayoutObj>();

		public void onInitElement(CLayoutObj curObj) {
		}

		public void onDrawElement(CLayoutObj curObj, Color tintColor) {
			drawn.add(curObj);
		}

		public void onAfterDrawElement(CLayoutObj curObj, Color tintColor) {
		}

		public CLayoutObj getNewInstance(GameActivity newState) {
			return null;
		}

		public void onLoadElement(String posName, CLayoutObj theLayout, Node curNode) {
		}

		public void dispose(CLayoutObj theLayout) {
		}
	}

	@Test
	public void layoutsFindNestedObjectsPlaceChildrenByTheirParentAndHitByOffset() {
		GameHost host = GameHost.start();
		CLayoutObj hud = new CLayoutObj(host.game);
		hud.load("hud.xml", 0, 0, 1, 1);
		CLayoutObj panel = hud.getObjByName("specialPanel");
		CLayoutObj buy = hud.getObjByName("buttonBuy");
		// Lookup from the root reaches grandchildren, so both paths must yield the same object.
		assertSame(panel.getObjByName("coins"), hud.getObjByName("coins"));
		assertEquals(panel.Left + 700, buy.Left, 0);
		// The offset moves hit tests but not Top: the point 101 below Top is inside, and the point
		// 1 below is outside.
		hud.setOffsetIgnoreSpeedAll(hud, 0, 100);
		assertTrue(buy.pointInObj(buy.Left + 1, buy.Top + 101));
		assertFalse(buy.pointInObj(buy.Left + 1, buy.Top + 1));
		panel.setAlpha(0.5f);
		// Alpha set on the panel reaches its child.
		assertEquals(0.5f, buy.alpha, 0);
		// a listener draws its object even while hidden; a hidden object's children are not drawn
		DrawRecorder recorder = new DrawRecorder();
		buy.setListener(recorder);
		CLayoutObj pause = hud.getObjByName("buttonPause");
		pause.setListener(recorder);
		pause.visible = false;
		panel.visible = false;
		hud.drawAll(Color.White);
		// Only pause is drawn: it is hidden yet drawn through its listener, while buy sits under
		// the hidden panel.
		assertEquals(List.of(pause), recorder.drawn);
		panel.visible = true;
		hud.drawAll(Color.White);
		assertTrue(recorder.drawn.contains(buy));
	}

	@Test
	public void aTapWithinOneFrameShowsForOneFrameAndBackForTheNextOnly() {
		GameHost host = GameHost.start().frames(1);
		MainActivity game = host.game;
		long now = android.os.SystemClock.uptimeMillis();
		// These coordinates are view pixels; the expected native 200, 400 are twice these, since
		// GameHost.touch divides native units by scalefactor.
		game.Renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		game.Renderer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
		host.frames(1);
		assertTrue(game.currentToucheState.AnyTouch());
		assertEquals(200, game.currentToucheState.Position(0).X, 0.01f);
		assertEquals(400, game.currentToucheState.Position(0).Y, 0.01f);
		// One frame later the touch has moved to previousToucheState, while getCurrentTouchPos
		// still reports its Y.
		host.frames(1);
		assertFalse(game.currentToucheState.AnyTouch());
		assertTrue(game.previousToucheState.AnyTouch());
		assertEquals(400, game.getCurrentTouchPos().Y, 0.01f);
		host.down(100, 100).move(160, 100);
		// 160 − 100 = 60 along X between the two frames.
		assertEquals(60, game.currentToucheState.DeltaPos(0).X, 0.01f);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key counts only from the next frame, and only for that one frame.
		assertFalse(game.isPressedBack());
		host.frames(1);
		assertTrue(game.isPressedBack());
		host.frames(1);
		assertFalse(game.isPressedBack());
	}

	static int pixel(MainActivity game, int x, int y) {
		// Renders the whole view into a bitmap of its size and reads one pixel from it.
		Bitmap screen = Bitmap.createBitmap(game.Renderer.getWidth(), game.Renderer.getHeight(), Bitmap.Config.ARGB_8888);
		game.Renderer.draw(new Canvas(screen));
		return screen.getPixel(x, y);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMenuDrawsItsShapesScaledAndTheActiveButtonGlowsAdditively() {
		GameHost host = GameHost.start().toMenu();
		// the Play button (#2E7D32) spans 624..984 x 560..720 in native units, half that on this screen
		int play = pixel(host.game, 340, 300);
		for (int shift = 0; shift < 32; shift += 8) {
			// Shifts of 0, 8, 16 and 24 compare blue, green, red and alpha separately, each within
			// 2.
			assertEquals(Integer.toHexString(play), (0xFF2E7D32 >>> shift) & 0xFF, (play >>> shift) & 0xFF, 2);
		}
		host.key(KeyEvent.KEYCODE_BUTTON_X);
		CButton.buttonAlpha = 0.5f;
		host.frames(1);
		int glowing = pixel(host.game, 340, 300);
		// Blue and green must both rise above the unlit pixel, as added light does.
		assertTrue(Integer.toHexString(glowing), (glowing & 0xFF) > (play & 0xFF) && ((glowing >> 8) & 0xFF) > ((play >> 8) & 0xFF));
	}
}
