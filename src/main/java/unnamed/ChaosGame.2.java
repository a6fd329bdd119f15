package unnamed;

public final class ChaosGame extends GameEngine {

	// Advances one step of the given state's animation, chosen by its type.
	private void updateWalker(final PlayerState state) {
		// ammo is the step index inside each sequence and score counts calls left before the next
		// step. An ammo value that no case lists does nothing.
		switch (state.type) {
		case 7:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.ammo++;
				break;

			case 1:
				state.speed = 1;
				state.ammo++;
				break;

			case 2:
				state.speed = 2;
				state.ammo++;
				break;

			case 3:
				state.speed = 3;
				state.alive = true;
				shotsDirty = true;
				break;
			}
			break;

		case 9:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.ammo++;
				break;

			// Rises 1, then 1, then 2 per call while moving 2 and then 1 sideways.
			case 1:
				state.speed = 1;
				state.health -= 2;
				state.y--;
				state.ammo++;
				break;

			case 2:
				state.speed = 2;
				state.health -= 2;
				state.y--;
				state.score = 2;
				state.ammo++;
				break;

			case 3:
				state.health--;
				state.y -= 2;
				if (--state.score <= 0) {
					state.speed = 3;
					state.score = 3;
					state.ammo++;
				}
				break;

			case 4:
				state.health--;
				state.y -= 2;
				if (--state.score <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 6:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.ammo++;
				break;

			case 1:
				state.speed = 1;
				state.alive = true;
				shotsDirty = true;
				break;
			}
			break;

		case 11:
		case 12:
			switch (state.ammo) {
			case 0:
				state.score = 11;
				state.ammo++;
				break;

			case 1:
				if (--state.score <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 5:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.score = 2;
				state.ammo++;
				break;

			case 13:
				state.alive = true;
				shotsDirty = true;
				break;

			default:
				// Every 2 steps the frame cycles 0, 1, 2 and ammo rises by one. Ammo 1 to 12
				// therefore takes 24 steps, and the state ends on the call after ammo reaches 13.
				if (--state.score <= 0) {
					if (++state.speed > 2) {
						state.speed = 0;
					}
					state.score = 2;
					
					state.ammo++;
				}
				break;
			}
			break;

		case 0:
			// The short-circuit matters: lives drop only when the state is not invulnerable and
			// has not passed minOffset. This type ends by setting captured, not shotsDirty.
			if (state.health < backdrop.minOffset
					|| !state.invulnerable && --state.lives < 0) {
				state.alive = true;
				captured = true;
			} else {
				switch (state.ammo) {
				case 0:
					state.speed = 0;
					state.score = 2;
					state.ammo++;
					break;

				case 1:
					if (--state.score <= 0) {
						state.speed = GameUtils.randomWithOffset(4, 1);
						state.score = 2;
						state.ammo++;
					}
					break;

				case 2:
					if (--state.score <= 0) {
						if (4 < ++state.speed) {
							state.speed = 1;
						}
						state.score = 2;
						if (player.isVulnerable()
								&& Math.abs(state.health - ((Fighter) player).posX) <= 18
								&& (player.posY == state.x || state.x
										- player.posY == 6)
								&& ((Fighter) player).animFrame == 0) {
							player.setState((byte) 15);
							player.takeDamage(2);
							((Fighter) player).finished = true;
							player.extra = 15;
						}
						for (int index = enemies.length; --index >= 0;) {
							if (enemies[index].stunned
									&& enemies[index].canMove()
									&& Math.abs(state.health - ((Fighter) enemies[index]).posX) <= 18
									&& (enemies[index].posY == state.x || state.x
											- enemies[index].posY == 6)
									&& ((Fighter) enemies[index]).animFrame == 0) {
								enemies[index].setAction((byte) 15);
								enemies[index].takeDamage(2);
								((Fighter) enemies[index]).finished = true;
								enemies[index].extra = 15;
							}
						}
					}
					break;
				}
			}
			break;

		case 1:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.score = 2;
				state.ammo++;
				break;

			case 1:
				if (--state.score <= 0) {
					// Moves 20 at once on the first step, then changes frame every 2 calls. On the
					// fourth step it places a marker at the final position.
					state.health += 20;
					state.y = 0;
					state.speed = 1;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 2:
				if (--state.score <= 0) {
					state.speed = 2;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 3:
				if (--state.score <= 0) {
					state.speed = 3;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 4:
				if (--state.score <= 0) {
					state.speed = 4;
					state.score = 2;
					state.ammo++;
					state.alive = true;
					shotsDirty = true;
					addMarker(state.health, state.x, false, 160);
				}
				break;
			}
			break;

		case 2:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.score = 2;
				state.ammo++;
				break;

			case 1:
				if (--state.score <= 0) {
					state.health -= 20;
					state.y = 0;
					state.speed = 1;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 2:
				if (--state.score <= 0) {
					state.speed = 2;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 3:
				if (--state.score <= 0) {
					state.speed = 3;
					state.score = 2;
					state.ammo++;
				}
				break;

			case 4:
				if (--state.score <= 0) {
					state.speed = 4;
					state.score = 2;
					state.ammo++;
					state.alive = true;
					shotsDirty = true;
					addMarker(state.health, state.x, false, 160);
				}
				break;
			}
			break;

		case 3:
			// The hit check runs before the move below, so a state can be marked ended and still
			// move 15 in the same step.
			if (state.shielded) {
				for (int index = enemies.length; --index >= 0;) {
					// Only the first matching enemy is hit. The loop walks from the end of the
					// array and breaks once one is struck.
					if (enemies[index].stunned
							&& enemies[index].canMove()
							&& Math.abs(state.health - ((Fighter) enemies[index]).posX) <= 20
							&& Math.abs(enemies[index].posY - state.x) <= 6
							&& ((Fighter) enemies[index]).animFrame == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage((int) player.stompStrength);
						enemies[index].flipped = true;
						player.currentTarget = enemies[index];
						addPickup((byte) 7, state.health, state.x, state.y);
						state.alive = true;
						shotsDirty = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.health - ((Fighter) player).posX) <= 20
					&& Math.abs(player.posY - state.x) <= 6
					&& ((Fighter) player).animFrame == 0) {
				player.setState((byte) 15);
				player.takeDamage(2);
				player.flipped = true;
				addPickup((byte) 7, state.health, state.x, state.y);
				state.alive = true;
				shotsDirty = true;
			}

			switch (state.ammo) {
			case 0:
				state.ammo++;
				state.score = 1;
				break;

			case 1:
				// Moves 15 per step while score is at or below zero. The sequence ends once the
				// position leaves the range from minOffset to maxOffset.
				if (--state.score <= 0) {
					state.health += 15;
					if (state.health < backdrop.minOffset
							|| backdrop.maxOffset < state.health) {
						state.alive = true;
						shotsDirty = true;
					}
				}
				break;
			}
			break;

		case 4:
			if (state.shielded) {
				for (int index = enemies.length; --index >= 0;) {
					if (enemies[index].stunned
							&& enemies[index].canMove()
							&& Math.abs(state.health - ((Fighter) enemies[index]).posX) <= 20
							&& Math.abs(enemies[index].posY - state.x) <= 6
							&& ((Fighter) enemies[index]).animFrame == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage((int) player.stompStrength);
						enemies[index].flipped = false;
						player.currentTarget = enemies[index];
						addPickup((byte) 7, state.health, state.x, state.y);
						state.alive = true;
						shotsDirty = true;
						break;
					}
				}
			} else if (player.isVulnerable()
					&& Math.abs(state.health - ((Fighter) player).posX) <= 20
					&& Math.abs(player.posY - state.x) <= 6
					&& ((Fighter) player).animFrame == 0) {
				player.setState((byte) 15);
				player.takeDamage(3);
				player.flipped = false;
				addPickup((byte) 7, state.health, state.x, state.y);
				state.alive = true;
				shotsDirty = true;
			}

			switch (state.ammo) {
			case 0:
				state.ammo++;
				// attackTimer is one field on the engine, not on the state, so every state of type
				// 4 or type 10 shares it and resets it.
				attackTimer = 1;
				break;

			case 1:
				if (--state.score <= 0) {
					state.health -= 15;
					if (state.health < backdrop.minOffset
							|| backdrop.maxOffset < state.health) {
						state.alive = true;
						shotsDirty = true;
					}
				}
				break;
			}
			break;

		case 8:
			switch (state.ammo) {
			case 0:
				state.speed = 0;
				state.ammo++;
				break;

			case 1:
				state.speed = 1;
				state.health += 2;
				state.y--;
				state.ammo++;
				break;

			case 2:
				state.speed = 2;
				state.health += 2;
				state.y--;
				state.score = 2;
				state.ammo++;
				break;

			case 3:
				state.health++;
				state.y -= 2;
				if (--state.score <= 0) {
					state.speed = 3;
					state.score = 3;
					state.ammo++;
				}
				break;

			case 4:
				state.health++;
				state.y -= 2;
				if (--state.score <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 16:
			switch (state.ammo) {
			case 0:
				state.score = 20;
				state.ammo++;
				break;

			case 1:
				if (--state.score <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				break;
			}
			break;

		case 10:
			switch (state.ammo) {
			case 4:
				for (int index = enemies2.length; --index >= 0;) {
					// Pushes each nearby enemies2 entry away from this state. jumping records
					// whether that entry is to the left.
					if (isActive(enemies2[index])
							&& Math.abs(state.health - enemies2[index].health) <= 45
							&& Math.abs(state.x - enemies2[index].x) <= 12) {
						enemies2[index].jumping = enemies2[index].health < state.health;
						setState(enemies2[index], (byte) 14);
					}
				}
				break;

			case 6:
				if (--attackTimer <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				// Returns rather than breaks so the shared timer and damage block below does not
				// run a second time in this step.
				return;
			}
			// Runs on every step of this type except ammo 6, including straight after the enemies2
			// push at ammo 4. Each expiry resets the timer to 2, so hits land at most once every
			// two calls.
			if (--attackTimer <= 0) {
				if (player.isVulnerable()
						&& Math.abs(state.health - ((Fighter) player).posX) <= 45
						&& Math.abs(player.posY - state.x) <= 12
						&& ((Fighter) player).animFrame == 0) {
					player.setState((byte) 15);
					player.takeDamage(3);
					((Fighter) player).finished = true;
					player.extra = 15;
				}
				for (int index = enemies.length; --index >= 0;) {
					// Enemies are reached up to 48 away horizontally; the player is reached only
					// up to 45.
					if (enemies[index].stunned
							&& enemies[index].canMove()
							&& Math.abs(state.health - ((Fighter) enemies[index]).posX) <= 48
							&& Math.abs(enemies[index].posY - state.x) <= 12
							&& ((Fighter) enemies[index]).animFrame == 0) {
						enemies[index].setAction((byte) 15);
						enemies[index].takeDamage(3);
						((Fighter) enemies[index]).finished = true;
						enemies[index].extra = 15;
					}
				}
				attackTimer = 2;
				state.ammo++;
			}
			break;

		case 13:
			switch (state.ammo) {
			case 0:
				state.score = 4;
				state.ammo++;
				break;

			case 10:
				if (--state.score <= 0) {
					state.alive = true;
					shotsDirty = true;
				}
				break;

			default:
				// Ammo 1 to 9 each hold for 4 steps, then ammo 10 waits 4 more before the end,
				// which is about 40 steps in all.
				if (--state.score <= 0) {
					state.score = 4;
					state.ammo++;
				}
				break;
			}
			break;
		}

	}

	public static boolean enabled;
	private int offsetX;
	public static Creature[] enemies;
	public static PlayerState[] enemies2;
	public static Player player;
	public static boolean shotsDirty;
	public static boolean captured;
	private int frameCounter;

	private short attackTimer;
	private int cursor;

	static {
		// Starts empty so the enemies2 loops run zero times until an array is assigned.
		enemies2 = new PlayerState[0];
	}
}
