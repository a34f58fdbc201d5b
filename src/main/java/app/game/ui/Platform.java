/*
 * Drives one map object in two roles that share its position, height, phase and offset fields. As
 * a ground item, spawn places it, update plays a drop-in bounce and then waits for the player to
 * come close enough to claim it, and draw renders it. As an energy orb, launch throws it out of a
 * monster, updateEffect moves it outward, bobs it in place, then homes it onto the player for
 * energy, and drawEffect renders it. Each update method rebuilds the shared hitbox, and the
 * onScreen flag it sets decides whether the matching draw method paints.
 */
package app.game.ui;

import game.engine.gfx.SpriteSheet;
import javax.microedition.lcdui.Graphics;

public final class Platform extends MapEntity {
   /**
    * Kinds 0..12 are inventory items, 14..18 score bonuses and 13 is the orb set by launch; any
    * other kind is handed to the player's collect.
    */
   private byte kind;
   private boolean entering = false;
   private int frame;
   /**
    * Step counter for whichever animation is running; spawn, launch and the start of homing reset
    * it to 0.
    */
   private byte phase;
   private byte direction;
   public boolean active = false;
   /**
    * Lift above posY in pixels; draws and hitboxes subtract it, so a larger value places the
    * sprite higher.
    */
   private short height;
   private boolean onScreen;
   public static byte nextSlot = 0;
   public static byte nextEffectSlot = 0;
   /**
    * Orbs currently alive: launch refuses a new one at 25, and an absorbed orb gives its count
    * back.
    */
   public static byte effectsInUse = 0;
   /**
    * Shared by all orbs: once one begins homing, no other hovering orb starts homing while this
    * stays set.
    */
   public static boolean homingStarted = false;
   // set once a pickup hint has been shown this frame
   public static boolean hintShown = false;
   public boolean flyingToPlayer = false;
   private boolean fromTop = false;

   public final void spawn(byte kind, int x, int y, boolean fromTop) {
      this.active = true;
      this.flyingToPlayer = false;
      this.entering = true;
      this.fromTop = fromTop;
      this.kind = kind;
      nextSlot = (byte)GameUtil.cycle(false, nextSlot, 0, 20, 1);
      this.posX = (short)x;
      this.posY = (short)y;
      this.phase = 0;
      this.updateRow();
      // Item kinds map to frames from 28, other kinds from 7: kind 3 gives frame 31 and kind 15
      // gives frame 8.
      if(GameUtil.inRange(this.kind, 0, 12)) {
         this.frame = 28 + this.kind;
      } else {
         this.frame = 7 + this.kind - 14;
      }

      // For items, offsetX and offsetY hold the frame's width and height, which the hitbox at the
      // end of update uses to centre the box and extend it upward.
      this.offsetX = (byte)GameUtil.frames.width(this.frame);
      this.offsetY = (byte)GameUtil.frames.height(this.frame);
   }

