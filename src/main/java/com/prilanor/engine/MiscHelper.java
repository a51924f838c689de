package com.prilanor.engine;

import android.util.Log;
import android.util.Xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/** XML files for saves and settings, colours and strings. */
public class MiscHelper {
	private static final String TAG = "GameEngine";

	/** The XML file at path, or null when it is missing or unreadable. */
	public static xmlDoc openDoc(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return parse(in);
		} catch (Exception e) {
			Log.w(TAG, "cannot read " + path, e);
			return null;
		}
	}

	/** The XML document in data, or null when it is none. */
	public static xmlDoc openDoc(byte[] data) {
		try {
			return parse(new ByteArrayInputStream(data));
		} catch (Exception e) {
			Log.w(TAG, "cannot read document", e);
			return null;
		}
	}

	static xmlDoc parse(InputStream in) throws Exception {
		return new xmlDoc(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
	}

	/** The root element. */
	public static Element loadDoc(xmlDoc doc) {
		return doc.document.getDocumentElement();
	}

	public static void closeOpenDoc(xmlDoc doc) {
	}

	/** The attribute as a number, 0 when it is missing or no number. */
	public static int parseIntegerOfElementAttribute(Element element, String name) {
		try {
			return Integer.parseInt(element.getAttribute(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True only when the attribute is "true" (any case). */
	public static boolean parseBooleanOfElementAttribute(Element element, String name) {
		return Boolean.parseBoolean(element.getAttribute(name).trim());
	}

	/** The direct child elements with the given name, in document order. */
	public static List<Element> getElementsByTagName(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element && child.getNodeName().equals(name)) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/** Starts a document whose root element is rootName; attributes written next go on it. */
	public static xmlDocWriter startDoc(String path, String rootName) {
		try {
			xmlDocWriter doc = new xmlDocWriter(Xml.newSerializer());
			doc.serializer.setOutput(doc.writer);
			doc.serializer.startDocument("UTF-8", true);
			doc.serializer.startTag(null, rootName);
			return doc;
		} catch (Exception e) {
			Log.w(TAG, "cannot start " + path, e);
			return null;
		}
	}

	public static void writeAttribute(xmlDocWriter doc, String name, String value) {
		try {
			doc.serializer.attribute(null, name, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void startElement(xmlDocWriter doc, String name) {
		try {
			doc.serializer.startTag(null, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void endElement(xmlDocWriter doc, String name) {
		try {
			doc.serializer.endTag(null, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the root element and writes the whole document to path. */
	public static void endDoc(xmlDocWriter doc, String path, String rootName) {
		try {
			doc.serializer.endTag(null, rootName);
			doc.serializer.endDocument();
			try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
				out.write(doc.writer.toString());
			}
		} catch (Exception e) {
			Log.w(TAG, "cannot write " + path, e);
		}
	}

	/** result = color faded by alpha (all four premultiplied components times alpha). */
	public static void getNewColorFromAlpha(Color color, Color result, float alpha) {
		result.r = color.r * alpha;
		result.g = color.g * alpha;
		result.b = color.b * alpha;
		result.a = color.a * alpha;
	}

	/** The parts between separators, trimmed, empty parts left out. */
	public static Vector<String> splitString(String text, String separator) {
		Vector<String> parts = new Vector<String>();
		for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
			part = part.trim();
			if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		return parts;
	}
}
