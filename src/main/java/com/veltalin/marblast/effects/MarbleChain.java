/*
 * Moves a run of marbles along a Track as one body, and links chains into a list through next,
 * each chain updating the one after it. Index 0 is the tail, with the smallest track distance, and
 * each later marble sits 32 units further on from position. update steers speed, merges a chain
 * into the one behind it when the gap closes, and places every marble, flying in any launched
 * marble stored as a path marble's parent. popMatches removes runs of three or more of a kind and
 * splits off what lies ahead; attachMarble latches a launched marble onto the chain.
 */
package com.veltalin.marblast.effects;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * A MarbleChain is a chain of marbles traveling along a path.
 */
public class MarbleChain
{
	/**
	 * Kept in order of rising track distance; every element is cast to Marble.
	 */
	private List marbles = new ArrayList();
	
	private float speed;
	
	public float targetSpeed;
	
	/**
	 * Speed moves toward targetSpeed by this much per update; merges and splits overwrite it with
	 * smaller steps for a gentler pull.
	 */
	public float accel = 12;
	
	/**
	 * Set while the chain is still near the start of the track; a locked chain creeps forward at
	 * up to 64 instead of following targetSpeed.
	 */
	private boolean locked;
	
	/**
	 * Track distance of marble 0; each later marble adds 32, plus any gap kept open for an
	 * incoming marble.
	 */
	public float position;
	
	private Track track;
	
	public MarbleChain next;
	
	/**
	 * Scratch buffer filled by Track.moveAlong with x, y and angle.
	 */
	private float[] coords = new float[3];
	
	public MarbleChain(Track track, float position)
	{
		this.track = track;
		this.position = position;
	}
	
	public int count()
	{
		return marbles.size();
	}
	
	public int getColor(int index)
	{
		return ((Marble) marbles.get(index)).getKind();
	}
	
	public void setSpeed(float speed)
	{
		this.speed = speed;
	}
	
	/**
	 * Draws only group-1 marbles, each with any launched marble riding on it; drawInactive does
	 * the same for group 0, so the two passes can be layered.
	 */
	public void drawActive(SpriteBatch canvas)
	{
		for (int i = 0; i < marbles.size(); i++)
		{
			Marble marble = (Marble) marbles.get(i);
			if (marble.getGroup() == 1)
			{
				marble.draw(canvas);
				if (marble.getParent() != null)
				{
					marble.getParent().draw(canvas);
				}
			}
		}
	}
	
	/**
	 * Prepends a new tail. An empty chain adopts the marble's own frame time as position.
	 * Otherwise position steps back 32 and the marble takes that distance, so a position of 100
	 * becomes 68.
	 */
	public void addMarble(Marble marble)
	{
		if (marbles.size() != 0)
		{
			position -= 32;
			marble.setFrameTime(position);
			marble.updateScale(track.getLength());
		} 
		else
		{
			position = marble.getFrameTime();
		}
		marbles.add(0, marble);
	
		track.moveAlong(marble.getFrameTime(), coords);
		marble.setPositionAndAngle(coords[0], coords[1], coords[2]);
	}
	