   protected final void update() {
      if(!this.active) {
         return;
      }

      if(this.entering) {
         // landing bounce
         if(this.fromTop) {
            switch(this.phase) {
            case 0:
               this.height = 4;
               break;
            case 1:
               this.height = 0;
               break;
            case 2:
               this.height = 2;
               break;
            case 3:
               this.height = 1;
               break;
            case 4:
               this.height = 0;
               this.entering = false;
               break;
            default:
               break;
            }
         } else {
            switch(this.phase) {
            case 0:
               this.height = 40;
               break;
            case 1:
               this.height = 32;
               break;
            case 2:
            case 5:
               this.height = 16;
               break;
            case 3:
            case 8:
               this.height = 0;
               break;
            case 4:
               this.height = 12;
               break;
            case 6:
               this.height = 14;
               break;
            case 7:
            case 10:
               this.height = 8;
               break;
            case 9:
               this.height = 5;
               break;
            case 11:
               this.height = 6;
               break;
            case 12:
               this.height = 2;
               break;
            case 13:
               this.entering = false;
               this.height = 0;
               break;
            default:
               break;
            }
         }

         // Incremented after the switch, so each case runs once and the case that clears entering
         // is the last step.
         ++this.phase;
      } else {
         // A claimed item is drawn for one update at its moved position and then removed here.
         if(this.flyingToPlayer) {
            this.active = false;
            return;
         }

         boolean touching;
         switch(LevelScreen.player.state) {
         case 0:
         case 1:
            // Only player states 0 and 1 can pick up: rows may differ by at most one, and the x
            // distance shifted right by 3 must be at most 3, so 31 pixels touches and 32 does not.
            touching = Math.abs(this.row - LevelScreen.player.row) <= 1 && Math.abs(this.posX - LevelScreen.player.posX) >> 3 <= 3;
            break;
         default:
            touching = false;
            break;
         }

         if(touching) {
            boolean collected;
            if(GameUtil.inRange(this.kind, 0, 12)) {
               // first look for a stack of this kind, then for a free inventory entry
               collected = false;
               search:
               for(int pass = 0; pass < 2; ++pass) {
                  byte wanted = pass == 0 ? this.kind : (byte)-1;
                  for(byte index = 0; index < GameUtil.inventory.length; index += 2) {
                     if(GameUtil.inventory[index] == wanted) {
                        if(GameUtil.inventory[index + 1] < 99) {
                           ++GameUtil.inventory[index + 1];
                           if(pass == 1) {
                              ++Hud.itemCount;
                              GameUtil.inventory[index] = this.kind;
                              // pack the filled quick slots together, starting at the selected one
                              int checked = 0;
                              // Each empty slot met while walking round from the selected slot
                              // pulls in the next filled slot ahead of it; the walk stops once no
                              // filled slot remains ahead.
                              int slot = Hud.selectedSlot;
                              while(checked < GameUtil.quickSlots.length) {
                                 if(GameUtil.quickSlots[slot] == -1) {
                                    int remaining = 6 - checked;
                                    int next = GameUtil.cycle(false, slot, 0, 6, 1);
                                    while(remaining > 0) {
                                       if(GameUtil.quickSlots[next] != -1) {
                                          GameUtil.quickSlots[slot] = GameUtil.quickSlots[next];
                                          GameUtil.quickSlots[next] = -1;
                                          break;
                                       }
                                       --remaining;
                                       next = GameUtil.cycle(false, next, 0, 6, 1);
                                    }
                                    if(remaining <= 0) {
                                       break;
                                    }
                                 }
                                 ++checked;
                                 slot = GameUtil.cycle(false, slot, 0, 6, 1);
                              }

                              // The quick slot stores the inventory pair index, not the kind; it
                              // goes into the selected slot if that is empty, otherwise into the
                              // slot before it.
                              if(GameUtil.quickSlots[Hud.selectedSlot] == -1) {
                                 GameUtil.quickSlots[Hud.selectedSlot] = index;
                              } else {
                                 GameUtil.quickSlots[GameUtil.cycle(false, Hud.selectedSlot, 0, 6, -1)] = index;
                              }
                           }
                           collected = true;
                        }
                        break search;
                     }
                  }
               }
            } else if(GameUtil.inRange(this.kind, 14, 18)) {
               // Kinds 14..18 add 200, 500, 1000, 2000 or 3000 points.
               int amount = 0;
               switch(this.kind) {
               case 14:
                  amount = 200;
                  break;
               case 15:
                  amount = 500;
                  break;
               case 16:
                  amount = 1000;
                  break;
               case 17:
                  amount = 2000;
                  break;
               case 18:
                  amount = 3000;
                  break;
               default:
                  break;
               }
               LevelScreen.player.score += amount;
               collected = true;
            } else {
               collected = LevelScreen.player.collect(this.kind);
            }

            // The item takes the player's posY and row and steps 8 pixels toward the player on x,
            // so it shows beside the player for its last update.
            if(collected) {
               this.posY = LevelScreen.player.posY;
               this.row = LevelScreen.player.row;
               if(this.posX != LevelScreen.player.posX) {
                  this.posX += this.posX < LevelScreen.player.posX ? 8 : -8;
               }
               this.flyingToPlayer = true;
               // Only the first pickup shows a hint while hintShown stays set: 5 for items, 7 for
               // score and 6 for other kinds.
               if(!hintShown) {
                  hintShown = true;
                  GameUtil.showHint(GameUtil.inRange(this.kind, 0, 12) ? 5 : GameUtil.inRange(this.kind, 14, 18) ? 7 : 6);
               }
            }
         }
      }

      // The negative height argument makes the box extend upward from the lifted base.
      GameUtil.hitbox.set(this.posX - (this.offsetX >> 1), this.posY - this.height, this.offsetX, -this.offsetY);
      this.onScreen = GameUtil.hitbox.intersects(GameUtil.camera);
   }

