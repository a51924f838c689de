package com.prilanor.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A tree of named screen objects loaded from assets/layouts. Each element may have: name; x, y
 * (relative to its parent) and w, h; image (a texture name) or color (#RRGGBB or #AARRGGBB: a
 * solid shape) with an optional label (its word); size, text and textColor for a text object;
 * visible="false". The root element may name the font of labels and texts. An object is drawn
 * at XOffset + Left, YOffset + Top, its image stretched over Width x Height.
 */
public class CLayoutObj {
	public Texture2D image;
	public boolean visible = true;
	public float alpha = 1;
	public float XOffset;
	public float YOffset;
	public float Left;
	public float Top;
	public float Width;
	public float Height;
	/** Where the object is drawn: XOffset + Left, YOffset + Top. */
	public Vector2 pos = new Vector2();

	String name;
	private String text;
	private float textSize;
	private int textColor;
	private SpriteFont font;
	final Vector<CLayoutObj> children = new Vector<CLayoutObj>();
	private CLayOutObjListener listener;
	private final GameActivity game;
	private final CRectangle rect = new CRectangle(0, 0, 0, 0);
	private final Color tmpColor = new Color();
	private final Color textTint = new Color();

	public CLayoutObj(GameActivity game) {
		this.game = game;
	}

	/**
	 * Loads layouts/file into this object, offset by x, y. (The parallax speeds would scale
	 * offsets set with speed; every offset the game sets ignores them.)
	 */
	public void load(String file, float x, float y, float speedX, float speedY) {
		Element root;
		try (InputStream in = game.getAssets().open("layouts/" + file)) {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException("cannot load layout " + file, e);
		}
		SpriteFont rootFont = root.hasAttribute("font")
				? SpriteFont.loadSpriteFont(game, game.Content, root.getAttribute("font")) : null;
		read(root, 0, 0, rootFont);
		setOffsetIgnoreSpeed(this, x, y);
	}

	private void read(Element element, float parentLeft, float parentTop, SpriteFont font) {
		this.font = font;
		name = element.getAttribute("name");
		Left = parentLeft + number(element, "x");
		Top = parentTop + number(element, "y");
		Width = number(element, "w");
		Height = number(element, "h");
		visible = !"false".equals(element.getAttribute("visible"));
		if (element.hasAttribute("image")) {
			image = game.Content.LoadManagedTexture2D(element.getAttribute("image"));
			if (Width == 0) {
				Width = image.Width;
				Height = image.Height;
			}
		} else if (element.hasAttribute("color")) {
			image = new Texture2D((int) Width, (int) Height, android.graphics.Color.parseColor(element.getAttribute("color")),
					element.hasAttribute("label") ? element.getAttribute("label") : null, font);
		}
		if (element.hasAttribute("size")) {
			text = element.getAttribute("text");
			textSize = number(element, "size");
			textColor = element.hasAttribute("textColor")
					? android.graphics.Color.parseColor(element.getAttribute("textColor")) : 0xFFFFFFFF;
		}
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element childElement = (Element) nodes.item(i);
				CLayoutObj child = listener != null ? listener.getNewInstance(game) : null;
				if (child == null) {
					child = new CLayoutObj(game);
				}
				child.read(childElement, Left, Top, font);
				children.add(child);
				if (listener != null) {
					listener.onLoadElement(child.name, child, childElement);
				}
			}
		}
	}

	private static float number(Element element, String attribute) {
		return element.hasAttribute(attribute) ? Float.parseFloat(element.getAttribute(attribute)) : 0;
	}

	/** The first object of that name below this one, at any depth, or null. */
	public CLayoutObj getObjByName(String objName) {
		for (CLayoutObj child : children) {
			if (objName.equals(child.name)) {
				return child;
			}
			CLayoutObj found = child.getObjByName(objName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Draws the object, then its children. An object with a listener is drawn by the listener,
	 * even while invisible; an invisible object's children are not drawn.
	 */
	public void drawAll(Color color) {
		if (listener != null) {
			listener.onDrawElement(this, color);
		} else if (visible && alpha > 0) {
			MiscHelper.getNewColorFromAlpha(color, tmpColor, alpha);
			if (image != null) {
				rect.X = pos.X;
				rect.Y = pos.Y;
				rect.Width = Width;
				rect.Height = Height;
				GameActivity.spriteBatch.Draw(image, rect, tmpColor);
			}
			if (text != null && font != null) {
				textTint.r = tmpColor.r * ((textColor >> 16) & 0xFF) / 255f;
				textTint.g = tmpColor.g * ((textColor >> 8) & 0xFF) / 255f;
				textTint.b = tmpColor.b * (textColor & 0xFF) / 255f;
				textTint.a = tmpColor.a;
				GameActivity.spriteBatch.DrawString(font, text, pos, textTint, textSize);
			}
		}
		if (visible) {
			for (CLayoutObj child : children) {
				child.drawAll(color);
			}
		}
		if (listener != null) {
			listener.onAfterDrawElement(this, color);
		}
	}

	public void setText(String newText) {
		text = newText;
	}

	public void setImage(Texture2D newImage) {
		image = newImage;
	}

	/** Sets the alpha of this object and all below it. */
	public void setAlpha(float newAlpha) {
		alpha = newAlpha;
		for (CLayoutObj child : children) {
			child.setAlpha(newAlpha);
		}
	}

	public boolean pointInObj(float x, float y) {
		return x >= pos.X && x < pos.X + Width && y >= pos.Y && y < pos.Y + Height;
	}

	public void setListener(CLayOutObjListener newListener) {
		listener = newListener;
		listener.onInitElement(this);
	}

	public int getLeft() {
		return (int) pos.X;
	}

	public int getTop() {
		return (int) pos.Y;
	}

	/** Sets the offset of obj and all below it. */
	public void setOffsetIgnoreSpeed(CLayoutObj obj, float x, float y) {
		obj.XOffset = x;
		obj.YOffset = y;
		obj.pos.X = x + obj.Left;
		obj.pos.Y = y + obj.Top;
		for (CLayoutObj child : obj.children) {
			setOffsetIgnoreSpeed(child, x, y);
		}
	}

	public void setOffsetIgnoreSpeedAll(CLayoutObj obj, float x, float y) {
		setOffsetIgnoreSpeed(obj, x, y);
	}

	/** Sets the X offset of obj and all below it. */
	public void setXOffsetIgnoreSpeedAll(CLayoutObj obj, float x) {
		obj.XOffset = x;
		obj.pos.X = x + obj.Left;
		for (CLayoutObj child : obj.children) {
			setXOffsetIgnoreSpeedAll(child, x);
		}
	}

	/** Lets go of the textures of obj and all below it. */
	public void disposeAll(CLayoutObj obj) {
		if (obj.listener != null) {
			obj.listener.dispose(obj);
		}
		if (obj.image != null) {
			game.Content.deleteTexture(obj.image);
		}
		for (CLayoutObj child : obj.children) {
			disposeAll(child);
		}
	}
}
