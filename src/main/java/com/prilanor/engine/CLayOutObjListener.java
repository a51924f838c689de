package com.prilanor.engine;

import org.w3c.dom.Node;

/** Lets an owner draw and follow a layout object instead of the layout itself. */
public interface CLayOutObjListener {
	/** The listener was set on the object. */
	void onInitElement(CLayoutObj curObj);

	/** Draws the object; called even while the object is invisible. */
	void onDrawElement(CLayoutObj curObj, Color tintColor);

	/** Called after the object's children were drawn. */
	void onAfterDrawElement(CLayoutObj curObj, Color tintColor);

	/** The object to load a child element into, or null for a plain CLayoutObj. */
	CLayoutObj getNewInstance(GameActivity newState);

	/** A child element was loaded into theLayout. */
	void onLoadElement(String posName, CLayoutObj theLayout, Node curNode);

	/** The object is being disposed. */
	void dispose(CLayoutObj theLayout);
}
