/*
 * Shows a modal panel that sells five coin SKUs through mainGame.buyItem, drawn over a
 * half-transparent backdrop. The constructor only fixes the panel position. LoadContent must run
 * before update, draw or showPanel, because it loads the textures and sound and builds the close
 * button, the five buy-button rectangles and the centred price positions. update takes input from
 * the back key, the gamepad and a touch release. draw paints the prices and, while a gamepad is
 * active, a highlight over the selected row. bshow is set by showPanel and cleared by the close
 * paths in update.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CPurchasePanel
{
    Texture2D purchasePanelTexture;
    Vector2 purchasePanelPos;
    Texture2D shopCoinsSelect;
    Texture2D hudBackTexture;
    CSound wrongSnd;
    SpriteBatch spriteBatch;
    MainActivity mainGame;
    /**
     * Visibility flag: showPanel sets it only when billing is available, and the back key, close
     * button and both gamepad buttons clear it.
     */
    boolean bshow = false;
    //gamepad
    int selectedPurchaseIndex = 0;
    /**
     * Offset of the first row's highlight from the panel's top-left. Row n is highlighted at panel
     * + (40, 180 + n*145).
     */
    Vector2 purchaseCoinsPanelItemStartPos = new Vector2(40,180);
    /**
     * Row pitch, the same 145 that LoadContent uses to space the touch rectangles. Changing only
     * one of them misaligns the highlight and the hit areas.
     */
    int purchaseCoinsPanelItemHeight  = 145;

    //
    Color tmpColor;
    Vector2 tmpVector = new Vector2();
    /**
     * Full-row rectangles, 900 by 145, starting 175 below the panel top.
     */
    CRectangle[] skuItemRect = new CRectangle[5];
    /**
     * Touch hit areas for the buy buttons. Index order 0 to 4 maps to coins400, 800, 2400, 8000
     * and 24000 SKUs, the same order as the gamepad switch in update.
     */
    CRectangle[] buttonSkuBuyRect = new CRectangle[5];
    /**
     * Top-left points for each price string. LoadContent creates them and setInAppTextPos fills
     * them.
     */
    Vector2[] buttonSkuBuyTextPos = new Vector2[5];

    //button
    CRectangle buttonCloseRect;
    Texture2D buttonCloseTexture;
    Vector2 buttonClosePos;

    /**
     * Computes the panel position from the shared MainActivity offsets. Everything else that
     * depends on it is built later, in LoadContent.
     */
    public CPurchasePanel(MainActivity mainGame)
    {
        this.mainGame = mainGame;
        spriteBatch = GameActivity.spriteBatch;
        purchasePanelPos = new Vector2(MainActivity.panelXOffset + 318, MainActivity.panelYOffset + 640);
    }

    /**
     * update does not test bshow, so it handles input whenever it is called. The back key clears
     * bshow but does not return, so gamepad and touch input are still processed in the same frame.
     */
    void update(float deltaTime)
    {
        if(mainGame.isPressedBack())
        {
            bshow = false;
        }

        //handle gamepad
        InputState padState = mainGame.getGamePadInputState(deltaTime);
        if(padState != null)
        {
            // The second gamepad button closes the panel and returns before any buying or
            // navigation.
            if(padState.gamepadButton2)
            {
                bshow = false;
                return;
            }
            // The primary button hides the panel before buying the highlighted SKU. The return
            // skips touch handling for this frame.
            if(padState.gamepadButton)
            {
                bshow = false;
                switch(selectedPurchaseIndex)
                {
                    case 0:mainGame.buyItem(mainGame.coins400_SKU);break;//400
                    case 1:mainGame.buyItem(mainGame.coins800_SKU);break;
                    case 2:mainGame.buyItem(mainGame.coins2400_SKU);break;
                    case 3:mainGame.buyItem(mainGame.coins8000_SKU);break;
                    case 4:mainGame.buyItem(mainGame.coins24000_SKU);break;
                }
                return;
            }
            else
            {
                // One step per call in the direction of the sign, wrapping at both ends. For
                // example, index 0 with a negative yaxis becomes -1 and wraps to 4, and index 4
                // moving down wraps to 0.
                if (padState.yaxis < 0)
                {
                    selectedPurchaseIndex--;
                    if (selectedPurchaseIndex < 0)
                    {
                        selectedPurchaseIndex = 4;
                    }
                }

                else if (padState.yaxis > 0)
                {
                    selectedPurchaseIndex++;
                    if (selectedPurchaseIndex > 4)
                    {
                        selectedPurchaseIndex = 0;
                    }
                }
            }
        }

        //handle touch
        if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
        {
            // This code runs only on the frame a touch ends (no touch now, a touch last frame), so
            // a held finger triggers nothing.
            Vector2 pos = mainGame.getCurrentTouchPos();
            //button
            if(buttonCloseRect.Intersects(pos))
            {
                bshow = false;
                return;
            }
            //
            if(buttonSkuBuyRect[0].Intersects(pos))
            {
                // Unlike the gamepad path, buying by touch leaves bshow true, so the panel stays
                // open.
                mainGame.buyItem(mainGame.coins400_SKU);
                return;
            }
            else if(buttonSkuBuyRect[1].Intersects(pos))
            {
                mainGame.buyItem(mainGame.coins800_SKU);
                return;
            }
            else if(buttonSkuBuyRect[2].Intersects(pos))
            {
                mainGame.buyItem(mainGame.coins2400_SKU);
                return;
            }
            else if(buttonSkuBuyRect[3].Intersects(pos))
            {
                mainGame.buyItem(mainGame.coins8000_SKU);
                return;
            }
            else if(buttonSkuBuyRect[4].Intersects(pos))
            {
                mainGame.buyItem(mainGame.coins24000_SKU);
                return;
            }
        }
    }

    /**
     * If billing is unavailable, the panel stays hidden and the wrong sound plays. wrongSnd is
     * created in LoadContent, so that must have run first.
     */
    void showPanel() {
        if(mainGame.isInappBillingAvailable())
            bshow = true;
        else
            wrongSnd.play();
    }

    /**
     * Draws in back-to-front order: backdrop stretched over the whole screen using a colour
     * derived from color with factor 0.5, then the panel, the close button, the prices and the
     * highlight.
     */
    void draw(Color color)
    {
        MiscHelper.getNewColorFromAlpha(color,tmpColor, 0.5f);
        spriteBatch.Draw(hudBackTexture,mainGame.screenSize,tmpColor);
        spriteBatch.Draw(purchasePanelTexture, purchasePanelPos, color);
        // With a gamepad the close button is not drawn, but update still hit-tests buttonCloseRect
        // on touch.
        if(!GameActivity.isGamePadActive)
            spriteBatch.Draw(buttonCloseTexture,buttonClosePos,color);
        spriteBatch.DrawString(mainGame.stdFont,mainGame.coins400_SKU_Cost,buttonSkuBuyTextPos[0],color);
        spriteBatch.DrawString(mainGame.stdFont,mainGame.coins800_SKU_Cost,buttonSkuBuyTextPos[1],color);
        spriteBatch.DrawString(mainGame.stdFont,mainGame.coins2400_SKU_Cost,buttonSkuBuyTextPos[2],color);
        spriteBatch.DrawString(mainGame.stdFont,mainGame.coins8000_SKU_Cost,buttonSkuBuyTextPos[3],color);
        spriteBatch.DrawString(mainGame.stdFont,mainGame.coins24000_SKU_Cost,buttonSkuBuyTextPos[4],color);
        if(GameActivity.isGamePadActive)
        {
            tmpVector.X = purchasePanelPos.X+purchaseCoinsPanelItemStartPos.X;
            // Example: with selectedPurchaseIndex 2, Y = panelY + 180 + 2*145 = panelY + 470.
            tmpVector.Y = purchasePanelPos.Y+purchaseCoinsPanelItemStartPos.Y+selectedPurchaseIndex*purchaseCoinsPanelItemHeight;
            // Uses Color.White instead of color, so the highlight does not fade with the rest of
            // the panel.
            spriteBatch.Draw(shopCoinsSelect,tmpVector,Color.White);
        }
    }

    /**
     * The order of steps matters. The close texture must load before its rectangle reads Width and
     * Height, and the arrays must be filled before setInAppTextPos dereferences them.
     */
    public void LoadContent(ContentManager contentManager)
    {
        wrongSnd = new CSound(mainGame,"snd/wrong");
        tmpColor = new Color();
        shopCoinsSelect= contentManager.LoadManagedTexture2D("gfx/gui/shopCoinsSelect");
        hudBackTexture = contentManager.LoadManagedTexture2D("gfx/gui/hudBack");
        //buttons
        buttonCloseTexture = contentManager.LoadManagedTexture2D("gfx/gui/buttonClose");
        // The close button sits 795 right and 10 down from the panel's top-left.
        buttonClosePos = new Vector2(purchasePanelPos.X+795,purchasePanelPos.Y+10);
        buttonCloseRect = new CRectangle(buttonClosePos,buttonCloseTexture.Width,buttonCloseTexture.Height);
        //
        purchasePanelTexture = contentManager.LoadManagedTexture2D("gfx/gui/purchaseCoinsPanel");
        for(int i = 0;i<5;i++)
        {
            skuItemRect[i] = new CRectangle(purchasePanelPos.X,purchasePanelPos.Y+175+i*145,900,145);
            // Buy button i is 200 by 73 at panel + (654, 211 + i*145). For example, i = 3 gives Y
            // = panelY + 646.
            buttonSkuBuyRect[i] = new CRectangle(purchasePanelPos.X+654,purchasePanelPos.Y+211+i*145,200,73);
            buttonSkuBuyTextPos[i] = new Vector2();
        }
        //
        setInAppTextPos();
    }

    /**
     * Centres each cost string inside its buy button: pos = rect.X + (rect.Width - textWidth)/2,
     * and the same for Y. For example, an 80-wide string in the 200-wide button lands 60 in. A
     * string wider than the button gets a negative offset and overhangs both sides equally. The
     * positions come from the cost strings current at call time.
     */
    void setInAppTextPos()
    {
        buttonSkuBuyTextPos[0].X = buttonSkuBuyRect[0].X + (buttonSkuBuyRect[0].Width - mainGame.stdFont.MeasureString(mainGame.coins400_SKU_Cost).X)/2.0f;
        buttonSkuBuyTextPos[0].Y = buttonSkuBuyRect[0].Y + (buttonSkuBuyRect[0].Height - mainGame.stdFont.MeasureString(mainGame.coins400_SKU_Cost).Y)/2.0f;
        buttonSkuBuyTextPos[1].X = buttonSkuBuyRect[1].X + (buttonSkuBuyRect[1].Width - mainGame.stdFont.MeasureString(mainGame.coins800_SKU_Cost).X)/2.0f;
        buttonSkuBuyTextPos[1].Y = buttonSkuBuyRect[1].Y + (buttonSkuBuyRect[1].Height - mainGame.stdFont.MeasureString(mainGame.coins800_SKU_Cost).Y)/2.0f;
        buttonSkuBuyTextPos[2].X = buttonSkuBuyRect[2].X + (buttonSkuBuyRect[2].Width - mainGame.stdFont.MeasureString(mainGame.coins2400_SKU_Cost).X)/2.0f;
        buttonSkuBuyTextPos[2].Y = buttonSkuBuyRect[2].Y + (buttonSkuBuyRect[2].Height - mainGame.stdFont.MeasureString(mainGame.coins2400_SKU_Cost).Y)/2.0f;
        buttonSkuBuyTextPos[3].X = buttonSkuBuyRect[3].X + (buttonSkuBuyRect[3].Width - mainGame.stdFont.MeasureString(mainGame.coins8000_SKU_Cost).X)/2.0f;
        buttonSkuBuyTextPos[3].Y = buttonSkuBuyRect[3].Y + (buttonSkuBuyRect[3].Height - mainGame.stdFont.MeasureString(mainGame.coins8000_SKU_Cost).Y)/2.0f;
        buttonSkuBuyTextPos[4].X = buttonSkuBuyRect[4].X + (buttonSkuBuyRect[4].Width - mainGame.stdFont.MeasureString(mainGame.coins24000_SKU_Cost).X)/2.0f;
        buttonSkuBuyTextPos[4].Y = buttonSkuBuyRect[4].Y + (buttonSkuBuyRect[4].Height - mainGame.stdFont.MeasureString(mainGame.coins24000_SKU_Cost).Y)/2.0f;
    }
}
