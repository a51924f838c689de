/*
 * Only one effect exists, None, which draw calls pass along.
 */
package com.prilanor.engine;

public enum SpriteEffects {
	None
}
