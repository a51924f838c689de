/*
 * Represents a button that draws one of several state textures and can be selected by touch or
 * gamepad. It is placed either from a layout object or at a fixed position and rectangle. When
 * built from a layout, the layout's own image is hidden and its listener calls this button's draw
 * instead, so the position follows the layout every frame. The static buttonAlpha, advanced by
 * updateButtons, drives a pulsing additive glow on the active button while a gamepad is in use.
 * The left, top, right and bottom links form the navigation graph that the container walks.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CLayOutObjListener;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

import org.w3c.dom.Node;

public class CButton {
	/**
	 * Shared sentinel without a layout. A neighbour link equal to it makes the container jump back
	 * to the previously active button instead of walking further.
	 */
	static CButton lastButton = new CButton(null);
	static float buttonAlpha = 0;	//Die alpha wert der buttons zb. fürt die leuchten animation
	
	CButton left = null;
	CButton top = null;
	CButton right = null;
	CButton bottom = null;
	
	boolean ignoreAlpha = false;
	
	boolean isActive = false;
	private float alpha = 1;
	
	Color tmpColor = new Color();
	Vector<Texture2D> texture = new Vector<Texture2D>();
	Texture2D hoverTexture = null;
	boolean visible = true;
	CLayoutObj layout = null;
	/**
	 * Index into texture that selects which state image is drawn; 0 is the first image added.
	 */
	int state = 0;
	Vector2 pos;
	CRectangle rect;
	
	void setAlpha(float alpha)
	{
		this.alpha = MathHelper.Clamp(alpha, 0, 1);
	}
	
	void setButtonTree(CButton Left,CButton Right, CButton Top, CButton Bottom)
	{
		left= Left;
		right = Right;
		top = Top;
		bottom = Bottom;
	}
	
	static CButton createButtonFromLayoutObject(CLayoutObj theLayout)
	{
		if(theLayout != null)
		{
			theLayout.visible = false;	//Die Textur die als Button genutzt wird in dem Layout nicht anzeigen
			
			return new CButton(theLayout);
		}
		return null;
	}
	
	void setVisibility(boolean Visible)
	{
		visible = Visible;
	}
	
	public CButton(CLayoutObj theLayout)
	{ 
		if(theLayout != null)
		{
			texture.add(theLayout.image);	//Button Textur des Standard Buttons 
			layout = theLayout;
			theLayout.setListener(new CLayOutObjListener() {
				
				@Override
				public void onInitElement(CLayoutObj curObj) {
					
				}
				
				@Override
				public void onDrawElement(CLayoutObj curObj, Color tintColor) {
					if(!visible)
						return;
					// Full layout alpha or ignoreAlpha draws with the caller's tint, partial alpha
					// scales the tint, and alpha zero draws nothing.
					if(curObj.alpha >= 1 || ignoreAlpha) {
							draw(tintColor);
					} else if(curObj.alpha < 1 && curObj.alpha > 0){
						MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, curObj.alpha);
						draw(tmpColor);
					}
					
				}
				
				@Override
				public void onAfterDrawElement(CLayoutObj curObj, Color tintColor) {
					
				}

				@Override
				public CLayoutObj getNewInstance(GameActivity newState) {
					return null;
				}

				@Override
				public void onLoadElement(String posName, CLayoutObj theLayout,
						Node curNode) {
					
				}

				@Override
				public void dispose(CLayoutObj theLayout) {
					
				}
				
		});
			
			// Screen position is the layout's offset plus its left and top; draw recomputes this
			// every frame, so the button follows layout moves.
			float posX = layout.XOffset+layout.Left;
			float posY = layout.YOffset+layout.Top;
			
			pos = new Vector2(posX,posY);
			rect = new CRectangle(posX, posY, layout.Width , layout.Height);
		}
	}
	
	public CButton(Texture2D tex,float XPos,float YPos, int rectX,int rectY, int rectWidth,int rectHeight)
	{ 
		texture.add(tex);	//Button Textur des Standard Buttons 
		
		pos = new Vector2(XPos,YPos);
		rect = new CRectangle(rectX,rectY,rectWidth,rectHeight);
	}
	
	public void addButtonStateFromLayout(CLayoutObj parentLayout, String stateLayoutName) {
		CLayoutObj stateLayout;
		if(parentLayout != null && (stateLayout = parentLayout.getObjByName(stateLayoutName)) != null) {
			Texture2D tex = stateLayout.image;
			stateLayout.visible = false;
			if(tex != null) {
				texture.add(tex);
			}	
		}
	}
	
	public void setHoverTexture(Texture2D tex) {
		hoverTexture = tex;
	}
	
	public static void updateButtons(float timeElapsed) {
		// buttonAlpha cycles from 0 to 2 and wraps. draw folds it into a triangle wave: for
		// example 1.5 gives 1-(0.5)=0.5, so the glow brightens for one second and dims for the
		// next.
		buttonAlpha+=timeElapsed;
		if(buttonAlpha > 2)
			buttonAlpha = 0;
	}
	
	
	void draw(Color tintColor)
	{
		Texture2D tex = texture.elementAt(state);
		if(layout != null)
		{
			pos.X = layout.XOffset + layout.Left;
			pos.Y = layout.YOffset + layout.Top;
		}
		if(tex != null) {
			// An exact alpha of 1 uses the tint directly; otherwise a faded copy is built in
			// tmpColor.
			if(alpha == 1)
				GameActivity.spriteBatch.Draw(tex,pos, tintColor);
			else {
				MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, alpha);
				GameActivity.spriteBatch.Draw(tex, pos, tmpColor);
			}
		}
		// The glow uses the hover texture if one is set, otherwise the current state texture.
		if(hoverTexture != null)
			tex = hoverTexture;
		if(tex != null && GameActivity.isGamePadActive && isActive) { //Glowin Rand Zeichenen
		     MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, buttonAlpha > 1 ? 1-(buttonAlpha-1) : buttonAlpha); 

			// Additive blending lets the glow brighten whatever is beneath it.
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred,BlendState.Additive);
			GameActivity.spriteBatch.Draw(tex,pos,tmpColor);
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin();
		}
	}

	/**
	 * Scaled variant: draws from the top-left corner with the given scale and ignores the button's
	 * own alpha.
	 */
	void draw(float scale,Color tintColor)
	{
		Texture2D tex = texture.elementAt(state);
		if(layout != null)
		{
			pos.X = layout.XOffset + layout.Left;
			pos.Y = layout.YOffset + layout.Top;
		}
		if(tex != null)
				GameActivity.spriteBatch.Draw(tex,pos,null, tintColor,0, Vector2.Zero, scale, SpriteEffects.None, 0);
		if(hoverTexture != null)
			tex = hoverTexture;
		if(tex != null && GameActivity.isGamePadActive && isActive) { //Glowin Rand Zeichenen
		     MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, buttonAlpha > 1 ? 1-(buttonAlpha-1) : buttonAlpha); 

			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred,BlendState.Additive);
			GameActivity.spriteBatch.Draw(tex,pos,null, tmpColor,0, Vector2.Zero, scale, SpriteEffects.None, 0);
			GameActivity.spriteBatch.End();
			GameActivity.spriteBatch.Begin();
		}
	}
	
	/**
	 * Layout buttons hit-test against the layout object; the others use the fixed rectangle.
	 */
	boolean Intersects(Vector2 TouchPos) {
		if(layout != null)
			return layout.pointInObj(TouchPos.X, TouchPos.Y);
		return rect.Intersects(TouchPos);
	}
	
	//Der Button nutzt die Nachfolgenden textur
	public void changeTexture(Texture2D theTexture)
	{
		texture.clear();
		texture.add(theTexture);
	}
	
	//Der Button nutzt die Nachfolgenden textur
	public void changeTexture(int TextureIndex, Texture2D theTexture)
	{
		// With several textures, the one at TextureIndex is replaced in place: inserting shifts
		// the old one right, then remove drops its first occurrence. With one texture or none, the
		// list becomes just the new texture and the index is ignored.
		if(texture.size() > 1) {
			if(TextureIndex > texture.size()-1)
				return;
			Texture2D oldTex = texture.elementAt(TextureIndex); 
			texture.insertElementAt(theTexture, TextureIndex);
			texture.remove(oldTex);
		} else {
			texture.clear();
			texture.add(theTexture);
		}
	}
	
	public void setState(int i) {
		// Indices past the last texture leave the state unchanged.
		if(i > texture.size()-1)
			return;
		state = i;
	}
	
}