   public final void launch(int source) {
      if(effectsInUse < 25 && GameUtil.inRange(LevelScreen.player.state, 3, 10)) {
         this.active = true;
         this.kind = 13;

         // Scans up to 25 effect slots from nextEffectSlot for an inactive one; the count rises
         // only when one is found, and the cursor is left on it.
         for(int tries = 0; tries < 25; ++tries) {
            if(!LevelScreen.effects[nextEffectSlot].active) {
               ++effectsInUse;
               break;
            }

            nextEffectSlot = (byte)GameUtil.cycle(false, nextEffectSlot, 0, 24, 1);
         }

         // Starts near the source monster: x is jittered by up to 8 pixels and clamped to the
         // scroll bounds, and the orb is lifted 24 to 32 pixels above the monster's baseOffset.
         this.posX = (short)(LevelScreen.monsters[source].posX + GameUtil.random(-8, 8));
         this.posX = (short)GameUtil.clamp(this.posX, Scroller.left, Scroller.right);
         this.posY = LevelScreen.monsters[source].posY;
         this.height = (short)(LevelScreen.monsters[source].baseOffset + 24 + GameUtil.random(0, 8));
         this.updateRow();
         this.frame = 53;
         this.entering = true;
         this.fromTop = false;
         this.flyingToPlayer = false;
         this.offsetX = 0;
         this.offsetY = 0;
         this.phase = 0;
         // fly away from the nearer map edge
         int minDirection = 0;
         int maxDirection = 5;
         // Directions 0..2 move right and 3..5 move left, by at most 16 pixels per step over three
         // steps, 48 in all, which matches the margin. With Scroller.left at 0, posX 50 is under
         // 53 and forces a rightward direction.
         if(this.posX < Scroller.left + 5 + 48) {
            maxDirection = 2;
         } else if(this.posX > Scroller.right - 5 - 48) {
            minDirection = 3;
         }

         this.direction = (byte)GameUtil.random(minDirection, maxDirection);
      }
   }

