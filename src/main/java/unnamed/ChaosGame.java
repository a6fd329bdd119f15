package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Enemy behaviour against the single player. updatePlayer runs once per update for each enemy. It
 * counts down the per-enemy timers, picks a new move when cooldown runs out, then advances the
 * frame sequence of the current action.
 */
public final class ChaosGame extends GameEngine
{
	public static boolean enabled;
	private int offsetX, offsetY;
	private int barX;
	/**
	 * Read by type 9 decisions. A value of 4 caps its long range at 95 and drops direction 10 at
	 * mid range.
	 */
	public static int difficulty;
	private Image barImage;
	/**
	 * Must be assigned before any enemy walks. The obstacle scans in actions 2 and 17 read
	 * enemies.length directly.
	 */
	public static Creature[] enemies;
	/**
	 * Every decision and hit test reads this, so it must be set before updatePlayer runs.
	 */
	public static Player player;
	/**
	 * These start empty, so the obstacle scans over bullets and enemies2 run zero times until
	 * arrays are assigned.
	 */
	public static PlayerState[] bullets = new PlayerState[0];
	public static PlayerState[] enemies2 = new PlayerState[0];

	/**
	 * Every Creature passed in is cast to Unit throughout, so it must also be a Unit.
	 */
	private void updatePlayer(Creature p) {
		// timer is the chain window for the strikes below. It drains by one per update and then
		// rests at zero.
		if (0 < p.timer) {
			p.timer--;
		}
		// extra only counts down while invulnerable is set, because the && stops short otherwise.
		// Actions 15 and 26 set it to 16 and 20, so invulnerability lasts that many updates.
		if (((Unit) p).invulnerable && --p.extra <= 0) {
			((Unit) p).invulnerable = false;
		}
		// pick the next move once the current one has run out
		if (--p.cooldown <= 0) {
			// kind 1 chooses by type, and kind 2 waits for action 0 and then hands over to kind 1.
			// Any other kind never picks a move, and cooldown keeps falling below zero.
			switch (p.kind) {
			case 1:
				// Positive distX means the enemy has the larger posX, and positive distY the
				// larger posY. Both are refreshed only when a decision is made.
				p.distX = p.posX - ((Unit) player).posX;
				p.distY = p.posY - player.posY;
				switch (((Unit) p).type) {
				case 2:
				case 3:
					// A blocked enemy sidesteps: it changes row when direction is 0 or 1, or takes
					// 4 or 6 when direction is 2 or 3. Any other direction gets no new code but
					// still waits the long cooldown.
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.speedDir) {
							case 0:
								// The code 2 is swapped for 8 when already on topLane, and 8 for 2
								// on bottomLane. The code chosen therefore depends on which edge
								// lane the enemy stands on.
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						// A sidestep holds for three move delays, for example 3 x 4 = 12 updates
						// if moveDelay gives 4.
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						// defense serves as the horizontal engagement distance. Inside it the
						// enemy lines up on the player's row; outside it approaches.
						if (Math.abs(p.distX) <= p.defense) {
							// Only an exact row match gives direction 5. Otherwise it steps one
							// row code and decides again after 3 updates.
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.speedDir = GameUtils.randomInt(2);
							// While the player attacks, half the time the enemy holds direction 0
							// for 6 updates instead of approaching.
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.speedDir == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.speedDir == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						// randomInt(6) gives 0..5. Values 0 and 1 (one third) pick a row change.
						// Values 2 to 5 (two thirds) pick the horizontal code opposite the one
						// used when the player is vulnerable: 6 here against 4 or 7.
						p.speedDir = GameUtils.randomInt(6);
						// With distX at zero neither branch runs and cooldown is not reset. It
						// stays at or below zero, so a new decision is made on the very next
						// update. The same holds for every distX test in this switch.
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 4:
				case 5:
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.speedDir) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						if (Math.abs(p.distX) <= p.defense) {
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = moveDelay(p);
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 1;
							}
						} else {
							// type 5 picks the forward move twice as often
							p.speedDir = GameUtils.randomInt(((Unit) p).type == 5 ? 3 : 2);
							if (0 < p.distX) {
								switch (p.speedDir) {
								case 0:
									setDirection(4, p);
									break;
								case 1:
									setDirection(7, p);
									break;
								case 2:
									// randomInt(2) never returns 2, so this case is reached only
									// by type 5.
									if (((Unit) p).type == 5) {
										setDirection(7, p);
									}
									break;
								}
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								switch (p.speedDir) {
								case 0:
									setDirection(6, p);
									break;
								case 1:
									setDirection(9, p);
									break;
								case 2:
									if (((Unit) p).type == 5) {
										setDirection(9, p);
									}
									break;
								}
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.speedDir = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 6:
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.speedDir) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						// Type 6 sidesteps for two move delays rather than three.
						p.cooldown = moveDelay(p) * 2;
					} else if (player.isVulnerable()) {
						if (Math.abs(p.distX) <= p.defense) {
							if (p.distY == 0) {
								setDirection(5, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.speedDir = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.speedDir = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 7:
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							// Type 7 turns to 1 or 3 from its facing and clears blocked at once.
							// The next decision is therefore not forced back into the sidestep
							// branch.
							setDirection(p.flipped ? 1 : 3, p);
							p.cooldown = moveDelay(p);
							p.blocked = false;
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							p.cooldown = moveDelay(p) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// The range is rerolled at each decision, evenly between 80 and 45. With
						// 80, a same-row enemy 46..80 away takes 1 or 3 by side instead of 5.
						p.defense = GameUtils.randomInt(2) == 0 ? 80 : 45;
						if (Math.abs(p.distX) <= p.defense) {
							if (p.distY == 0) {
								// Within 45 it takes 5. Beyond that it takes 1 when the enemy has
								// the larger posX, 3 otherwise.
								setDirection(Math.abs(p.distX) <= 45 ? 5 : 0 < p.distX ? 1 : 3, p);
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.speedDir = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.speedDir == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.speedDir == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.speedDir = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 8:
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							switch (p.speedDir) {
							case 0:
								setDirection(p.posY != Backdrop.topLane ? 2 : 8, p);
								break;
							case 1:
								setDirection(p.posY != Backdrop.bottomLane ? 8 : 2, p);
								break;
							}
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							break;
						}
						p.cooldown = moveDelay(p) * 3;
					} else if (player.isVulnerable()) {
						// This follows the type 7 scheme with 90. A same-row enemy 46..90 away
						// sets flipped by side and uses 10.
						p.defense = GameUtils.randomInt(2) == 0 ? 90 : 45;
						if (Math.abs(p.distX) <= p.defense) {
							if (p.distY == 0) {
								if (Math.abs(p.distX) <= 45) {
									setDirection(5, p);
								} else {
									p.flipped = 0 < p.distX;
									setDirection(10, p);
								}
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else {
							p.speedDir = GameUtils.randomInt(2);
							if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
								setDirection(0, p);
								p.cooldown = 6;
							} else if (0 < p.distX) {
								setDirection(p.speedDir == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.speedDir == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.speedDir = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				case 9:
					if (p.blocked) {
						p.speedDir = GameUtils.randomInt(2);
						switch (((Unit) p).direction) {
						case 0:
						case 1:
							setDirection(p.flipped ? 1 : 3, p);
							p.cooldown = moveDelay(p);
							p.blocked = false;
							break;
						case 2:
						case 3:
							switch (p.speedDir) {
							case 0:
								setDirection(4, p);
								break;
							case 1:
								setDirection(6, p);
								break;
							}
							p.cooldown = moveDelay(p) * 3;
							break;
						}
					} else if (player.isVulnerable()) {
						// difficulty 4 shortens the long range to 95, otherwise it is 120. The
						// other half of the time the range is 45.
						switch (difficulty) {
						case 4:
							p.defense = GameUtils.randomInt(2) == 0 ? 95 : 45;
							break;
						default:
							p.defense = GameUtils.randomInt(2) == 0 ? 120 : 45;
							break;
						}
						if (Math.abs(p.distX) <= p.defense) {
							if (p.distY == 0) {
								if (Math.abs(p.distX) <= 45) {
									// Close and lined up, it has an even chance of 5 or 12.
									p.speedDir = GameUtils.randomInt(2);
									switch (p.speedDir) {
									case 0:
										setDirection(5, p);
										break;
									case 1:
										setDirection(12, p);
										break;
									}
								} else if (((Unit) player).action == 12
										&& Math.abs(player.posY - p.posY) <= 6) {
									setDirection(12, p);
									p.cooldown = moveDelay(p);
								} else {
									switch (difficulty) {
									case 4:
										setDirection(0 < p.distX ? 1 : 3, p);
										break;
									default:
										// Away from difficulty 4, 96..120 away always gives 10,
										// and 46..95 gives an even choice of 1 or 3 versus 10.
										if (95 < Math.abs(p.distX)) {
											p.flipped = 0 < p.distX;
											setDirection(10, p);
										} else {
											p.speedDir = GameUtils.randomInt(2);
											switch (p.speedDir) {
											case 0:
												setDirection(0 < p.distX ? 1 : 3, p);
												break;
											case 1:
												p.flipped = 0 < p.distX;
												setDirection(10, p);
												break;
											}
										}
										break;
									}
								}
								p.cooldown = moveDelay(p);
							} else if (0 < p.distY) {
								setDirection(2, p);
								p.cooldown = 3;
							} else if (p.distY < 0) {
								setDirection(8, p);
								p.cooldown = 3;
							}
						} else if (((Unit) player).action == 12 && Math.abs(p.distX) <= 70
								&& Math.abs(player.posY - p.posY) <= 6) {
							setDirection(12, p);
							p.cooldown = moveDelay(p);
						} else if (player.isAttacking() && GameUtils.randomInt(2) == 0) {
							setDirection(0, p);
							p.cooldown = 6;
						} else {
							p.speedDir = GameUtils.randomInt(2);
							if (0 < p.distX) {
								setDirection(p.speedDir == 0 ? 7 : 4, p);
								p.cooldown = moveDelay(p);
							} else if (p.distX < 0) {
								setDirection(p.speedDir == 0 ? 9 : 6, p);
								p.cooldown = moveDelay(p);
							}
						}
					} else {
						p.speedDir = GameUtils.randomInt(6);
						if (0 < p.distX) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 6;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						} else if (p.distX < 0) {
							int dir;
							switch (p.speedDir) {
							case 0:
								dir = p.posY != Backdrop.topLane ? 2 : 8;
								break;
							case 1:
								dir = p.posY != Backdrop.bottomLane ? 8 : 2;
								break;
							default:
								dir = 4;
								break;
							}
							setDirection(dir, p);
							p.cooldown = moveDelay(p);
						}
					}
					break;

				default:
					break;
				}
				break;

			// kind 2 does nothing until action returns to 0. Until then cooldown stays at or below
			// zero, so this check repeats every update.
			case 2:
				if (((Unit) p).action == 0) {
					if (GameUtils.randomInt(2) == 0) {
						// The row code comes from comparing the player's posY with
						// Backdrop.speedTable[3].
						setDirection(Backdrop.speedTable[3] < player.posY ? 2 : 8, p);
						p.cooldown = moveDelay(p) * 3;
					} else {
						setDirection(((Unit) player).posX < p.posX ? 9 : 7, p);
						p.cooldown = moveDelay(p) * 2;
					}
					// From here on, an expired cooldown uses the type-based choice.
					p.kind = 1;
				}
				break;

			default:
				break;
			}
		}

		// This part runs on every update, whether or not a decision was made above.
		switch (((Unit) p).action) {
		case 0:
			switch (((Unit) p).type) {
			case 3:
				((Unit) p).animIndex = 9;
				return;
			case 4:
				((Unit) p).animIndex = 30;
				return;
			case 5:
				((Unit) p).animIndex = 31;
				return;
			default:
				((Unit) p).animIndex = 0;
				return;
			}

		case 2:
			switch (((Unit) p).type) {
			case 6:
				// blocked when another unit or object is close in front
				p.blocked = false;
				// Only stunned, unfinished enemies other than p count as obstacles, tested with
				// radius 45 for type 6. PlayerStates in enemies2 and bullets use radius 40, and
				// the first match ends the scan. A finished p skips every scan and is never
				// blocked.
				if (!p.isFinished()) {
					for (int k = enemies.length; --k >= 0;) {
						if (enemies[k].stunned && enemies[k] != p && !enemies[k].isFinished()
								&& GameUtils.canHitSprite(45, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(40, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				// A blocked walker drops to action 0 with blocked still true. The next decision
				// then takes the sidestep branch for its type.
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// This is a six-frame loop holding 5, 5, 2, 5, 5, 2 updates, so one pass takes 24
				// updates. phase is decremented before the test, so a value of 5 shows a frame for
				// 5 updates.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						setAnim(p, 11);
						p.phase = 5;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 6;
						setAnim(p, 3);
						p.stepFrame = 2;
						p.phase = 5;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 7;
						p.phase = 2;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 11);
						p.phase = 5;
						p.stepFrame = 4;
					}
					return;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 3;
						setAnim(p, 8);
						p.phase = 5;
						p.stepFrame = 5;
					}
					return;
				case 5:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.phase = 2;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			// Type 9 checks only enemies2 (radius 26) and bullets (35), so other enemies never
			// block it.
			case 9:
				p.blocked = false;
				if (!p.isFinished()) {
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Four frames of 4 updates each make 16 per loop, showing animIndex 1, 2, 3, 2.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 1;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 2;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 3;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 2;
						setAnim(p, 6);
						p.phase = 4;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				p.blocked = false;
				if (!p.isFinished()) {
					// The scan stops at index 1, so enemies[0] is never treated as an obstacle
					// here.
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].stunned && enemies[k] != p && !enemies[k].isFinished()
								&& GameUtils.canHitSprite(40, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Three frames of 3 updates each make 9 per loop. The animIndex base depends on
				// type.
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 10;
							break;
						case 4:
							((Unit) p).animIndex = 24;
							break;
						case 5:
							((Unit) p).animIndex = 27;
							break;
						default:
							((Unit) p).animIndex = 1;
							break;
						}
						setAnim(p, 6);
						p.stepFrame = 1;
						p.phase = 3;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 11;
							break;
						case 4:
							((Unit) p).animIndex = 25;
							break;
						case 5:
							((Unit) p).animIndex = 28;
							break;
						default:
							((Unit) p).animIndex = 2;
							break;
						}
						p.stepFrame = 2;
						p.phase = 3;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						switch (((Unit) p).type) {
						case 3:
							((Unit) p).animIndex = 12;
							break;
						case 4:
							((Unit) p).animIndex = 26;
							break;
						case 5:
							((Unit) p).animIndex = 29;
							break;
						default:
							((Unit) p).animIndex = 3;
							break;
						}
						setAnim(p, 6);
						p.stepFrame = 0;
						p.phase = 3;
					}
					return;
				default:
					return;
				}
			}

		// Wind-up frame, then the strike once phase runs out, then 4 updates of recovery before
		// action 0.
		case 4:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 5;
				p.stepFrame = 1;
				p.phase = 2;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 6;
					p.stepFrame = 2;
					p.phase = 4;
					// hit box in front of the attacker
					if (p.flipped) {
						// The box is 61 wide, 50 ahead and 11 behind. For example, posX 100
						// unflipped gives 89..150.
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					// If the player is not vulnerable on the strike frame, the chain counters are
					// left as they were.
					if (player.isVulnerable()) {
						// A hit needs the player at posZ 0, within 6 rows, and with posX inside
						// the box.
						if (((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// Hits chain while timer is above zero. A hit sets timer to 20 and the
							// top of each update takes one off, so the next hit chains only if it
							// lands within 19 updates. For example, hits 10 updates apart give
							// experience 1, 2, 3, while a gap of 20 restarts at 1.
							p.experience = 0 < p.timer ? p.experience + 1 : 1;
							p.timer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(1);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 34, p.posY, -23);
							} else {
								addPickup((byte) 6, p.posX + 34, p.posY, -23);
							}
							// The player is pushed 2 along the attacker's facing.
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						// A miss ends the chain.
						p.experience = 0;
						p.timer = 0;
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 5:
			switch (p.stepFrame) {
			case 0:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 1;
					p.stepFrame = 1;
					p.phase = 3;
					return;
				}
				break;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 7;
					// The lunge of 14 comes first, so the box is measured from the new position.
					p.posX = p.flipped ? p.posX - 14 : p.posX + 14;
					p.stepFrame = 2;
					p.phase = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(2);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 34, p.posY, -27);
						} else {
							addPickup((byte) 7, p.posX + 34, p.posY, -27);
						}
					}
					// experience and timer are cleared hit or miss, so this strike always ends a
					// chain.
					p.experience = 0;
					p.timer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 8;
					p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
					p.stepFrame = 3;
					p.phase = 6;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 6:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 5;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 6;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable()) {
						if (((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// This strike always restarts the chain at 1.
							p.experience = 1;
							p.timer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 36, p.posY, -19);
							} else {
								addPickup((byte) 6, p.posX + 36, p.posY, -19);
							}
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						p.experience = 0;
						p.timer = 0;
						return;
					}
				}
				break;
			case 2:
				((Unit) p).animIndex = 7;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 5;
				p.stepFrame = 3;
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 7:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 9;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable()) {
						if (((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							// The chain reaches at most 2 here, whatever the count before.
							p.experience = 0 < p.timer ? 2 : 1;
							p.timer = 20;
							player.flipped = !p.flipped;
							player.setState((byte) 14);
							player.takeDamage(2);
							player.currentTarget = p;
							if (p.flipped) {
								addPickup((byte) 6, p.posX - 35, p.posY, -28);
							} else {
								addPickup((byte) 6, p.posX + 35, p.posY, -28);
							}
							if (p.flipped) {
								((Unit) player).posX -= 2;
								return;
							}
							((Unit) player).posX += 2;
							return;
						}
						p.experience = 0;
						p.timer = 0;
						return;
					}
				}
				break;
			case 2:
				((Unit) p).animIndex = 10;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 5;
				p.stepFrame = 3;
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 8:
			switch (p.stepFrame) {
			case 0:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 11;
					p.phase = 5;
					p.stepFrame = 1;
					return;
				}
				break;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 12;
					// Lunges 10 for damage 3 with state 15. The chain is always cleared.
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.phase = 10;
					p.stepFrame = 2;
					if (p.flipped) {
						p.hitLeft = p.posX - 50;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 50;
					}
					if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 35, p.posY, -19);
						} else {
							addPickup((byte) 7, p.posX + 35, p.posY, -19);
						}
					}
					p.experience = 0;
					p.timer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 9:
			switch (p.stepFrame) {
			// Frames 0 and 1 do not wait on phase, so the strike lands on the second update of the
			// action.
			case 0:
				((Unit) p).animIndex = 8;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 9;
				p.phase = 4;
				p.stepFrame = 2;
				if (p.flipped) {
					// This box is narrower, 45 ahead.
					p.hitLeft = p.posX - 45;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 45;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						p.experience = 1;
						p.timer = 20;
						player.flipped = !p.flipped;
						player.setState((byte) 14);
						player.takeDamage(1);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 6, p.posX - 28, p.posY, -23);
						} else {
							addPickup((byte) 6, p.posX + 28, p.posY, -23);
						}
						if (p.flipped) {
							((Unit) player).posX -= 2;
							return;
						}
						((Unit) player).posX += 2;
						return;
					}
					p.experience = 0;
					p.timer = 0;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 8;
					p.stepFrame = 3;
					return;
				}
				break;
			case 3:
				p.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 10:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 10;
				p.posX = p.flipped ? p.posX - 2 : p.posX + 2;
				p.phase = 4;
				p.stepFrame = 2;
				if (p.flipped) {
					p.hitLeft = p.posX - 50;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 50;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						p.experience = 0 < p.timer ? 2 : 1;
						p.timer = 20;
						player.flipped = !p.flipped;
						player.setState((byte) 14);
						player.takeDamage(3);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 6, p.posX - 31, p.posY, -34);
						} else {
							addPickup((byte) 6, p.posX + 31, p.posY, -34);
						}
						if (p.flipped) {
							((Unit) player).posX -= 2;
							return;
						}
						((Unit) player).posX += 2;
						return;
					}
					p.experience = 0;
					p.timer = 0;
					return;
				}
				break;
			case 2:
				((Unit) p).animIndex = 8;
				p.stepFrame = 3;
				return;
			case 3:
				p.setAction((byte) 0);
				break;
			default:
				break;
			}
			return;

		case 11:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 11;
				p.stepFrame = 1;
				return;
			case 1:
				((Unit) p).animIndex = 12;
				p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
				p.phase = 6;
				p.stepFrame = 2;
				if (p.flipped) {
					p.hitLeft = p.posX - 50;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 50;
				}
				if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
						&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
					player.setState((byte) 15);
					// The heaviest single strike here, damage 5. The chain is cleared hit or miss.
					player.takeDamage(5);
					player.currentTarget = p;
					player.flipped = !p.flipped;
					if (p.flipped) {
						addPickup((byte) 7, p.posX - 34, p.posY, -37);
					} else {
						addPickup((byte) 7, p.posX + 34, p.posY, -37);
					}
				}
				p.experience = 0;
				p.timer = 0;
				return;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 14;
					p.phase = 2;
					p.stepFrame = 3;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 12:
			switch (((Unit) p).type) {
			// Type 7 jump: posZ runs 0, -10, -35, -60, -50, -25, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75 along its facing.
			case 7:
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 4;
					p.phase = 3;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 13;
						p.posX = p.flipped ? p.posX - 8 : p.posX + 8;
						p.posZ -= 10;
						p.phase = 1;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.posZ -= 25;
						p.phase = 1;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.posZ -= 25;
						p.phase = 2;
						p.stepFrame = 4;
					}
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 14;
						p.posX = p.flipped ? p.posX - 12 : p.posX + 12;
						p.posZ += 10;
						p.phase = 1;
						p.stepFrame = 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							// There are two hit tests on the way down. This one accepts a player
							// posZ up to 30, the next frame's up to 10. A hit pushes the player
							// 10; a miss clears the chain.
							if (((Unit) player).posZ <= 30 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 26, p.posY, -4);
								} else {
									addPickup((byte) 6, p.posX + 26, p.posY, -4);
								}
							} else {
								p.experience = 0;
								p.timer = 0;
							}
						}
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
						p.posZ += 25;
						p.phase = 1;
						p.stepFrame = 6;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).posZ <= 10 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 26, p.posY, -4);
								} else {
									addPickup((byte) 6, p.posX + 26, p.posY, -4);
								}
							} else {
								p.experience = 0;
								p.timer = 0;
							}
						}
					}
					break;
				case 6:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						p.posZ += 25;
						p.phase = 1;
						p.stepFrame = 7;
					}
					break;
				case 7:
					if (--p.phase <= 0) {
						// The steps above already sum to zero height. Setting 0 here keeps the
						// landing exact if any step changes.
						p.posZ = 0;
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			// Type 9 jump: posZ runs 0, -12, -37, -69, -57, -32, 0 and posX moves 8 + 10 + 10 + 12
			// + 25 + 10 = 75. Frames 2, 3, 6 and 7 do not wait on phase.
			case 9:
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 19;
					p.phase = 3;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 18;
						p.posX = p.flipped ? p.posX - 8 : p.posX + 8;
						p.posZ -= 12;
						p.stepFrame = 2;
					}
					break;
				case 2:
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.posZ -= 25;
					p.stepFrame = 3;
					break;
				case 3:
					((Unit) p).animIndex = 17;
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.posZ -= 32;
					p.phase = 2;
					p.stepFrame = 4;
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 20;
						p.posX = p.flipped ? p.posX - 12 : p.posX + 12;
						p.posZ += 12;
						p.phase = 1;
						p.stepFrame = 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).posZ <= 30 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 22, p.posY, 3);
								} else {
									addPickup((byte) 6, p.posX + 22, p.posY, 3);
								}
							} else {
								p.experience = 0;
								p.timer = 0;
							}
						}
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
						p.posZ += 25;
						p.stepFrame = 6;
						if (p.flipped) {
							p.hitLeft = p.posX - 40;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 40;
						}
						if (player.isVulnerable()) {
							if (((Unit) player).posZ <= 10 && Math.abs(p.posY - player.posY) <= 6
									&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
								player.flipped = !p.flipped;
								player.setState((byte) 15);
								player.takeDamage(3);
								player.currentTarget = p;
								((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
								if (p.flipped) {
									addPickup((byte) 6, p.posX - 22, p.posY, 3);
								} else {
									addPickup((byte) 6, p.posX + 22, p.posY, 3);
								}
							} else {
								p.experience = 0;
								p.timer = 0;
							}
						}
					}
					break;
				case 6:
					((Unit) p).animIndex = 19;
					p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
					p.posZ += 32;
					p.stepFrame = 7;
					break;
				case 7:
					p.posZ = 0;
					p.setAction((byte) 0);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return;

		case 13:
			// The move and hit test come before the frame switch, so they run on all ten frames
			// 0..9. That is 10 updates and 5 x 10 = 50 of travel, with pickups spawned on frames 1
			// and 5.
			p.posX = p.flipped ? p.posX - 5 : p.posX + 5;
			if (p.flipped) {
				p.hitLeft = p.posX - 45;
				p.hitRight = p.posX + 11;
			} else {
				p.hitLeft = p.posX - 11;
				p.hitRight = p.posX + 45;
			}
			if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
					&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
				player.setState((byte) 15);
				player.takeDamage(5);
				player.currentTarget = p;
				player.flipped = !p.flipped;
				((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
				if (p.flipped) {
					addPickup((byte) 7, p.posX - 30, p.posY, -26);
				} else {
					addPickup((byte) 7, p.posX + 30, p.posY, -26);
				}
			}
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 11;
				p.stepFrame++;
				return;
			case 1:
				if (p.flipped) {
					addPickup((byte) 8, p.posX, p.posY, -6);
				} else {
					addPickup((byte) 9, p.posX, p.posY, -6);
				}
				((Unit) p).animIndex = 13;
				p.stepFrame++;
				return;
			case 5:
				if (p.flipped) {
					addPickup((byte) 8, p.posX, p.posY, -6);
				} else {
					addPickup((byte) 9, p.posX, p.posY, -6);
				}
				p.stepFrame++;
				return;
			case 8:
				((Unit) p).animIndex = 14;
				p.stepFrame++;
				return;
			case 9:
				p.setAction((byte) 0);
				return;
			default:
				p.stepFrame++;
				return;
			}

		case 14:
			switch (p.stepFrame) {
			case 0:
				// Faces opposite the player's facing.
				p.flipped = !player.flipped;
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 21;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 18;
					break;
				case 9:
					((Unit) p).animIndex = 15;
					break;
				// Default types also clear the chain; types 3, 7, 8 and 9 keep it.
				default:
					((Unit) p).animIndex = 19;
					p.experience = 0;
					p.timer = 0;
					break;
				}
				p.phase = 2;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 9;
						p.phase = 6;
						break;
					case 4:
						((Unit) p).animIndex = 26;
						p.phase = 6;
						break;
					case 5:
						((Unit) p).animIndex = 27;
						p.phase = 6;
						break;
					case 7:
					case 8:
						((Unit) p).animIndex = 0;
						p.phase = 2;
						break;
					case 9:
						((Unit) p).animIndex = 0;
						// Type 9 gets phase 0, so frame 2 ends on the next update.
						p.phase = 0;
						break;
					default:
						((Unit) p).animIndex = 0;
						p.phase = 8;
						break;
					}
					p.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
					// The enemy returns to type-based decisions.
					p.kind = 1;
				}
				break;
			default:
				break;
			}
			return;

		case 15:
			// A box 25 each side of posX is set on every update of the knockdown.
			p.hitLeft = p.posX - 25;
			p.hitRight = p.posX + 25;
			// no knock-back near the edges of the scrolling area
			p.blocked = !(p.posX - 25 >= Backdrop.minOffset && Backdrop.maxOffset - 25 >= p.posX);
			// blocked is reused here and recomputed from posX on every update, so pushback stops
			// once an edge is reached. The flag is left set after this action, so the next
			// decision can take the sidestep branch.
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 23;
					break;
				case 6:
					((Unit) p).animIndex = 10;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 19;
					break;
				case 9:
					((Unit) p).animIndex = 16;
					break;
				default:
					((Unit) p).animIndex = 20;
					break;
				}
				if (!p.blocked) {
					// Pushed against its facing by 6 + 40 + 19 + 8 + 6 = 79 in all when no edge is
					// met. posZ meanwhile runs -29, -17, 0, -5, 0.
					p.posX = p.flipped ? p.posX + 6 : p.posX - 6;
				}
				p.posZ -= 29;
				p.phase = 2;
				p.stepFrame = 1;
				p.experience = 0;
				p.timer = 0;
				return;
			case 1:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 40 : p.posX - 40;
					}
					p.posZ += 12;
					p.phase = 2;
					p.stepFrame = 2;
				}
				return;
			case 2:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 19 : p.posX - 19;
					}
					p.posZ = 0;
					p.phase = 2;
					p.stepFrame = 3;
					if (p.flipped) {
						addPickup((byte) 9, p.posX, p.posY, -6);
						return;
					}
					addPickup((byte) 8, p.posX, p.posY, -6);
				}
				return;
			case 3:
				if (--p.phase <= 0) {
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 8 : p.posX - 8;
					}
					p.posZ -= 5;
					p.phase = 1;
					p.stepFrame = 4;
				}
				return;
			case 4:
				if (--p.phase <= 0) {
					// A shielded enemy skips the lying phase and goes to action 26. Type 9 instead
					// stays on this frame every update for as long as shielded stays set.
					if (p.shielded) {
						if (((Unit) p).type != 9) {
							p.setAction((byte) 26);
						}
						return;
					}
					if (p.flipped) {
						addPickup((byte) 5, p.posX + 20, p.posY, -25);
					} else {
						addPickup((byte) 5, p.posX - 20, p.posY, -25);
					}
					if (!p.blocked) {
						p.posX = p.flipped ? p.posX + 6 : p.posX - 6;
					}
					p.posZ = 0;
					// It lies for 35 updates, then gets 16 updates of invulnerability as it gets
					// up.
					p.phase = 35;
					p.stepFrame = 5;
				}
				return;
			case 5:
				if (--p.phase <= 0) {
					((Unit) p).invulnerable = true;
					p.extra = 16;
					switch (((Unit) p).type) {
					case 9:
						p.kind = 1;
						p.setAction((byte) 35);
						break;
					default:
						p.kind = 1;
						p.setAction((byte) 16);
						break;
					}
				}
				return;
			default:
				return;
			}

		case 16:
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 22;
					break;
				case 6:
					((Unit) p).animIndex = 1;
					p.phase = 8;
					break;
				case 9:
					((Unit) p).animIndex = 19;
					break;
				default:
					((Unit) p).animIndex = 4;
					break;
				}
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 9;
						break;
					default:
						((Unit) p).animIndex = 0;
						break;
					}
					p.phase = 4;
					p.stepFrame = 2;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 17:
			switch (((Unit) p).type) {
			case 9:
				p.blocked = false;
				if (!p.isFinished()) {
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Type 9 calls setAnim on every update here. Frames last 2 updates, 8 per loop.
				setAnim(p, 8);
				switch (p.stepFrame) {
				case 0:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 4;
						p.phase = 2;
						p.stepFrame = 1;
					}
					return;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						p.phase = 2;
						p.stepFrame = 2;
					}
					return;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 6;
						p.phase = 2;
						p.stepFrame = 3;
					}
					return;
				case 3:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 5;
						p.phase = 2;
						p.stepFrame = 0;
					}
					return;
				default:
					return;
				}

			default:
				p.blocked = false;
				if (!p.isFinished()) {
					for (int k = enemies.length; --k >= 1;) {
						if (enemies[k].stunned && enemies[k] != p && !enemies[k].isFinished()
								&& GameUtils.canHitSprite(40, p, enemies[k])) {
							p.blocked = true;
							break;
						}
					}
					if (!p.blocked) {
						for (int k = enemies2.length; --k >= 0;) {
							if (GameUtils.canHitTarget(26, p, enemies2[k])) {
								p.blocked = true;
								break;
							}
						}
					}
					if (!p.blocked) {
						for (int k = bullets.length; --k >= 0;) {
							if (GameUtils.canHitTarget(35, p, bullets[k])) {
								p.blocked = true;
								break;
							}
						}
					}
				}
				if (p.blocked) {
					p.setAction((byte) 0);
					return;
				}
				// Unlike action 2 there is no phase wait: frames advance every update, 3 per loop.
				switch (p.stepFrame) {
				case 0:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 10;
						break;
					case 4:
						((Unit) p).animIndex = 24;
						break;
					case 5:
						((Unit) p).animIndex = 27;
						break;
					default:
						((Unit) p).animIndex = 1;
						break;
					}
					setAnim(p, 6);
					p.stepFrame = 1;
					return;
				case 1:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 11;
						break;
					case 4:
						((Unit) p).animIndex = 25;
						break;
					case 5:
						((Unit) p).animIndex = 28;
						break;
					default:
						((Unit) p).animIndex = 2;
						break;
					}
					p.stepFrame = 2;
					return;
				case 2:
					switch (((Unit) p).type) {
					case 3:
						((Unit) p).animIndex = 12;
						break;
					case 4:
						((Unit) p).animIndex = 26;
						break;
					case 5:
						((Unit) p).animIndex = 29;
						break;
					default:
						((Unit) p).animIndex = 3;
						break;
					}
					setAnim(p, 6);
					p.stepFrame = 0;
					return;
				default:
					return;
				}
			}

		case 22:
			switch (((Unit) p).type) {
			case 8:
				// Type 8 dash: four hit tests on consecutive frames, damage 5 each. Travel is 35 +
				// 20 + 10 + 5 + 3 = 73. Only the opening wait of 8 and the closing wait of 10 hold
				// for more than one update.
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 5;
					p.phase = 8;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						if (p.flipped) {
							addPickup((byte) 8, p.posX, p.posY, -6);
						} else {
							addPickup((byte) 9, p.posX, p.posY, -6);
						}
						((Unit) p).animIndex = 15;
						p.posX = p.flipped ? p.posX - 35 : p.posX + 35;
						if (p.flipped) {
							p.hitLeft = p.posX - 45;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 45;
						}
						if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 30, p.posY, -26);
							} else {
								addPickup((byte) 7, p.posX + 30, p.posY, -26);
							}
						}
						p.phase = 1;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 16;
						p.posX = p.flipped ? p.posX - 20 : p.posX + 20;
						if (p.flipped) {
							p.hitLeft = p.posX - 55;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 55;
						}
						if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 41, p.posY, -23);
							} else {
								addPickup((byte) 7, p.posX + 41, p.posY, -23);
							}
						}
						p.phase = 1;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 10 : p.posX + 10;
						if (p.flipped) {
							p.hitLeft = p.posX - 55;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 55;
						}
						if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 41, p.posY, -23);
							} else {
								addPickup((byte) 7, p.posX + 41, p.posY, -23);
							}
						}
						p.phase = 1;
						p.stepFrame = 4;
					}
					break;
				case 4:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 7;
						p.posX = p.flipped ? p.posX - 5 : p.posX + 5;
						if (p.flipped) {
							p.hitLeft = p.posX - 44;
							p.hitRight = p.posX + 11;
						} else {
							p.hitLeft = p.posX - 11;
							p.hitRight = p.posX + 44;
						}
						if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
								&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
							player.setState((byte) 15);
							player.takeDamage(5);
							player.currentTarget = p;
							player.flipped = !p.flipped;
							((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
							if (p.flipped) {
								addPickup((byte) 7, p.posX - 29, p.posY, -25);
							} else {
								addPickup((byte) 7, p.posX + 29, p.posY, -25);
							}
						}
						p.phase = 1;
						p.stepFrame = 5;
					}
					break;
				case 5:
					if (--p.phase <= 0) {
						p.posX = p.flipped ? p.posX - 3 : p.posX + 3;
						p.phase = 10;
						p.stepFrame = 6;
					}
					break;
				case 6:
					if (--p.phase <= 0) {
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			case 9:
				// Type 9 dash travels 15 + 25 + 40 + 25 + 15 = 120. Frames 3, 4 and 5 each test a
				// hit for damage 7, and a player with posZ below 58 still counts.
				switch (p.stepFrame) {
				case 0:
					((Unit) p).animIndex = 21;
					p.phase = 2;
					p.stepFrame = 1;
					break;
				case 1:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 22;
						p.phase = 5;
						p.stepFrame = 2;
					}
					break;
				case 2:
					if (--p.phase <= 0) {
						((Unit) p).animIndex = 23;
						p.posX = p.flipped ? p.posX - 15 : p.posX + 15;
						p.stepFrame = 3;
					}
					break;
				case 3:
					if (p.flipped) {
						addPickup((byte) 8, p.posX, p.posY, -6);
					} else {
						addPickup((byte) 9, p.posX, p.posY, -6);
					}
					((Unit) p).animIndex = 24;
					p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
					if (p.flipped) {
						p.hitLeft = p.posX - 45;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 45;
					}
					if (player.isVulnerable() && ((Unit) player).posZ < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.stepFrame = 4;
					break;
				case 4:
					p.posX = p.flipped ? p.posX - 40 : p.posX + 40;
					if (p.flipped) {
						p.hitLeft = p.posX - 55;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 55;
					}
					if (player.isVulnerable() && ((Unit) player).posZ < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.stepFrame = 5;
					break;
				case 5:
					((Unit) p).animIndex = 25;
					p.posX = p.flipped ? p.posX - 25 : p.posX + 25;
					if (p.flipped) {
						p.hitLeft = p.posX - 55;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 55;
					}
					if (player.isVulnerable() && ((Unit) player).posZ < 58 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(7);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 20 : ((Unit) player).posX + 20;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 52, p.posY, -32);
						} else {
							addPickup((byte) 7, p.posX + 52, p.posY, -32);
						}
					}
					p.phase = 1;
					p.stepFrame = 6;
					break;
				case 6:
					((Unit) p).animIndex = 26;
					p.posX = p.flipped ? p.posX - 15 : p.posX + 15;
					p.phase = 8;
					p.stepFrame = 7;
					break;
				case 7:
					if (--p.phase <= 0) {
						p.setAction((byte) 0);
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			return;

		case 23:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 13;
				p.phase = 6;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 14;
					p.phase = 3;
					p.stepFrame = 2;
					// The lunge is 4 and the box reaches 60 ahead.
					p.posX = p.flipped ? p.posX - 4 : p.posX + 4;
					if (p.flipped) {
						p.hitLeft = p.posX - 60;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 60;
					}
					if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						player.flipped = !p.flipped;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 47, p.posY, -20);
							return;
						}
						addPickup((byte) 7, p.posX + 47, p.posY, -20);
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 15;
					p.stepFrame = 3;
					p.phase = 8;
					if (p.flipped) {
						p.posX--;
						return;
					}
					p.posX++;
					return;
				}
				break;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 24:
			switch (p.stepFrame) {
			case 0:
				// Snapped 27 in front of the player on the same row. Type 6 goes 40 away and keeps
				// its own posY.
				p.flipped = !player.flipped;
				switch (((Unit) p).type) {
				case 6:
					if (p.flipped) {
						p.posX = ((Unit) player).posX + 40;
						break;
					}
					p.posX = ((Unit) player).posX - 40;
					break;
				default:
					p.posX = p.flipped ? ((Unit) player).posX + 27 : ((Unit) player).posX - 27;
					p.posY = player.posY;
					break;
				}
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 21;
					break;
				case 6:
					((Unit) p).animIndex = 5;
					break;
				case 7:
				case 8:
					((Unit) p).animIndex = 18;
					p.experience = 0;
					p.timer = 0;
					break;
				case 9:
					((Unit) p).animIndex = 15;
					break;
				default:
					((Unit) p).animIndex = 19;
					p.experience = 0;
					p.timer = 0;
					break;
				}
				p.stepFrame = 1;
				return;
			case 1:
				// released once the player no longer holds this enemy
				if (player.heldEnemy != p) {
					p.setAction((byte) 0);
					switch (((Unit) p).type) {
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
						p.kind = 1;
						break;
					// Other types keep their kind after release.
					default:
						break;
					}
				}
				break;
			default:
				break;
			}
			return;

		case 26:
			switch (p.stepFrame) {
			// Action 26 relies on the counter at the top: 20 updates of invulnerability. When it
			// clears, stunned is dropped, which also removes p from the other walkers' obstacle
			// scans, and the player's target is released.
			case 0:
				((Unit) p).invulnerable = true;
				p.extra = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (!((Unit) p).invulnerable) {
					p.stunned = false;
					if (player.currentTarget == p) {
						player.currentTarget = null;
					}
					addEffect(p.speed, p.posX, p.posY, p.posZ);
				}
				break;
			default:
				break;
			}
			return;

		case 28:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 17;
				p.phase = 2;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.phase = 4;
					p.stepFrame = 2;
					if (p.flipped) {
						addPickup((byte) 2, p.posX - 30, p.posY, -20);
					} else {
						addPickup((byte) 1, p.posX + 30, p.posY, -20);
					}
					((Unit) p).type = 2;
					p.defense = 45;
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 29:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 16;
				p.phase = 3;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.phase = 6;
					p.stepFrame = 2;
					if (p.flipped) {
						addPickup((byte) 4, p.posX - 35, p.posY, -20);
						return;
					}
					addPickup((byte) 3, p.posX + 35, p.posY, -20);
					return;
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 31:
			switch (p.stepFrame) {
			case 0:
				// Steps back 4 against its facing and holds 20 updates, then returns to type-based
				// decisions.
				p.posX = p.flipped ? p.posX + 4 : p.posX - 4;
				((Unit) p).animIndex = 17;
				p.phase = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					p.kind = 1;
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 33:
			switch (p.stepFrame) {
			case 0:
				((Unit) p).animIndex = 8;
				p.phase = 10;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 9;
					p.phase = 10;
					p.stepFrame = 2;
					if (p.flipped) {
						// The longest reach here, 62 ahead.
						p.hitLeft = p.posX - 62;
						p.hitRight = p.posX + 11;
					} else {
						p.hitLeft = p.posX - 11;
						p.hitRight = p.posX + 62;
					}
					if (player.isVulnerable() && ((Unit) player).posZ == 0 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.flipped = !p.flipped;
						player.setState((byte) 15);
						player.takeDamage(3);
						player.currentTarget = p;
						if (p.flipped) {
							addPickup((byte) 7, p.posX - 47, p.posY, -33);
							return;
						}
						addPickup((byte) 7, p.posX + 47, p.posY, -33);
						return;
					}
				}
				break;
			case 2:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 34:
			switch (p.stepFrame) {
			case 0:
				switch (((Unit) p).type) {
				case 3:
					((Unit) p).animIndex = 22;
					break;
				case 6:
					((Unit) p).animIndex = 1;
					break;
				default:
					((Unit) p).animIndex = 4;
					break;
				}
				p.phase = 20;
				p.stepFrame = 1;
				return;
			case 1:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				break;
			default:
				break;
			}
			return;

		case 35:
			switch (p.stepFrame) {
			// Type 9 get-up: hops back 15 then 20 more with posZ -10, -6, 0. It can hit on the
			// first frame for damage 5.
			case 0:
				((Unit) p).animIndex = 17;
				p.posX = p.flipped ? p.posX + 15 : p.posX - 15;
				p.posZ = -10;
				p.phase = 2;
				p.stepFrame = 1;
				if (p.flipped) {
					p.hitLeft = p.posX - 40;
					p.hitRight = p.posX + 11;
				} else {
					p.hitLeft = p.posX - 11;
					p.hitRight = p.posX + 40;
				}
				if (player.isVulnerable()) {
					if (((Unit) player).posZ <= 30 && Math.abs(p.posY - player.posY) <= 6
							&& p.hitLeft <= ((Unit) player).posX && ((Unit) player).posX <= p.hitRight) {
						player.flipped = !p.flipped;
						player.setState((byte) 15);
						player.takeDamage(5);
						player.currentTarget = p;
						((Unit) player).posX = p.flipped ? ((Unit) player).posX - 10 : ((Unit) player).posX + 10;
						if (p.flipped) {
							// Both branches place the pickup at the player's posX after the push.
							addPickup((byte) 6, ((Unit) player).posX, p.posY, -30);
							return;
						}
						addPickup((byte) 6, ((Unit) player).posX, p.posY, -30);
						return;
					}
					p.experience = 0;
					p.timer = 0;
					return;
				}
				return;
			case 1:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 18;
					p.posX = p.flipped ? p.posX + 20 : p.posX - 20;
					p.posZ = -6;
					p.phase = 2;
					p.stepFrame = 2;
				}
				return;
			case 2:
				if (--p.phase <= 0) {
					((Unit) p).animIndex = 19;
					p.posZ = 0;
					p.phase = 3;
					p.stepFrame = 3;
				}
				return;
			case 3:
				if (--p.phase <= 0) {
					p.setAction((byte) 0);
				}
				return;
			default:
				return;
			}

		default:
			return;
		}
	}
}
