/*
 * Moves one marble along a polyline of waypoints shared with the current level, as a node in a
 * doubly linked chain where frontMarble lies further along the track and backMarble further
 * behind. push and pull move the logical pos forward or backward across segments, and the insert
 * and overlap methods call them to keep neighbouring centres at least marbleSize apart. The game
 * loop's lastMarble list holds the rear marble of each chain; update pushes those rear marbles
 * forward and then shoves the marbles ahead of them. A marble whose moveBackFirstMarble is itself
 * pulls its part of the chain backward until moveBackLastMarble touches the marble behind it.
 * visualPos trails pos so that jumps are drawn as short slides.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.Color;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Vector;

public class CMarble 
{
	/**
	 * Diameter in pixels shared by every marble, used as the minimum spacing of centres (64) and
	 * the touching distance.
	 */
	static int 				marbleSize = 64;
	
	MainActivity			mainGame;
	Texture2D				texture;
	/**
	 * Index of the waypoint at the start of the segment that pos is on; push and pull step it as
	 * pos crosses waypoints.
	 */
	int						currentWayPointIndex = 0;
	Vector2					tmpVec = new Vector2();
	Vector2					origin = new Vector2();
	CMarble					frontMarble = null;
	CMarble					backMarble = null;
	public boolean			isThere = true;
	int						type;
	Vector<Vector2> 		wayPoints;
	Vector2					pos;
	CLevel.CWave 			wave = null;
	
	/**
	 * Set on both ends of a section that is rolling back; the first one runs the pull in update,
	 * and the last one marks the gap edge.
	 */
	CMarble					moveBackFirstMarble = null;
	CMarble					moveBackLastMarble = null;
	boolean					isShootMarble = false;
	Vector2					shotMarbleDirection = new Vector2();
	
	Vector2					visualPos;
	float					movingSpeed = 800;
	/**
	 * Grows from 0 to 1 while this rear marble shows the preview of the next spawning marble; it
	 * is the preview's scale and alpha factor.
	 */
	float					size = 0;
	boolean					drawNextMarble = true;	
	
	Color					tmpColor = new Color();
		
	/**
	 * Non-shot marbles start at waypoint 0 with size 0, link behind the current rear marble of the
	 * last chain and replace it in lastMarble. Shot marbles start at size 1 and stay unlinked.
	 */
	public CMarble(MainActivity mainGame, int type, boolean isShootMarble)
	{
		this.mainGame = mainGame;
		this.type = type;

		setTextureFromMarbleType(type);

		wayPoints = this.mainGame.currentLevel.wayPoints;
		pos = new Vector2(wayPoints.elementAt(0).X,wayPoints.elementAt(0).Y);
		visualPos = new Vector2(wayPoints.elementAt(0).X,wayPoints.elementAt(0).Y);
		size = 1f;
		this.isShootMarble = isShootMarble;
		if(isShootMarble == false)
		{
			size = 0;
			if(mainGame.gameLoop.lastMarble.size() > 0)
			{
				CMarble marble = mainGame.gameLoop.lastMarble.lastElement();
				if(marble != null)
					marble.backMarble = this;
				this.frontMarble = marble;
				
				mainGame.gameLoop.lastMarble.remove(marble);

			}
			mainGame.gameLoop.lastMarble.add(this);
		}
	}

	private void setTextureFromMarbleType(int type) {
		// Types 100, 200 and 300 pick item textures; any other value is used directly as an index
		// into marbleTexture.
		if(type == 100)
		{
			texture = mainGame.gameLoop.item1Texture;
		}
		else if(type == 200)
		{
			texture = mainGame.gameLoop.item2Texture;
		}
		else if(type == 300)
		{
			texture = mainGame.gameLoop.item3Texture;
		}
		else
		{
			texture = mainGame.gameLoop.marbleTexture[type];
		}
		// Centring the origin makes draw place the texture's middle on visualPos.
		origin.X = texture.Width/2;
		origin.Y = texture.Height/2;
	}
	
	public void changeMarbleType(int type)
	{
		this.setTextureFromMarbleType(type);
		this.type = type;
	}
	
	void setWaypointIndex(int currentIndex)
	{
		// The index is clamped to the track, so pos always lands exactly on an existing waypoint.
		currentWayPointIndex = (int) MathHelper.Clamp(currentIndex, 0, wayPoints.size()-1);
		pos.X = wayPoints.elementAt(currentWayPointIndex).X;
		pos.Y = wayPoints.elementAt(currentWayPointIndex).Y;
	}
	
	
	void push_back(CMarble marble)
	//				------
	// [		]	 []		[		]
	{
		// Inserts marble behind this one at this marble's position, hands it this marble's preview
		// state and its place in lastMarble, then opens space by pushing this marble forward by a
		// quarter diameter.
		CMarble oldBackMarble = backMarble;
		if(oldBackMarble != null)
		{
			backMarble.frontMarble = marble;
			marble.backMarble = backMarble;
		}
		backMarble = marble;
		marble.frontMarble = this;
		marble.size = size;
		marble.drawNextMarble = drawNextMarble;
		size = 1f;
		drawNextMarble = false;
		
		for(int i = 0; i < mainGame.gameLoop.lastMarble.size(); ++i)
		{
			if(this == mainGame.gameLoop.lastMarble.elementAt(i))
			{
				mainGame.gameLoop.lastMarble.remove(i);
				mainGame.gameLoop.lastMarble.insertElementAt(marble, i);
			}
		}
		
		marble.setWaypointIndex(currentWayPointIndex);
		marble.pos.copyFromVector(pos);
		push(marbleSize/4.f);
		
		CMarble currentMarble = this;
		// Walks frontward, pushing each marble until it is within 0.5 of a full diameter from its
		// back neighbour. Example: centres 16 apart give dist 48; on a curve the straight distance
		// can still be short after that push, so the inner loop repeats. A marble that runs off
		// the track end gets isThere false, which stops the inner loop.
		while(currentMarble != null)
		{
			while(currentMarble.isThere == true)
			{
				Vector2.Sub(currentMarble.backMarble.pos, currentMarble.pos, tmpVec);
				float dist = marbleSize - tmpVec.Length();
				if(dist > 0.5f)
				{
					currentMarble.push(dist);
				}
				else
					break;
			}
			currentMarble = currentMarble.frontMarble;
		}
	}
	
	void push_front(CMarble marble)
	//		------       
	// [	]	 []		[		]
	{
		// Inserts marble ahead of this one; the new marble starts at this marble's position and
		// moves a quarter diameter forward before the chain ahead is spread out.
		CMarble oldFrontMarble = frontMarble;
		if(oldFrontMarble != null)
		{
			oldFrontMarble.backMarble = marble;
			marble.frontMarble = oldFrontMarble;
		}
		frontMarble = marble;
		marble.backMarble = this;
		
		//check overlaps
		marble.setWaypointIndex(currentWayPointIndex);
		marble.pos.copyFromVector(pos);
		marble.push(marbleSize/4.f);
		CMarble currentMarble = marble;
		
		while(currentMarble != null)
		{
			while(currentMarble.isThere == true)
			{
				Vector2.Sub(currentMarble.backMarble.pos, currentMarble.pos, tmpVec);
				float dist = marbleSize - tmpVec.Length();
				if(dist > 0.5f)
				{
					currentMarble.push(dist);
				}
				else
					break;
			}
			currentMarble = currentMarble.frontMarble;
		}
	}
	
	/**
	 * Collects this marble plus the unbroken runs of present marbles of this marble's type ahead
	 * and behind, whatever their spacing.
	 */
	Vector<CMarble> getNextMarblesWithSameType()
	{
		CMarble currentMarble = this;
		Vector<CMarble> marbles = new Vector<CMarble>();
		marbles.add(currentMarble);
		
		currentMarble = this;
		while(currentMarble != null)
		{
			if(currentMarble.isThere && currentMarble.frontMarble != null && currentMarble.frontMarble.isThere)
			{
				if(type == currentMarble.frontMarble.type)
				{
					marbles.add(currentMarble.frontMarble);
				}
				else
					break;
			}
			currentMarble = currentMarble.frontMarble;
		}
		currentMarble = this;
		while(currentMarble != null)
		{
			if(currentMarble.isThere && currentMarble.backMarble != null && currentMarble.backMarble.isThere)
			{
				if(type == currentMarble.backMarble.type)
				{
					marbles.add(currentMarble.backMarble);
				}
				else
					break;
			}
			currentMarble = currentMarble.backMarble;
		}
		
		return marbles;
	}
	
	Vector<CMarble> getConnectedMarblesWithSameType()
	{
		CMarble currentMarble = this;
		Vector<CMarble> marbles = new Vector<CMarble>();
		marbles.add(currentMarble);
		
		currentMarble = this;
		while(currentMarble != null)
		{
			if(currentMarble.isThere && currentMarble.frontMarble != null)
			{
				if(type == currentMarble.frontMarble.type && currentMarble.frontMarble.isThere == true)
				{
					Vector2.Sub(currentMarble.pos, currentMarble.frontMarble.pos, tmpVec);
					// Neighbours count as connected only when their centres are at most
					// marbleSize+2 (66) apart, so a gap in the chain ends the run.
					if(tmpVec.Length() <= marbleSize+2)
					{
						marbles.add(currentMarble.frontMarble);
					}
					else
						break;
				}
				else
					break;
			}
			currentMarble = currentMarble.frontMarble;
		}
		currentMarble = this;
		while(currentMarble != null)
		{
			if(currentMarble.isThere && currentMarble.backMarble != null)
			{
				if(type == currentMarble.backMarble.type && currentMarble.backMarble.isThere == true)
				{
					Vector2.Sub(currentMarble.pos, currentMarble.backMarble.pos, tmpVec);
					if(tmpVec.Length() <= marbleSize+2)
					{
						marbles.add(currentMarble.backMarble);
					}
					else
						break;
				}
				else
					break;
			}
			currentMarble = currentMarble.backMarble;
		}
		return marbles;
	}
	
	boolean intersect(Vector2 pos, float distance)
	{
		Vector2.Sub(pos, this.pos, tmpVec);

		// Strict comparison: centres exactly distance apart do not intersect.
		if(tmpVec.Length() < distance)
		{
			return true;
		}
		return false;
	}
	
	void remove()
	//   [ ]
	{
		// If this marble is a chain's rear marble, the marble ahead of it takes its slot, or the
		// slot is dropped when none is left.
		for(int i = 0; i < mainGame.gameLoop.lastMarble.size(); ++i)
    	{
    		if(this == mainGame.gameLoop.lastMarble.elementAt(i))
    		{
    			mainGame.gameLoop.lastMarble.remove(i);
    			if(frontMarble != null)
				{
    				mainGame.gameLoop.lastMarble.insertElementAt(frontMarble, i);
				}
    		}
    	}
		
		// Both partners are read first, because this marble may be its own first marble.
		CMarble first = moveBackFirstMarble;
		CMarble last = moveBackLastMarble;
		if(first != null)
		{
			first.moveBackFirstMarble = null;
			first.moveBackLastMarble = null;
			moveBackFirstMarble = null;
		}
		if(last != null)
		{
			last.moveBackFirstMarble = null;
			last.moveBackLastMarble = null;
			moveBackLastMarble = null;
		}
		
		if(backMarble != null)
			backMarble.frontMarble = frontMarble;
		
		if(frontMarble != null)
			frontMarble.backMarble = backMarble;
		
		isThere = false;
		// Removal is queued in removeMarbles; the marble stays reachable there after being
		// unlinked.
		mainGame.gameLoop.removeMarbles.add(this);
		if(mainGame.gameLoop.lastMarble.size() < 1)
		{
			mainGame.gameLoop.allClear();
		}
		else
		{
			// Once marbles leave, the queued and the unreleased shot marbles are retyped if their
			// colour is no longer on the board.
			if(!mainGame.gameLoop.typeExists(mainGame.gameLoop.nextShotMarble.type))
			{
				mainGame.gameLoop.nextShotMarble.changeMarbleType(mainGame.gameLoop.getRandomMarbleTypeFromExistingTypes());
			}
			
			if(mainGame.gameLoop.shotMarbleReleased == false && !mainGame.gameLoop.typeExists(mainGame.gameLoop.shotMarble.type))
			{
				mainGame.gameLoop.shotMarble.changeMarbleType(mainGame.gameLoop.getRandomMarbleTypeFromExistingTypes());
			}
		}
	}
	
	void push(float dist)
	{
		// True only on the last waypoint, so the life is lost on a push that starts there, not on
		// one that ends exactly on it.
		if(currentWayPointIndex > wayPoints.size() -2)
		{
			// marble reached the end of the track
			mainGame.gameLoop.addLives(-1);
			mainGame.gameLoop.wrongSnd.play();
			if(mainGame.gameLoop.lives <= 0)
			{
				mainGame.gameLoop.gameOver(true);
			}
			remove();
			
			mainGame.gameLoop.setFallDownMarble(this);
			return;
		}
		
		Vector2 nextWayPointPlus1 = wayPoints.elementAt(currentWayPointIndex+1);
		
		Vector2.Sub(nextWayPointPlus1, pos, tmpVec);
		float tDist = tmpVec.Length();
		// Example: 10 to the next waypoint and dist 25: pos snaps to that waypoint, the index
		// advances and the remaining 15 are pushed along the next segment.
		if(tDist > dist)
		{
			tmpVec.Normalize();
			tmpVec.Mul(dist);
			pos.Add(tmpVec);
		}
		else
		{
			pos.X = wayPoints.elementAt(++currentWayPointIndex).X;
			pos.Y = wayPoints.elementAt(currentWayPointIndex).Y;
			float rest = dist-tDist;
			if(rest == 0) //exact on wayPoint
				return;
			push(rest);
		}
	}
	
	void pull(float dist)
	{
		// Moves back to the start of the current segment, then along the segments before it.
		Vector2 nextWayPoint = wayPoints.elementAt(currentWayPointIndex);
		
		Vector2.Sub(nextWayPoint, pos, tmpVec);
		float tDist = tmpVec.Length();
		// Example: 6 back to the segment start and dist 20: pos snaps there, the index drops by
		// one and 14 is pulled along the previous segment.
		if(tDist > dist)
		{
			tmpVec.Normalize();
			tmpVec.Mul(dist);
			pos.Add(tmpVec);
		}
		else
		{
			pos.X = nextWayPoint.X;
			pos.Y = nextWayPoint.Y;
			float rest = dist-tDist;
			// Exact on the waypoint, or on the first one, which it never passes.
			if(rest == 0 || currentWayPointIndex < 1)
				return;
			--currentWayPointIndex;
			pull(rest);
		}
	}
	
	/**
	 * Walks frontward and pushes each front neighbour by its overlap. Example: centres 50 apart
	 * push the front marble 14.
	 */
	void fixFrontOverlaps()
	{
		CMarble currentMarble = this;
		
		while(currentMarble != null)
		{
			if(currentMarble.frontMarble != null)
			{
				Vector2.Sub(currentMarble.pos, currentMarble.frontMarble.pos, tmpVec);
				float dist = tmpVec.Length();
				if(dist < marbleSize)
				{
					currentMarble.frontMarble.push(marbleSize - dist);
				}
			}
			currentMarble = currentMarble.frontMarble;
		}
	}
	
	void fixBackOverlaps()
	{
		CMarble currentMarble = this;
		
		while(currentMarble != null)
		{
			// The pair behind this marble's moveBackLastMarble is skipped, so the marbles behind
			// the gap are not dragged by the roll-back.
			if(currentMarble.backMarble != null && moveBackLastMarble != currentMarble)
			{
				Vector2.Sub(currentMarble.pos, currentMarble.backMarble.pos, tmpVec);
				float dist = tmpVec.Length();
				if(dist < marbleSize)
				{
					currentMarble.backMarble.pull(marbleSize - dist);
				}
			}
			currentMarble = currentMarble.backMarble;
		}
	}
	
	void update(float delta)
	{
		if(drawNextMarble)
		{
			// The preview only grows while more marbles of the wave are left to spawn; otherwise
			// it is switched off.
			if(size < 1 && mainGame.currentLevel.currentMarbleIndex < mainGame.currentLevel.currentWave.marbles-1)
			{
				// Growth is speed divided by diameter, so size reaches 1 over the time the chain
				// takes to advance one marble, before the pause-timer scaling.
				float value = mainGame.gameLoop.marbleSpeed * delta / CMarble.marbleSize;
				size += mainGame.gameLoop.getPauseTimerSpeed(value);
				if(size > 1)
				{
					size = 1;
				}
			}
			else
			{
				drawNextMarble = false;
			}
		}
		
		// Only rear marbles drive their chain forward; fixFrontOverlaps then passes the motion to
		// every marble ahead.
		if(mainGame.gameLoop.lastMarble.contains(this))
		{
			float finalSpeed = mainGame.gameLoop.getPauseTimerSpeed(mainGame.gameLoop.marbleSpeed);
			if(finalSpeed > 0)
				push(finalSpeed * delta);
			fixFrontOverlaps();
		}
		else if(moveBackFirstMarble == this)
		{
			// The roll-back also ends when nothing is left behind the gap.
			if(moveBackLastMarble.backMarble == null || moveBackLastMarble.intersect(moveBackLastMarble.backMarble.pos, CMarble.marbleSize))
			{
				CMarble movingMarble = moveBackLastMarble;
				movingMarble.moveBackFirstMarble = null;
				movingMarble.moveBackLastMarble = null;
				moveBackFirstMarble = null;
				moveBackLastMarble = null;
				
				mainGame.gameLoop.checkConnections(movingMarble);
			}
			else
			{
				// The pull comes first, then the overlap fix carries it to the marbles behind this
				// one, and the touch test is run again so that contact ends the roll-back in the
				// same frame.
				pull(mainGame.gameLoop.rollBackSpeed * delta);
				
				fixBackOverlaps();

				if(moveBackLastMarble.intersect(moveBackLastMarble.backMarble.pos, CMarble.marbleSize))
				{
					CMarble movingMarble =  moveBackLastMarble;
					movingMarble.moveBackFirstMarble = null;
					movingMarble.moveBackLastMarble = null;
					moveBackFirstMarble = null;
					moveBackLastMarble = null;
					
					mainGame.gameLoop.checkConnections(movingMarble);
				}
			}
		}
		updateVisualPos(delta);
		
		// A shot marble checks matches once, after its drawn slide has fully reached its logical
		// position.
		if(isShootMarble && pos.X == visualPos.X && pos.Y == visualPos.Y)
		{
			mainGame.gameLoop.checkConnections(this);

			isShootMarble = false;
		}
	}
	
	/**
	 * Each axis moves at movingSpeed and is clamped at the target to prevent overshoot. Example:
	 * delta 0.016 gives 12.8 pixels per axis per frame, so diagonal slides cover more distance per
	 * frame.
	 */
	void updateVisualPos(float delta)
	{
		if(visualPos.X < pos.X)
		{
			visualPos.X += movingSpeed * delta;
			if(visualPos.X > pos.X)
				visualPos.X = pos.X;
		}
		else if(visualPos.X > pos.X)
		{
			visualPos.X -= movingSpeed * delta;
			if(visualPos.X < pos.X)
				visualPos.X = pos.X;
		}
		
		if(visualPos.Y < pos.Y)
		{
			visualPos.Y += movingSpeed * delta;
			if(visualPos.Y > pos.Y)
				visualPos.Y = pos.Y;
		}
		else if(visualPos.Y > pos.Y)
		{
			visualPos.Y -= movingSpeed * delta;
			if(visualPos.Y < pos.Y)
				visualPos.Y = pos.Y;
		}
	}
	
	void draw(Color alpha)
	{
		// A rear marble with an active preview also draws the next marble type at the track start,
		// scaled and faded by size.
		if(mainGame.gameLoop.lastMarble.contains(this) && drawNextMarble)
		{
			MiscHelper.getNewColorFromAlpha(alpha, tmpColor, size);
			MainActivity.spriteBatch.Draw(mainGame.gameLoop.marbleTexture[mainGame.currentLevel.getNextMarbleType()], mainGame.currentLevel.startPos, null, tmpColor, 0f, origin, size, SpriteEffects.None, 0);
		}
		MainActivity.spriteBatch.Draw(texture, visualPos, null, alpha, 0f, origin, 1f, SpriteEffects.None, 0);
	}
}
