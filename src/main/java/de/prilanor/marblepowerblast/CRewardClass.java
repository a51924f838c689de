/*
 * Tracks daily-reward progress as a five-slot panel and a pulsing star on the menu's reward
 * button. onResume reads the stored count and compares it with CDailyReward.rewardCount. A higher
 * count lights the star and leaves the newest slot dim. It then writes the count back. showPanel
 * opens the panel, and if the star was lit it starts a 1.5-second countdown in indicateAlpha.
 * updateRewardButton runs each frame and grants coins and lights the slot once the countdown drops
 * below 1, while draw fades and enlarges that slot's image. loadContent must precede onResume,
 * which uses the slot objects.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.CDailyReward;
import com.prilanor.engine.CFile;
import com.prilanor.engine.CFileSystem;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CRewardClass
{
    MainActivity mainGame;
    //panel
    public boolean bRewardPanelActive = false;
    //button
    public boolean bRewardIndicatorActive = false;
    /**
     * Star timer in seconds. While the star is active it cycles from 0 up to 2, then resets. draw
     * uses the first second for the pulse.
     */
    public float fRewardIndicatorActive = 0.0f;
    Texture2D rewardIndicator1;
    Texture2D rewardIndicator2;
    Vector2 rewardIndicatorOrigin1;
    Vector2 rewardIndicatorOrigin2;

    /**
     * Persisted reward count. After onResume it equals CDailyReward.rewardCount, and it selects
     * which slot lights and how many coins are granted.
     */
    public int lastRewardCount = 0;

    CButtonContainer rewardPanelButtons;
    CButton rewardPanelContinue;
    CLayoutObj rewardPanel;
    CLayoutObj rewardPanelReward1;
    CLayoutObj rewardPanelReward2;
    CLayoutObj rewardPanelReward3;
    CLayoutObj rewardPanelReward4;
    CLayoutObj rewardPanelReward5;

    Color tmpColor = new Color();
    Vector2 tmpVector = new Vector2();
    Vector2 tmpVector2 = new Vector2();

    //
    CLayoutObj indicateLayout = null;
    /**
     * Reward countdown that showPanel starts at 1.5. From 1.5 down to 1 it is a pause with no
     * overlay. Crossing below 1 grants the reward, and from 1 down to 0 it is the overlay's alpha.
     */
    float indicateAlpha = 0.0f;
    public CRewardClass(MainActivity mainGame)
    {
        this.mainGame = mainGame;

    }

    /**
     * rewards.xml must contain objects named continue and reward1 to reward5. Star origins are
     * texture centres, so the stars scale around the button position.
     */
    public void loadContent(ContentManager contentManager)
    {
        rewardPanel = new CLayoutObj(mainGame);
        rewardPanel.load("rewards.xml",0,0,0,0);
        rewardPanelButtons = new CButtonContainer(mainGame);
        rewardPanelContinue = rewardPanelButtons.addButtonFromLayout(rewardPanel,"continue");
        rewardPanelReward1 = rewardPanel.getObjByName("reward1");
        rewardPanelReward2 = rewardPanel.getObjByName("reward2");
        rewardPanelReward3 = rewardPanel.getObjByName("reward3");
        rewardPanelReward4 = rewardPanel.getObjByName("reward4");
        rewardPanelReward5 = rewardPanel.getObjByName("reward5");
        //
        rewardIndicator1 = contentManager.LoadManagedTexture2D("gfx/rewardStar1");
        rewardIndicatorOrigin1 = new Vector2(rewardIndicator1.halfWidth,rewardIndicator1.halfHeight);
        rewardIndicator2 = contentManager.LoadManagedTexture2D("gfx/rewardStar2");
        rewardIndicatorOrigin2 = new Vector2(rewardIndicator2.halfWidth,rewardIndicator2.halfHeight);
    }

    //update reward panel
    public boolean update(float deltaTime,InputState inputState)
    {
        // The star timer and reward countdown advance every frame, even while the panel is closed.
        updateRewardButton(deltaTime);
        if(bRewardPanelActive)
        {
            CButton button = rewardPanelButtons.update(deltaTime,inputState);
            // The continue button, the back key or the second gamepad button closes the panel.
            // Closing does not stop a running countdown, so the coins are still granted.
            if(button == rewardPanelContinue || mainGame.isPressedBack())
            {
                bRewardPanelActive = false;
            }
            if(inputState != null)
            {
                if(inputState.gamepadButton2 == true)
                {
                    bRewardPanelActive = false;
                }
            }
            //swallow touch input
            return true;
        }
        return false;
    }

    /**
     * Example: stored count 2 and rewardCount 3 sets the star, stores 3, lights slots 1 and 2, and
     * leaves slot 3 dim until showPanel's countdown lights it. If the count did not rise, the star
     * flag keeps whatever value it already had.
     */
    public void onResume()
    {
        //load reward state
        loadRewardCount();

        if(CDailyReward.rewardCount > lastRewardCount)
        {
            bRewardIndicatorActive = true;
        }
        //save
        lastRewardCount = CDailyReward.rewardCount;
        //check
        rewardPanelReward1.setAlpha(0.5f);
        rewardPanelReward2.setAlpha(0.5f);
        rewardPanelReward3.setAlpha(0.5f);
        rewardPanelReward4.setAlpha(0.5f);
        rewardPanelReward5.setAlpha(0.5f);
        if(lastRewardCount == 1)
        {
            if(bRewardIndicatorActive == false)
                rewardPanelReward1.setAlpha(1.0f);
        }
        else if(lastRewardCount == 2)
        {
            rewardPanelReward1.setAlpha(1.0f);
            if(bRewardIndicatorActive == false)
                rewardPanelReward2.setAlpha(1.0f);
        }
        else if(lastRewardCount == 3)
        {
            rewardPanelReward1.setAlpha(1.0f);
            rewardPanelReward2.setAlpha(1.0f);
            if(bRewardIndicatorActive == false)
                rewardPanelReward3.setAlpha(1.0f);
        }
        else if(lastRewardCount == 4)
        {
            rewardPanelReward1.setAlpha(1.0f);
            rewardPanelReward2.setAlpha(1.0f);
            rewardPanelReward3.setAlpha(1.0f);
            if(bRewardIndicatorActive == false)
                rewardPanelReward4.setAlpha(1.0f);
        }
        else if(lastRewardCount >= 5)
        {
            // Counts above 5 are handled like 5.
            rewardPanelReward1.setAlpha(1.0f);
            rewardPanelReward2.setAlpha(1.0f);
            rewardPanelReward3.setAlpha(1.0f);
            rewardPanelReward4.setAlpha(1.0f);
            if(bRewardIndicatorActive == false)
                rewardPanelReward5.setAlpha(1.0f);
        }
        //save it
        saveRewardCount();
    }

    /**
     * Any exception is swallowed, so the count then lives only in memory until the next successful
     * save.
     */
    private void saveRewardCount()
    {
        try
        {
            CFile saveFile = CFileSystem.openFileForWriting("licencem");
            saveFile.writeInt(lastRewardCount);
            saveFile.close();
        }
        catch (Exception e )
        {
            return;
        }
    }
    /**
     * On any exception, lastRewardCount keeps its current value, which is 0 for a new instance.
     * Any positive reward count then reads as a new reward.
     */
    private void loadRewardCount()
    {
        try
        {
            CFile loadFile = CFileSystem.openFileForReading("licencem");
            lastRewardCount = loadFile.readInt();
            loadFile.close();
        }
        catch (Exception e )
        {
            return;
        }
    }
    //private
    private void updateRewardButton(float deltaTime)
    {
        //indicater update
        if(bRewardIndicatorActive)
        {
            // Wraps every 2 seconds, so the pulse repeats while the star stays active.
            fRewardIndicatorActive += deltaTime;
            if(fRewardIndicatorActive >= 2.0f)
            {
                fRewardIndicatorActive = 0;
            }
        }
        //reward indicate layout
        if(indicateAlpha > 0)
        {
            boolean first = false;
            // first records whether the countdown was still in its pause (1 or above) before this
            // frame's subtraction. Together with the test below, the grant fires on exactly one
            // frame. Example: 1.02 minus 0.033 gives 0.987, so coins are granted once.
            if(indicateAlpha >= 1.0f)
            {
                first = true;
            }
            indicateAlpha -= deltaTime;
            if(indicateAlpha <= 0.0f)
            {
                indicateLayout = null;
            }
            //after 0.5 seconds, do the starts sound animation
            if(first == true && indicateAlpha <1.0f)
            {
                // Grants 10, 25, 50, 100 or 200 coins for counts 1 to 5 and above, saving the game
                // state right away. A count of 0 grants nothing.
                if(lastRewardCount == 1)
                {
                    rewardPanelReward1.setAlpha(1.0f);
                    mainGame.coinsAddSnd.sound.play();
                    mainGame.coins += 10;
                    mainGame.saveGameState(true);
                }
                else if(lastRewardCount == 2)
                {
                    rewardPanelReward2.setAlpha(1.0f);
                    mainGame.coinsAddSnd.sound.play();
                    mainGame.coins += 25;
                    mainGame.saveGameState(true);
                }
                else if(lastRewardCount == 3)
                {
                    rewardPanelReward3.setAlpha(1.0f);
                    mainGame.coinsAddSnd.sound.play();
                    mainGame.coins += 50;
                    mainGame.saveGameState(true);
                }
                else if(lastRewardCount == 4)
                {
                    rewardPanelReward4.setAlpha(1.0f);
                    mainGame.coinsAddSnd.sound.play();
                    mainGame.coins += 100;
                    mainGame.saveGameState(true);
                }
                else if(lastRewardCount >= 5)
                {
                    rewardPanelReward5.setAlpha(1.0f);
                    mainGame.coinsAddSnd.sound.play();
                    mainGame.coins += 200;
                    mainGame.saveGameState(true);
                }
            }
        }
    }
    //
    public void draw(Color color)
    {
        if(bRewardIndicatorActive)
        {
            GameActivity.spriteBatch.Draw(rewardIndicator1, mainGame.menuScreen.buttonReward.pos,null, color, 0, rewardIndicatorOrigin1, 1.0f, SpriteEffects.None, 0);
            // Example: at timer 0.25 the second star has alpha 0.75 and is drawn at size 1.5 -
            // 0.75 = 0.75. At timer 1 it reaches size 1.5 and is invisible, and it stays hidden
            // until the timer wraps.
            float scale = MathHelper.Clamp(1.0f - fRewardIndicatorActive,0,1);
            if(scale <=1.0f)
            {
                //draw second
                MiscHelper.getNewColorFromAlpha(color,tmpColor,scale);
                GameActivity.spriteBatch.Draw(rewardIndicator2, mainGame.menuScreen.buttonReward.pos,null, tmpColor, 0, rewardIndicatorOrigin2, 1.5f - scale, SpriteEffects.None, 0);
            }
        }
        //
        if(bRewardPanelActive)
        {
            rewardPanel.drawAll(color);
            //indicate
            if(indicateLayout != null && indicateAlpha > 0 && indicateAlpha <=1.0f)
            {
                MiscHelper.getNewColorFromAlpha(color,tmpColor,indicateAlpha);
                // The draw position is the layout position plus half the image size, and the
                // origin is that same half size, so the image grows around its centre. At alpha
                // 0.4 the scale is 1 + 0.3*0.6 = 1.18.
                tmpVector.copyFromVector(indicateLayout.pos);
                tmpVector.X += indicateLayout.image.halfWidth;
                tmpVector.Y += indicateLayout.image.halfHeight;
                tmpVector2.X = indicateLayout.image.halfWidth;
                tmpVector2.Y = indicateLayout.image.halfHeight;
                GameActivity.spriteBatch.Draw(indicateLayout.image, tmpVector,null, tmpColor, 0,tmpVector2, 1.0f + 0.3f*(1.0f-indicateAlpha), SpriteEffects.None, 0);
            }
        }
    }

    /**
     * Opening the panel starts the countdown only if the star was lit. Clearing the flag means
     * reopening does not grant the reward again. If the count is below 1, indicateLayout stays
     * unset and nothing is highlighted.
     */
    public void showPanel()
    {
        rewardPanelButtons.setButtonActive(rewardPanelContinue);
        bRewardPanelActive = true;
        if(bRewardIndicatorActive)
        {
            indicateAlpha = 1.5f;
            //set the indicate layout
            if(lastRewardCount == 1)
            {
                indicateLayout = rewardPanelReward1;
            }
            else if(lastRewardCount == 2)
            {
                indicateLayout  =rewardPanelReward2;
            }
            else if(lastRewardCount == 3)
            {
                indicateLayout  =rewardPanelReward3;
            }
            else if(lastRewardCount == 4)
            {
               indicateLayout  =rewardPanelReward4;
            }
            else if(lastRewardCount >= 5)
            {
               indicateLayout  =rewardPanelReward5;
            }
            bRewardIndicatorActive = false;
        }
    }
}
