package com.prilanor.engine;

import java.util.ArrayList;

/** The touches of one frame in native units, with how far each moved since the last frame. */
public class TouchState {
	final ArrayList<Vector2> positions = new ArrayList<Vector2>();
	final ArrayList<Vector2> deltas = new ArrayList<Vector2>();

	public boolean AnyTouch() {
		return !positions.isEmpty();
	}

	public Vector2 Position(int index) {
		return positions.get(index);
	}

	public Vector2 DeltaPos(int index) {
		return deltas.get(index);
	}
}
