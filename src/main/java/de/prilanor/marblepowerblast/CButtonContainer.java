/*
 * Holds the buttons of one screen and turns input into a chosen button. update returns a button
 * when a touch is released over a visible one or when the gamepad button is pressed, and in both
 * cases cycles that button's state texture. The gamepad axes move the active flag along the
 * neighbour links, skipping hidden buttons and wrapping to the far end. Container alpha is pushed
 * into layout-based buttons, which draw through their layouts; draw here handles only buttons
 * without a layout.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CButtonContainer {
	Vector<CButton> buttons = new Vector<CButton>();
	/**
	 * Static, so the previously active button is remembered across every container; it is used
	 * when a neighbour link is the CButton.lastButton sentinel.
	 */
	private static CButton lastActiveButton = null;
	public float buttonAlpha = 1;
	Color tmpColor = new Color();
	MainActivity mainGame;
	
	CButtonContainer(MainActivity mainGame) {
		this.mainGame = mainGame;
	}
	
	/**
	 * The sum is clamped to 0..1, e.g. 0.8 plus 0.5 gives 1. Layout buttons receive the new value,
	 * and the others pick it up in draw.
	 */
	void addButtonAlpha(float alphaToAdd) {
		buttonAlpha = MathHelper.Clamp(buttonAlpha+alphaToAdd, 0, 1);
		 for(CButton curButton : buttons) {
		     if(curButton.layout != null)
		    	 curButton.layout.setAlpha(buttonAlpha);
		 }
	}
	
	void setButtonAlpha(float alpha) {
		buttonAlpha = MathHelper.Clamp(alpha, 0, 1);
		 for(CButton curButton : buttons) {
		     if(curButton.layout != null)
		    	 curButton.layout.setAlpha(buttonAlpha);
		 }
	}
		
	void addButton(CButton theButton)
	{
		// Duplicates are ignored here, unlike addButtonFromLayout, which adds without checking.
		if(!buttons.contains(theButton))
			buttons.add(theButton);
	}
	
	CButton addButtonFromLayout(CLayoutObj parentLayout,String buttonLayoutName)
	{
		CButton curButton;
		// Returns null without adding anything when the named layout object is missing; the
		// factory hides the layout object it wraps.
		if((curButton = CButton.createButtonFromLayoutObject(parentLayout.getObjByName(buttonLayoutName))) == null)
			return null;
		buttons.add(curButton);
		return curButton;
	}
	
	public void setButtonActive(CButton theButton) {
		 // The previous active button is saved before membership is checked, so a button from
		 // another container still updates lastActiveButton while being refused.
		 if(theButton != null) {
			if(getActiveButton() != theButton)
				lastActiveButton = getActiveButton();
			if(!buttons.contains(theButton))
	    		 return;
		 }
 		 // Clearing every flag first keeps at most one button active; passing null deactivates all
 		 // of them.
 		 for(CButton curButton : buttons) 
 		 	 curButton.isActive = false;
 		 if(theButton != null)
 			theButton.isActive = true;
 		 return;
	}
	
	CButton getActiveButton() {
 		 for(CButton curButton : buttons) {
 			 if(curButton.isActive)
 				 return curButton;
 		 }
 		 return null;
	}
	
	
	CButton update(float timeElapsed,InputState iState)
	{
		 // A tap counts on release, meaning touched last frame but not this one, and it uses the
		 // first touch point of the previous state.
		 if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) 
		 {
			 Vector2 touchPos = mainGame.previousToucheState.Position(0);
			 for(CButton curButton : buttons)
			 {
				 if(!curButton.visible)
						 continue;
				 if(curButton.Intersects(touchPos)) 
				 {
					 int size = curButton.texture.size(); 
					 // Tapping a multi-state button advances its state and wraps, e.g. with 3
					 // textures state 2 goes back to 0. Only the first button hit is returned.
					 if(size > 1) { 
						 curButton.state++;
						 if(curButton.state > size-1) //Erneut anfang der texturen einnehmen
							 curButton.state = 0;
					 }
					 return curButton;
				 }
			 } 
		 }
		if(iState != null) {
				if(iState.gamepadButton) {
					CButton curButton;
				    if((curButton = getActiveButton()) != null) {
					    int size = curButton.texture.size(); 
					    if(size > 1) { 
							 curButton.state++;
							 if(curButton.state > size-1) //Erneut anfang der texturen einnehmen
								 curButton.state = 0;
						 }
				    }
				 // Returns the active button, or null if none is active, and skips axis handling
				 // for this frame.
				 return curButton;
			}
			//Eingabe Button right
		    if(iState.xaxis > 0) 
		    { 
		    	 CButton theButton;
		    	 if((theButton = getActiveButton()) != null) {
		    		 // Walks right past hidden buttons to the first visible one. If the chain ends
		    		 // without one, it goes to the leftmost button and takes it if visible,
		    		 // otherwise walks right from there to the first visible button. Example: in
		    		 // A-B(hidden)-C with C active, the selection wraps to A.
		    		 if(theButton.right != CButton.lastButton) {
		    			 CButton curButton = theButton;
		    			 while(curButton.right != null) {
		    				 if(curButton.right != null && curButton.right.visible) { 
		    					 setButtonActive(curButton.right);
		    					 break;
		    				 }
		    				 curButton = curButton.right;
		    			 }
		    			 
		    			 // The wrap only runs when the walk reached the end, because after a
		    			 // successful break curButton.right is still non-null.
		    			 if(curButton.right == null)
		    			 {
		    				 //Button ganz an rand gefunden => suche von links 
		    				 while(theButton.left != null) {
		    					 theButton = theButton.left;
		    				 }
		    				 if(!theButton.visible) {
		    					 while(theButton.right != null) {
		    						 if(theButton.right != null && theButton.right.visible) { 
		    	    					 setButtonActive(theButton.right);
		    	    					 break;
		    	    					}
		    						 theButton = theButton.right;
		    					 }
		    				 }
		    				 else
		    					 setButtonActive(theButton);
		    			 }
		    			 
		    		 } else
		    			 setButtonActive(lastActiveButton);
		    	 }
		    			 
		    			 
		    }
		    //Eingabe Button left
		    if(iState.xaxis < 0) 
		    {
		    	 CButton theButton;
		    	 if((theButton = getActiveButton()) != null) {
		    
		    		 // Mirror of the right case: walks left and wraps from the rightmost end.
		    		 if(theButton.left != CButton.lastButton) {
		    			 CButton curButton = theButton;
		    			 while(curButton.left != null) {
		    				 if(curButton.left != null && curButton.left.visible) { 
		    					 setButtonActive(curButton.left);
		    					 break;
		    				 }
		    				 curButton = curButton.left;
		    			 }
		    			 
		    			 if(curButton.left == null)
		    			 {
		    				 //Button ganz an rand gefunden => suche von rechts 
		    				 while(theButton.right != null) {
		    					 theButton = theButton.right;
		    				 }
		    				 if(!theButton.visible) {
		    					 while(theButton.left != null) {
		    						 if(theButton.left != null && theButton.left.visible) { 
		    	    					 setButtonActive(theButton.left);
		    	    					 break;
		    	    					}
		    						 theButton = theButton.left;
		    					 }
		    				 }
		    				 else
		    					 setButtonActive(theButton);
		    			 }
		    			 
		    		 } else
		    			 setButtonActive(lastActiveButton);
		    	 }
		    }
		    //Eingabe Button top
		    if(iState.yaxis < 0) 
		    { 
		    	 CButton theButton;
		    	 if((theButton = getActiveButton()) != null) {
		    		 // Up uses a negative yaxis and wraps from the bottom-most button.
		    		 if(theButton.top != CButton.lastButton) {
		    			 CButton curButton = theButton;
		    			 while(curButton.top != null) {
		    				 if(curButton.top != null && curButton.top.visible) { 
		    					 setButtonActive(curButton.top);
		    					 break;
		    				 }
		    				 curButton = curButton.top;
		    			 }
		    			 
		    			 if(curButton.top == null)
		    			 {
		    				 //Button ganz an rand gefunden => suche von unten 
		    				 while(theButton.bottom != null) {
		    					 theButton = theButton.bottom;
		    				 }
		    				 if(!theButton.visible) {
		    					 while(theButton.top != null) {
		    						 if(theButton.top != null && theButton.top.visible) { 
		    	    					 setButtonActive(theButton.top);
		    	    					 break;
		    	    					}
		    						 theButton = theButton.top;
		    					 }
		    				 }
		    				 else
		    					 setButtonActive(theButton);
		    			 }
		    			 
		    		 } else
		    			 setButtonActive(lastActiveButton);
		    	 }
		    }
			//Eingabe Button down
		    if(iState.yaxis > 0) 
		    { 
		    	 CButton theButton;
		    	 if((theButton = getActiveButton()) != null) {
		    		 // Down uses a positive yaxis and wraps from the top-most button. With
		    		 // diagonal input several of these blocks run in one frame, each starting from
		    		 // the button the one before it activated.
		    		 if(theButton.bottom != CButton.lastButton) {
		    			 CButton curButton = theButton;
		    			 while(curButton.bottom != null) {
		    				 if(curButton.bottom != null && curButton.bottom.visible) { 
		    					 setButtonActive(curButton.bottom);
		    					 break;
		    				 }
		    				 curButton = curButton.bottom;
		    			 }
		    			 
		    			 if(curButton.bottom == null)
		    			 {
		    				 //Button ganz an rand gefunden => suche von top 
		    				 while(theButton.top != null) {
		    					 theButton = theButton.top;
		    				 }
		    				 if(!theButton.visible) {
		    					 while(theButton.bottom != null) {
		    						 if(theButton.bottom != null && theButton.bottom.visible) { 
		    	    					 setButtonActive(theButton.bottom);
		    	    					 break;
		    	    					}
		    						 theButton = theButton.bottom;
		    					 }
		    				 }
		    				 else
		    					 setButtonActive(theButton);
		    			 }
		    			 
		    		 } else
		    			 setButtonActive(lastActiveButton);
		    	 }
		    }
		   }
		 return null;
	}
	
	void draw(Color tintColor)
	{

		// Only buttons without a layout are drawn here; when alpha is below 1 the tint is faded
		// once for all of them.
		if(buttonAlpha < 1){
			MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, buttonAlpha);
			 for(CButton curButton : buttons)
		     {
				 if(curButton.layout == null)
					 curButton.draw(tmpColor);
		     }
		 } else if(buttonAlpha >= 1) {
			 for(CButton curButton : buttons)
		     {
				 if(curButton.layout == null)
					 curButton.draw(tintColor);
		     }
		 }
	}
	
}
