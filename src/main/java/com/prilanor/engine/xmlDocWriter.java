package com.prilanor.engine;

import org.xmlpull.v1.XmlSerializer;

import java.io.StringWriter;

/** An XML document being written by MiscHelper; writer holds its text. */
public class xmlDocWriter {
	public final StringWriter writer = new StringWriter();
	final XmlSerializer serializer;

	xmlDocWriter(XmlSerializer serializer) {
		this.serializer = serializer;
	}
}
