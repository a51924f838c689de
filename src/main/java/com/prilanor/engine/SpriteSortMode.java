package com.prilanor.engine;

/** Sprites are drawn in call order. */
public enum SpriteSortMode {
	Deferred
}
