package com.prilanor.engine;

public enum BlendState {
	AlphaBlend,
	/** Source colours are added to what is drawn below. */
	Additive
}