   public final void updateEffect() {
      if(!this.active) {
         return;
      }

      if(this.flyingToPlayer) {
         // fly towards the player, then vanish
         switch(++this.phase) {
         case 1:
            this.posX += (LevelScreen.player.posX - this.posX) / 3;
            this.posY += (LevelScreen.player.posY - this.posY) / 3;
            this.updateRow();
            this.height += (LevelScreen.player.baseOffset + 40 - this.height) / 3;
            return;
         case 2:
            this.posX += LevelScreen.player.posX - this.posX >> 1;
            this.posY += LevelScreen.player.posY - this.posY >> 1;
            this.updateRow();
            this.height += LevelScreen.player.baseOffset + 40 - this.height >> 1;
            return;
         case 3:
            this.posX = (short)(LevelScreen.player.posX + GameUtil.random(-8, 8));
            this.posY = LevelScreen.player.posY;
            this.row = LevelScreen.player.row;
            this.height = (short)(LevelScreen.player.baseOffset + 40 + GameUtil.random(0, 8));
            return;
         case 5:
            this.active = false;
            // Absorbing gives one energy half the time, capped at 100.
            if(GameUtil.oneIn(2)) {
               ++Hud.energy;
            }

            if(Hud.energy > 100) {
               Hud.energy = 100;
            }

            --effectsInUse;
            break;
         default:
            break;
         }
         return;
      }

      if(this.entering) {
         ++this.phase;
         // Phases 1..3 move the orb; phase 4 ends the launch and resets phase to 0 for bobbing.
         if(this.phase > 3) {
            this.entering = false;
            this.phase = 0;
         } else {
            int stepX = 0;
            int stepHeight = 0;
            switch(this.direction) {
            case 0:
               stepX = 4;
               stepHeight = 20;
               break;
            case 1:
               stepX = 12;
               stepHeight = 16;
               break;
            case 2:
               stepX = 16;
               stepHeight = 12;
               break;
            case 3:
               stepX = -4;
               stepHeight = 20;
               break;
            case 4:
               stepX = -12;
               stepHeight = 16;
               break;
            case 5:
               stepX = -16;
               stepHeight = 12;
               break;
            default:
               break;
            }

            this.posX += stepX;
            this.height += stepHeight;
         }
      } else {
         // hover bobbing
         switch(this.phase >> 1) {
         case 0:
         case 4:
            this.offsetY = 0;
            break;
         case 1:
         case 3:
            this.offsetY = 1;
            break;
         case 2:
            this.offsetY = 2;
            break;
         case 5:
         case 7:
            this.offsetY = -1;
            break;
         case 6:
            this.offsetY = -2;
            break;
         default:
            break;
         }

         this.phase = (byte)GameUtil.cycle(false, this.phase, 0, 15, 1);
         if(!homingStarted) {
            switch(LevelScreen.player.state) {
            case 0:
            case 1:
            case 2:
               // Homing begins only for a living player in states 0..2, and only while the orb is
               // within 4 pixels of the camera's horizontal span.
               if(!LevelScreen.player.dead && GameUtil.inRange(this.posX, GameUtil.camera.left() - 4, GameUtil.camera.right() + 4)) {
                  homingStarted = true;
                  this.flyingToPlayer = true;
                  this.phase = 0;
               }
               break;
            default:
               break;
            }
         }
      }

      // The orb's box is 10 pixels square, centred on its bobbing position.
      GameUtil.hitbox.set(this.posX - 5 + this.offsetX, this.posY - this.height + this.offsetY - 5, 10, 10);
      this.onScreen = GameUtil.hitbox.intersects(GameUtil.camera);
   }

   protected final void draw(Graphics g) {
      if(this.active && this.onScreen) {
         // Anchor 33 is HCENTER|BOTTOM, so posX is the sprite's centre and the lifted posY its
         // bottom edge.
         g.drawImage(GameUtil.frames.image(this.frame), this.posX - GameUtil.camera.left(), this.posY - this.height - GameUtil.camera.top() + 41, 33);
      }
   }

   public final void drawEffect(Graphics g) {
      if(this.active && this.onScreen) {
         int frameOffset = 0;
         if(this.flyingToPlayer) {
            switch(this.phase) {
            case 0:
            case 3:
               frameOffset = 1;
               break;
            default:
               break;
            }
         }

         // Anchor 3 is HCENTER|VCENTER, so orbs are centred on their bobbing position; while
         // homing, phases 0 and 3 draw the next frame.
         g.drawImage(SpriteSheet.images.image(this.frame + frameOffset), this.posX + this.offsetX - GameUtil.camera.left(), this.posY - this.height + this.offsetY - GameUtil.camera.top() + 41, 3);
      }
   }
}
