package com.prilanor.engine;

import org.w3c.dom.Document;

/** An XML document opened by MiscHelper.openDoc. */
public class xmlDoc {
	final Document document;

	xmlDoc(Document document) {
		this.document = document;
	}
}