	/**
	 * Steps this chain and then the rest of the list in turn. previous is the chain behind, whose
	 * last marble this chain's tail may join. An empty chain unlinks itself and passes previous
	 * on.
	 */
	public void update(MarbleChain previous, float dt)
	{
		if (marbles.size() != 0)
		{
			Marble frontMarble;
			Marble backMarble;
			if (previous != null && previous.marbles.size() > 0)
			{
				frontMarble = (Marble) previous.marbles.get(previous.marbles.size() - 1);
			} 
			else 
			{
				frontMarble = null;
			}
			
			backMarble = (Marble) marbles.get(0);
			
			// A same-kind marble at the front of the chain behind pulls this chain backward below,
			// unless it is already moving at 24 or more.
			boolean chainMatch = frontMarble != null && 
					frontMarble.getGroup() > 0 && frontMarble.getKind() == backMarble.getKind();
			
			// Locks while the chain's far end, position plus 32 per marble, is short of 96: two
			// marbles at position 20 reach 84 and lock.
			if (position + marbles.size() * 32 < 96)
			{	
				locked = true;
			}
			
			if (!locked)
			{
				// Speed steps by accel toward targetSpeed without overshooting; with a match
				// behind, it instead loses 10 per call while above -480.
				if (!chainMatch || speed >= 24)
				{
					if (speed >= targetSpeed)
					{
						speed -= accel;
						if (speed < targetSpeed)
						{
							speed = targetSpeed;
						}
					} 
					else 
					{
						speed += accel;
						if (speed > targetSpeed)
						{
							speed = targetSpeed;
						}
					}
				}
				else if (speed > -480)
				{
					speed -= 10;
				}				
			} 
			else 
			{
				if (speed < 64)
				{
					speed += 16;
				}
				// Unlocks once position passes 96 or the chain's span exceeds a third of the
				// track.
				if (position > 96
						|| position + marbles.size() * 32 > track.getLength() / 3)
				{
					locked = false;
				}
			}
			
			position += speed * dt;
			
			boolean attached = false;
			// link up with the previous chain once the gap between them closes
			if (frontMarble != null)
			{	
				if (backMarble.getParent() == null)
				{
					if (frontMarble.getParent() == null)
					{
						// A gap of 32 or less means the marbles touch, so the chain snaps exactly
						// one slot ahead of the front marble and merges.
						if (position - frontMarble.getFrameTime() <= 32)
						{
							position = 32 + frontMarble.getFrameTime();
							attached = true;
						}
					} 
					else if (frontMarble.getParent().getDirection() == 1
							&& position - frontMarble.getFrameTime() <= 64)
					{
						track.moveAlong(position, coords);
						float dx = coords[0] - frontMarble.getParent().getPosX();
						float dy = coords[1] - frontMarble.getParent().getPosY();
						// Merges only if this chain's tail point lies within 32 units (1024
						// squared) of the marble flying into the front marble's forward slot.
						if (dx * dx + dy * dy < 1024)
						{
							// 3 is the default gap difference
							float compression = (int) (3 + (position - 32 - frontMarble.getFrameTime()));
							// Compression is the gap left open for the incoming marble, kept in
							// 0..32: a spacing of 40 over the front marble gives 3 + 8 = 11.
							if (compression < 0)
							{
								compression = 0;
							}
							else if (compression > 32)
							{
								compression = 32;
							}
							frontMarble.getParent().setZOrder((int) compression);
							position = compression + frontMarble.getFrameTime() + 32;
							attached = true;
						}
					}
				} 
				else if (backMarble.getParent().getDirection() == 0
						&& position - frontMarble.getFrameTime() <= 64)
				{
					track.moveAlong(position, coords);
					float dx = backMarble.getParent().getPosX() - frontMarble.getPosX();
					float dy = backMarble.getParent().getPosY() - frontMarble.getPosY();
					// The same merge test applies when this chain's tail carries a marble
					// inserting behind it (direction 0), measured from that marble to the front
					// marble.
					if (dx * dx + dy * dy < 1024)
					{
						attached = true;
						int compression = (int) (3 + (position - 32 - frontMarble.getFrameTime()));
						if (compression < 0) 
						{
							compression = 0;
						} 
						else if (compression > 32) 
						{
							compression = 32;
						}
						backMarble.getParent().setZOrder(compression);
						position = compression + frontMarble.getFrameTime() + 32;
					}
				}
			}

			if (attached)
			{
				// After a merge the tail is marked type 2. popMatches checks any marble with a
				// positive type, and type 2 gives a split-off chain the bigger push.
				SoundManager.playSound(8);
				((Marble) marbles.get(0)).setType(2);
			}

			// whether or not the tail of the chain is moving.
			boolean stop = true;
			
			// Walks outward from the tail, giving each marble its distance. A plain marble
			// advances 32; a launched marble takes the slot after its path marble (direction
			// nonzero) or before it (direction 0), shifting later marbles by the open gap.
			float distance = position;
			for (int i = 0; i < marbles.size(); i++)
			{
				Marble marble = (Marble) marbles.get(i);
				Marble child = marble.getParent();
				
				float newDistance;
				
				if (child == null)
				{
					newDistance = distance;
					distance = 32 + distance;
				} 
				else 
				{
					child.spin();
					
					int zorder = child.getZOrder();
					
					// Only gradually increase the gap between Marbles.
					if (!attached)
					{
						// Without a merge, the gap kept for an incoming marble widens by 3 per
						// call up to 32.
						if (zorder + 3 >= 32)
						{
							zorder = 32;
						} 
						else 
						{
							zorder += 3;
						}
						child.setZOrder(zorder);
					}
					
					float nextDistance;
					
					if (i != 0)
					{
						if (child.getDirection() != 0)
						{
							nextDistance = 32 + (zorder + distance);
							newDistance = distance;
							distance = 32 + distance;
						}
						else 
						{
							newDistance = distance + zorder;
							nextDistance = 32 + newDistance;
						}
					}
					else 
					{
						if (child.getDirection() != 0)
						{
							nextDistance = 32 + (zorder + distance);
							newDistance = distance;
							distance = 32 + distance;
						} 
						else 
						{
							// At the tail, a backward insert aims 32 below position, or, while
							// merging, the slot just after the previous chain's front marble.
							nextDistance = distance + 32;
							if (!attached)
							{
								newDistance = distance;
								distance -= 32;
							}
							else
							{
								float linked = 32 + frontMarble.getFrameTime();
								newDistance = distance;
								distance = linked;
							}
						}
					}
					
					child.setFrameTime(distance);
					
					track.moveAlong(distance, coords);
					
					float x = coords[0];
					float y = coords[1];					
					
					// Make the marble somewhat homing.
					float childSpeed = child.getSpeed() - 3;
					
					// And fly the ball over to the new position.
					if (childSpeed >= 1)
					{
						// The launched marble is placed childSpeed units short of its slot, and
						// that shrinks by 3 per call: a speed of 10 gives 7, 4, 1, and then it
						// lands.
						float dx = x - child.getPosX();
						float dy = y - child.getPosY();
						float flightDistance = (float) Math.sqrt(dx * dx + dy * dy);
						child.setPosition(x - dx * childSpeed / flightDistance, 
								y - dy * childSpeed / flightDistance);
						child.setZOrder(zorder);
						child.setSpeed(childSpeed);
						distance = nextDistance;
					} 
					else 
					{
						// On landing the marble is unlinked and spliced into the list, type 0
						// becoming 1 so popMatches checks it. i is moved past the insert so the
						// loop does not visit it twice.
						marble.setParent(null);
						if (child.getType() == 0)
						{
							child.setType(1);
						}
						if (child.getDirection() != 0)
						{
							// insert behind the current marble and skip over it
							i++;
							marbles.add(i, child);
							distance = nextDistance;
						} 
						else 
						{
							if (i == 0 && !attached)
							{
								// A tail insert on a free chain moves position back to the new
								// tail's slot.
								position = newDistance - 32;
								nextDistance = newDistance + 32;
							}
							marbles.add(i, child);
							distance = nextDistance;
							i++;
						}
					}
				}
				marble.setFrameTime(newDistance);
				// Negative distances are clamped only for placement, so marbles not yet on the
				// track are drawn at its first point.
				track.moveAlong(newDistance < 0 ? 0 : newDistance, coords);
				marble.setPositionAndAngle(coords[0], coords[1], coords[2]);
				marble.updateScale(track.getLength());
				track.assignRange(marble);
				// don't stop chain if a marble is in the middle of a spring.
				if (marble.getGroup() > 0)
				{
					stop = false;
				}
			}
			
			// Push a resting chain forward when it is not linking up with the previous one.
			if (stop && !attached && !chainMatch && targetSpeed > 0 && position > 32)
			{
				// With accel 3 the chain then slows back toward targetSpeed over many calls.
				speed = 180;
				accel = 3;
			}
			
			if (attached)
			{
				if (speed >= 0)
				{
					// The merged speed is weighted by marble count: 5 marbles at 60 joined by 3 at
					// 30 give (300 + 90) / 8 = 48.75.
					previous.speed = previous.speed * previous.marbles.size() + speed * marbles.size();
					previous.speed /= previous.marbles.size() + marbles.size();
				}
				else 
				{
					// A chain moving backward instead knocks the previous one back by 8 + 12 *
					// count * (2 - speed), capped at 56; one marble at speed 0 gives 32.
					float impact = 8 + 12 * (marbles.size() * (2 + -speed));
					previous.speed -= impact > 56 ? 56 : impact;
				}
				
				previous.accel = 1.6f;
				
				// The chain behind takes these marbles at its end and skips this chain in the
				// list, and updating goes on from it.
				previous.marbles.addAll(marbles);
				previous.next = next;
			}
			
			if (next != null)
			{
				next.update(attached ? previous : this, dt);
			}
		} 
		else 
		{
			if (previous != null)
			{
				previous.next = next;
				if (next != null)
				{
					next.update(previous, dt);
				}
			}
		}
	}

