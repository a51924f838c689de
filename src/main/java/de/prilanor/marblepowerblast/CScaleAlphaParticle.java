/*
 * A particle pinned to a shared Vector2 that grows and fades every update until alpha reaches 0,
 * then marks itself gone. stickPos is held by reference and copied into position each update, so
 * moving that vector drags the particle. With add set, draw ends the shared sprite batch, draws
 * with additive blending, then begins a default batch, so it must be called while the batch is
 * open.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CScaleAlphaParticle extends CParticle
{
    boolean add = false;
    float alphaSpeedMultiplicator = 1.0f;
    float scaleSpeedMultiplicator = 1.0f;
    MainActivity mainGame;
    Vector2 stickPos;

    CScaleAlphaParticle(Vector<CParticle> list,MainActivity mainGame,Vector2 stickPos, Texture2D texture,float initScale, float scaleSpeedMultiplicator,float alphaSpeed, boolean add)
    {
        super(list,texture);
        this.mainGame = mainGame;
        origin.X = texture.halfWidth;
        origin.Y = texture.halfHeight;
        position.copyFromVector(stickPos);
        this.stickPos = stickPos;
        scale = initScale;
        this.add = add;
        this.scaleSpeedMultiplicator = scaleSpeedMultiplicator;
        this.alphaSpeedMultiplicator = alphaSpeed;
    }

    @Override
    void update(float deltaTime)
    {
        super.update(deltaTime);
        // Example: with scale speed 2, alpha speed 1 and deltaTime 0.5, scale grows by 1 and alpha
        // drops by 0.5.
        scale += scaleSpeedMultiplicator * deltaTime;
        alpha -= (deltaTime * alphaSpeedMultiplicator);
        if(alpha <=0)
        {
            alpha = 0;
            isThere = false;
        }
        // This runs after super.update, so any movement the base class applies to position is
        // overwritten.
        position.copyFromVector(stickPos);
    }

    @Override
    void draw(Color color)
    {
        //restart the batch with additive blending for this particle only
        if(add)
        {
            GameActivity.spriteBatch.End();
            GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
        }
        super.draw(color);
        if(add)
        {
            GameActivity.spriteBatch.End();
            // Begin() takes no arguments here, so a sort mode or blend state the caller had set is
            // not restored for later draws.
            GameActivity.spriteBatch.Begin();
        }
    }
}