	/**
	 * Scans for marbles with a positive type, clears the type and measures the same-kind run
	 * around each. A run of three or more is scored and removed, adding one ShardBurst per popped
	 * marble to chimes. Marbles ahead of the run move to a new chain inserted after this one, with
	 * a forward push that is larger for type 2. Returns whether anything popped.
	 */
	public boolean popMatches(List chimes, ScoreBoard scoreBoard)
	{
		boolean ret = false;
		int i = 0;
		while (i < marbles.size())
		{
			Marble marble = (Marble) marbles.get(i);
			int oldType = marble.getType();
			if (oldType > 0)
			{	
				marble.setType(0);
				int frontMatch = i + 1;
				while (frontMatch < marbles.size() && ((Marble) marbles.get(frontMatch)).getKind() == marble.getKind())
				{
					frontMatch++;
				}
				int backMatch = i - 1;
				while (backMatch >= 0 && ((Marble) marbles.get(backMatch)).getKind() == marble.getKind())
				{
					backMatch--;
				}
				// The run size comes from the exclusive bounds: backMatch 1 and frontMatch 5 give
				// 3 marbles.
				int matchSize = frontMatch - backMatch - 1;
				if (matchSize > 2)
				{
					ret = true;
					
					scoreBoard.registerHit(marble.getKind(), matchSize, 
							(int) marble.getPosX(), ((int) marble.getPosY()) - 32);
					
					if (frontMatch < marbles.size())
					{
						// The new chain starts at the first surviving marble's frame time. The
						// loop below then deletes those marbles here, since it removes everything
						// above backMatch.
						MarbleChain newChain = new MarbleChain(track, 
								((Marble) marbles.get(frontMatch)).getFrameTime());
						for (int j = frontMatch; j < marbles.size(); j++)
						{
							newChain.marbles.add(marbles.get(j));
						}
						newChain.next = this.next;
						this.next = newChain;
						if (oldType == 2)
						{
							if (speed < 0)
							{
								newChain.speed = 56;
								newChain.accel = 1.2f;
							} 
							else if (!locked)
							{
								newChain.speed = 56 + speed;
								newChain.accel = 1.2f;
							}
						} 
						else 
						{
							if (speed < 0)
							{
								newChain.speed = 36;
								newChain.accel = 12;
							}
							else if (!locked)
							{
								newChain.speed = 36 + speed;
								newChain.accel = 1.2f;
							}
						}
					}
					boolean remove = true;
					if (backMatch < 0)
					{
						if (frontMatch < marbles.size())
						{
							remove = false;
							position = ((Marble) marbles.get(frontMatch)).getFrameTime();
							i = frontMatch - 1;
						}
						else
						{
							marbles.size();
						}
					}
					// Works from the end down to just above backMatch. Only indices below
					// frontMatch are the run and get a burst. track.offset ends as the lowest
					// removed frame time.
					for (int j = marbles.size() - 1; j > backMatch; j--)
					{
						Marble removed = (Marble) marbles.get(j);
						if (j < frontMatch)
						{
							ShardBurst shard = new ShardBurst((int) removed.getPosX(), 
									(int) removed.getPosY(), removed.getKind());
							chimes.add(shard);
						}
						marbles.remove(j);
						track.offset = removed.getFrameTime();
					}
					
					if (remove)
					{
						break;
					}
				}
			}
			i++;
		}
		return ret;
	}
	
	/**
	 * Return the position of the last marble in the last chain along the track.
	 */
	public float tailPosition()
	{
		// Follows next to the end of the list; empty chains keep the last value found, so an
		// all-empty list gives 0.
		MarbleChain end = this;
		float ret = 0;
		do 
		{
			if (end.marbles.size() > 0)
			{
				ret = ((Marble) end.marbles.get(end.marbles.size() - 1)).getFrameTime();
			}
			end = end.next;
		} while (end != null);
		
		return ret;
	}
	
	public void drawInactive(SpriteBatch canvas)
	{
		for (int i = 0; i < marbles.size(); i++)
		{
			Marble marble = (Marble) marbles.get(i);
			if (marble.getGroup() == 0)
			{
				marble.draw(canvas);
				if (marble.getParent() != null)
				{
					marble.getParent().draw(canvas);
				}
			}
		}
	}

	public boolean containsColor(int color)
	{
		boolean ret = false;
		for (int i = 0; i < marbles.size(); i++)
		{
			if (((Marble) marbles.get(i)).getKind() == color)
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Check if the marble is close enough to attach to the chain.
	 */
	public boolean attachMarble(Marble marble)
	{
		// Tests each on-track path marble within a 32-unit box and then a 32-unit circle of the
		// launched marble. The launched marble goes to the nearer neighbouring slot, 32 back or 32
		// forward, as a new Marble stored in the path marble's parent. Its direction is 1 forward
		// and 0 back, and its speed is the measured distance. Only the first marble whose slot
		// passes checkRange is used.
		boolean attached = false;
		
		float marbleX = marble.getPosX();
		float marbleY = marble.getPosY();
		
		// Loop through all the marbles in this chain. Check if the launched 
		// marble is close enough to snap into place.
		for (int i = 0; i < marbles.size(); i++)
		{
			Marble pathMarble = (Marble) marbles.get(i);
			float positionLimit = track.getLength();
			
			// Check if the marble on the path is in a valid position.
			if (pathMarble.getFrameTime() < 0 || pathMarble.getFrameTime() > positionLimit)
			{
				continue;
			}

			if (pathMarble.getGroup() < 0)
			{
				continue;
			}
			
			float dx = pathMarble.getPosX() - marbleX;
			float dy = pathMarble.getPosY() - marbleY;
			
			if (-32 <= dx && dx <= 32 && -32 <= dy 
					&& dy <= 32)
			{
				float dist = dx * dx + dy * dy;
				
				if (dist <= 1024)
				{	
					track.moveAlong(pathMarble.getFrameTime() - 32, coords);
					float dx1 = coords[0] - marbleX;
					float dy1 = coords[1] - marbleY;
					float dist1 = dx1 * dx1 + dy1 * dy1;
					
					track.moveAlong(pathMarble.getFrameTime() + 32, coords);
					float dx2 = coords[0] - marbleX;
					float dy2 = coords[1] - marbleY;
					float dist2 = dx2 * dx2 + dy2 * dy2;
					
					int front;

					// If the slot behind is at least as near, a non-tail marble hands the insert
					// to its predecessor's forward slot, which is the same gap in the list; only
					// the tail uses a backward slot.
					if (dist2 >= dist1)
					{
						if (i != 0)
						{
							// attach behind the previous marble instead
							pathMarble = (Marble) marbles.get(i - 1);
							front = 1;
						}
						else 
						{
							front = 0;
							dist = dist1;
						}
					} 
					else 
					{
						front = 1;
						dist = dist2;
					}
					
					float offset;

					if (front != 0)
					{
						offset = pathMarble.getFrameTime() + 32;
					}
					else
					{
						offset = pathMarble.getFrameTime() - 32;
					}
					
					if (track.checkRange(offset) >= 0)
					{
						Marble parent = new Marble(marble.getKind());
						parent.setPosition(marbleX, marbleY);
						parent.setDirection(front);
						parent.setSpeed((float) Math.sqrt(dist));
						
						pathMarble.setParent(parent);
						attached = true;

						break;
					}
				}
			}
		}
		return attached;
	}

	public float getSpeed()
	{
		return speed;
	}

}
