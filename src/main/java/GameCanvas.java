/*
 * Runs one playfield of a ball-kicking game on a MIDP Canvas, keeping all game state in the shared
 * GameCanvas2 object it is given. Each game paint first advances the simulation through update.
 * update times bonus phases, shifts the net and then, in updateBalls, moves, kicks, nets and
 * respawns every ball; only after that are the scene and score bar drawn. handleInput turns key
 * and pointer events into a kick point and calls updateBalls at once, so a kick is also tested
 * outside the paint tick. While redrawNeeded is set, paint shows only an instruction screen and
 * handleInput listens only for its OK action.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
{
  /**
   * Shared game state: every counter, flag, image and sound track this canvas reads or writes
   * lives here, so screen changes made here reach the rest of the program through this object.
   */
  private GameCanvas2 world;

  private int frameCount = 0;

  /**
   * Sprite column 0 to 3 for the four-frame ball strips; it persists between paints and advances
   * once per ball drawn.
   */
  private int animFrame = 0;

  // counts down on every respawn and wraps back to 9
  private int spawnCycle = 9;

  /**
   * True only while handleInput runs a kick through updateBalls; it makes the kick-point collision
   * test take part.
   */
  boolean touchActive = false;

  GameCanvas(GameCanvas2 instance) throws IOException
  {
    world = instance;
  }

  /**
   * Starts a timed bonus phase for ball types 5, 6 and 7 by stamping startTime and choosing the
   * flow speed and net flags; any other type leaves the state unchanged. Type 7 is the only case
   * with a nonzero netBonus, which paint needs together with bigNet before it draws the scaled
   * net.
   */
  private void setPhase(int phase)
  {
    switch (phase) 
    {
      case 5:
        world.netBonus = 0.0F;
        world.startTime = System.currentTimeMillis();
        world.phaseActive = true;
        world.fastFlow = true;
        world.slowFlow = false;
        world.bigNet = true;
        break;
      case 6:
        world.netBonus = 0.0F;
        world.startTime = System.currentTimeMillis();
        world.phaseActive = true;
        world.fastFlow = false;
        world.slowFlow = true;
        world.bigNet = false;
        break;
      case 7:
        world.netBonus = 0.25F;
        world.startTime = System.currentTimeMillis();
        world.phaseActive = true;
        world.fastFlow = false;
        world.slowFlow = false;
        world.bigNet = true;
    }
  }

  /**
   * One simulation step, called at the start of every game paint, so game speed follows the
   * repaint rate.
   */
  private void update()
  {
    // A kick of a type above 7 sets hitCount to 1; it then climbs by one per step to 102 and stays
    // there, since 102 fails the upper bound, until the next such kick.
    if ((world.hitCount > 0) && (world.hitCount <= 101)) {
      world.hitCount += 1;
    }
    if (world.lives < 0) {
      world.lives = 0;
    }
    if (world.phaseActive) {
      // bonus phases last spawnRate seconds
      long l = (System.currentTimeMillis() - world.startTime) / 1000L;
      if (l >= world.spawnRate) {
        world.phaseActive = false;
        world.startTime = 0L;
        GameCanvas2.fallSpeed = 0.025F;
        world.netBonus = 0.0F;
        world.bigNet = false;
        world.slowFlow = false;
        world.fastFlow = false;
      }
    }
    // Each such kick adds 3 to levelTimer, moving scrollOffset left by 3 × 0.02 = 0.06 over three
    // steps while offsetY alternates between 0 and -0.05.
    if (world.levelTimer > 0) {
      world.levelTimer -= 1;
      world.scrollOffset -= 0.02F;
      if (world.offsetY == 0.0F)
        world.offsetY = -0.05F;
      else
        world.offsetY = 0.0F;
    }
    // Once hitCount passes 100 the offset creeps right by 0.02 per step until it is pinned at
    // -0.08; with hitCount held at 102 the pin is reapplied on every later step.
    if (world.hitCount > 100) {
      world.scrollOffset += 0.02F;
      if (world.offsetY == 0.0F)
        world.offsetY = -0.05F;
      else
        world.offsetY = 0.0F;
      if (world.scrollOffset >= -0.08F) {
        world.scrollOffset = -0.08F;
        world.offsetY = 0.0F;
      }
    }
    updateBalls();
  }

  /**
   * Besides being called on each paint, this runs from handleInput with touchActive set, so a kick
   * also advances every ball one extra step.
   */
  private void updateBalls()
  {
    for (int i = 0; i < world.balls.length; i++) {
      // A nonzero frame counts steps since the ball entered the net; past 3 the ball is respawned
      // below.
      if (world.balls[i].frame > 0)
        world.balls[i].frame += 1;
      // The ball box is half the fontStrip2 image size in world units (pixels divided by screen
      // size), widened on both axes by kickReach around a kick point that moves with the net by
      // scrollOffset.
      if ((touchActive) && (isColliding(world.balls[i].posX, world.balls[i].posY, world.fontStrip2.getWidth() / world.screenWidth / 2.0F, world.fontStrip2.getHeight() / world.screenHeight / 2.0F, world.kickX + world.scrollOffset, world.kickY, world.kickReach))) {
        world.balls[i].moving = true;
        if (world.balls[i].type > 7) {
          world.hitCount = 1;
          world.levelTimer += 3;
        }
        // Types below 5 are the balls to save: each kick counts one until targetMax - 1 is
        // reached, and the next one ends the level, going to screen 14 if another level remains or
        // 13 after the last, and resetting the count.
        if (world.balls[i].type < 5) {
          if (world.frameCount < world.targetMax - 1)
            world.frameCount += 1;
          else if (world.levelIndex < world.levelCount - 1) {
            world.screen = 14;
            world.stopTrack(0);
            world.playTrack(4);
            world.selection = 0;
            world.frameCount = 0;
          } else {
            world.screen = 13;
            world.stopTrack(0);
            world.playTrack(4);
            world.frameCount = 0;
          }
        }
        setPhase(world.balls[i].type);
      }
      // While lastPlayed is not -1, the first resting, unkicked ball right of -0.5 is handled like
      // a player kick; clearing lastPlayed limits this to one ball per call.
      if ((world.lastPlayed != -1) && (world.balls[i].frame == 0) && (!world.balls[i].moving) && (world.balls[i].posX > -0.5F)) {
        world.balls[i].moving = true;
        if (world.balls[i].type > 7) {
          world.hitCount = 1;
          world.levelTimer += 3;
        }
        if (world.balls[i].type < 5) {
          if (world.frameCount < world.targetMax - 1)
            world.frameCount += 1;
          else if (world.levelIndex < world.levelCount - 1) {
            world.selection = 1;
            world.screen = 14;
            world.stopTrack(0);
            world.playTrack(4);
            world.frameCount = 0;
          } else {
            world.selection = 1;
            world.screen = 13;
            world.stopTrack(0);
            world.playTrack(4);
            world.frameCount = 0;
          }
        }
        setPhase(world.balls[i].type);
        world.lastPlayed = -1;
      }
      // Kicked balls fly up-left 0.05 per axis each step; a type below 8 past posX -0.1 also rises
      // an extra 0.2 per step and loses its hit flag.
      if (world.balls[i].moving) {
        if (world.balls[i].type < 8) {
          world.balls[i].posY -= 0.05F;
          world.balls[i].posX -= 0.05F;
          if (world.balls[i].posX < -0.1F) {
            world.balls[i].posY -= 0.2F;
            world.balls[i].hit = false;
          }
        } else {
          world.balls[i].posY -= 0.05F;
          world.balls[i].posX -= 0.05F;
        }
      }
      else {
        // Free balls drift right at the active phase's speed and bounce vertically by flipping
        // speedY when posY leaves the 0.35 to 0.6 band.
        if (world.fastFlow)
          world.balls[i].speedX = 0.035F;
        else if (world.slowFlow)
          world.balls[i].speedX = 0.015F;
        else
          world.balls[i].speedX = 0.025F;
        world.balls[i].posX += world.balls[i].speedX;
        world.balls[i].posY += world.balls[i].speedY;
        if (world.balls[i].posY > 0.6F)
          world.balls[i].speedY = (-world.balls[i].speedY);
        else if (world.balls[i].posY < 0.35F)
          world.balls[i].speedY = (-world.balls[i].speedY);
      }
      // The net line is scrollOffset plus the background width in world units plus 0.07; frame ==
      // 0 makes this fire once per ball. Losing a type below 5 costs one of spawnMin's chances.
      if ((world.balls[i].posX > world.scrollOffset + world.levelBackgrounds[0].getWidth() / world.screenWidth + 0.07F) && (world.balls[i].frame == 0)) {
        world.ballInNet = true;
        if (world.balls[i].type < 5)
          world.spawnMin -= 1;
        world.balls[i].frame = 1;
        world.balls[i].speedY = 0.0F;
        world.balls[i].speedX = 0.0F;
        // posY above 0.5 sets flags[2], above 0.2 up to 0.5 sets flags[0]; flags[1] marks that the
        // chances are used up.
        if (world.balls[i].posY > 0.5F) {
          world.flags[2] = true;
        }
        else if (world.balls[i].posY > 0.2) {
          world.flags[0] = true;
        }
        if (world.spawnMin <= 0) {
          world.flags[1] = true;
        }
      }
      if ((world.balls[i].posX > 1.2F) || (world.balls[i].posY < -1.0F) || (world.balls[i].posY > 2.0F) || (world.balls[i].frame > 3))
      {
        world.random.nextInt();
        Actor ball = world.balls[i];
        // respawn behind the leftmost ball
        float f = 0.0F;
        for (int j = 0; j < world.balls.length; j++)
        {
          if (world.balls[j].posX < f)
            f = world.balls[j].posX;
        }
        ball.setup(f - 0.4F, 0.5F, GameCanvas2.fallSpeed, world.random.nextFloat() * 0.050000004F + 0.04F, Math.abs(world.random.nextInt() % 10), world.ballSpeeds[i]);
        if (spawnCycle != 0)
          spawnCycle -= 1;
        else
          spawnCycle = 9;
      }
    }
    // The round ends when the chances run out or the net is pushed past -1.0; this block repeats
    // on every step the condition holds.
    if ((world.spawnMin <= 0) || (world.scrollOffset < -1.0F)) {
      world.redrawNeeded = true;
      world.selection = 1;
      world.screen = 4;
      world.stopTrack(0);
      world.stopTrack(1);
      world.stopTrack(2);
      world.playTrack(3);
      world.stopTrack(4);
    }
  }

  /**
   * While redrawNeeded is set only the instruction screen is drawn and the simulation stands
   * still; otherwise the scene is drawn back to front, the front net after the balls.
   */
  protected final void paint(Graphics g)
  {
    if (world.redrawNeeded) {
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

      g.drawImage(world.bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      String msg = "You have to save " + world.targetMax + " black balls &";
      // Each line is roughly centred by shifting it 4 pixels per character left of the middle; a
      // 40-character message starts 160 pixels left of it.
      g.drawString(msg, toScreenX(0) - (msg.length() << 2), toScreenY(0.3F), 0);
      msg = "You have only " + world.spawnMin + " chances to skip black balls.";
      g.drawString(msg, toScreenX(0) - (msg.length() << 2) + 10, toScreenY(-0.1F), 0);
      world.drawButtons(g);
    } else {
      update();
      // Keeps track 0 running on screen 3 with sound on by restarting it whenever its player is
      // not STARTED; exceptions are ignored so drawing continues.
      if ((world.screen == 3) && (world.soundOn)) {
        try {
          if (world.players[0].getState() != Player.STARTED)
            world.playTrack(0);
        }
        catch (Exception ex) {
        }
      }
      else
        world.stopTrack(0);

      frameCount += 1;

      g.drawImage(world.levelBackgrounds[world.toggle], (int)world.screenWidth / 2, (int)world.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

      // Net x example: width 240, a 60-pixel net and scrollOffset -0.08 give 240 - 30 - 19 - 30 =
      // 161.
      if ((world.bigNet) && (world.netBonus != 0.0F))
        g.drawImage(world.scaledNetImages[0], (int)(world.screenWidth - world.scaledNetImages[0].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.scaledNetImages[0].getHeight() / 2, 0);
      else {
        g.drawImage(world.netImages[0], (int)(world.screenWidth - world.netImages[0].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.netImages[0].getHeight() / 2, 0);
      }

      g.drawImage(world.charsImage, (int)world.screenWidth - world.charImages[0].getWidth() + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 + world.charImages[0].getHeight() / 2 - 4, 0);

      // waveIndex picks the character pose; 0 shows one half of a two-frame strip chosen by the
      // animFrame left from the last paint.
      switch (world.waveIndex) {
      case 0:
        g.drawRegion(world.charImages[0], world.charImages[0].getWidth() / 2 * (animFrame % 2), 0, world.charImages[0].getWidth() / 2, world.charImages[0].getHeight(), 0, (int)world.screenWidth - world.charImages[0].getWidth() + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 - world.charImages[0].getHeight() / 2, 0);

        break;
      case 1:
        g.drawImage(world.charImages[1], (int)world.screenWidth - world.charImages[0].getWidth() + 15 + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 - world.charImages[0].getHeight() / 2, 0);
        break;
      case 2:
        g.drawImage(world.charImages[2], (int)world.screenWidth - world.charImages[0].getWidth() + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 - world.charImages[0].getHeight() / 2, 0);
        break;
      case 3:
        g.drawImage(world.charImages[3], (int)world.screenWidth - world.charImages[0].getWidth() + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 - world.charImages[0].getHeight() / 2, 0);
        break;
      case 4:
        g.drawImage(world.charImages[4], (int)world.screenWidth - world.charImages[0].getWidth() + (int)(world.scrollOffset * world.screenWidth), (int)world.screenHeight / 2 - world.charImages[0].getHeight() / 2, 0);
      }

      // animFrame advances before each ball, so neighbouring balls show different columns of their
      // strip.
      for (int i = 0; i < world.balls.length; i++) {
        if (animFrame < 3)
          animFrame += 1;
        else
          animFrame = 0;

        // Only balls between -0.5 and 1.5 that are not in the net are drawn; the shadow stays at a
        // fixed height under the band.
        if ((world.balls[i].posX > -0.5F) && (world.balls[i].posX < 1.5F) && (world.balls[i].frame == 0)) {
          g.drawImage(world.ballShadow, (int)(world.balls[i].posX * world.screenWidth), (int)(0.6F * world.screenHeight) + world.fontStrip2.getHeight(), Graphics.HCENTER | Graphics.VCENTER);

          g.drawRegion(world.ballImages[world.balls[i].type], world.ballImages[world.balls[i].type].getWidth() / 4 * animFrame, 0, world.ballImages[world.balls[i].type].getWidth() / 4, world.ballImages[world.balls[i].type].getHeight(), 0, (int)(world.balls[i].posX * world.screenWidth), (int)(world.balls[i].posY * world.screenHeight), Graphics.HCENTER | Graphics.VCENTER);
        }
      }

      // Right after a net entry the front net comes from net2.png, loaded on each such paint, and
      // clearing ballInNet makes this last one frame.
      if (!world.ballInNet) {
        if ((world.bigNet) && (world.netBonus != 0.0F))
          g.drawImage(world.scaledNetImages[1], (int)(world.screenWidth - world.scaledNetImages[1].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.scaledNetImages[1].getHeight() / 2, 0);
        else
          g.drawImage(world.netImages[1], (int)(world.screenWidth - world.netImages[1].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.netImages[1].getHeight() / 2, 0);
      } else {
        if ((world.bigNet) && (world.netBonus != 0.0F)) {
          Image img = GameCanvas2.loadImage("net2.png");
          img = GameCanvas2.scaleImage(img, 1, 1.2f);
          g.drawImage(img, (int)(world.screenWidth - world.scaledNetImages[0].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.scaledNetImages[0].getHeight() / 2, 0);
        } else {
          Image img = GameCanvas2.loadImage("net2.png");
          g.drawImage(img, (int)(world.screenWidth - world.netImages[0].getWidth() / 2) + (int)(world.scrollOffset * world.screenWidth) - 30, (int)(world.screenHeight / 2.0F) - world.netImages[0].getHeight() / 2, 0);
        }

        world.ballInNet = false;
      }

      g.drawImage(world.livesImage, (int)(world.screenWidth - world.livesImage.getWidth() - world.fontStrip.getWidth() / 7) - 5, 1, Graphics.TOP | Graphics.LEFT);

      world.drawNumber(g, world.spawnMin, (int)(world.screenWidth - 32.0F), 5);

      g.drawImage(world.ballsImage, 2, 1, 0);

      // Left counter shows balls still to save; the right one shows remaining chances.
      world.drawNumber(g, world.targetMax - world.frameCount, 23, 5);

      g.drawImage(world.pauseButtons[(world.selection % 2)], (int)world.screenWidth / 2 - world.pauseButtons[0].getWidth() / 2, (int)world.screenHeight - world.pauseButtons[0].getHeight(), 0);

      g.drawImage(world.buttonImages[0], toScreenX(0.4F), toScreenY(-0.7F), 0);
      g.drawImage(world.buttonImages[1], toScreenX(-0.99F), toScreenY(0.0F), 0);
      g.drawImage(world.buttonImages[2], toScreenX(0.82F), toScreenY(0.0F), 0);
      g.drawImage(world.buttonImages[3], toScreenX(-0.55F), toScreenY(-0.7F), 0);
    }
  }

  /**
   * True when both axis distances fit within the half sizes w1, h1 plus margin l; with x1 0.5, w1
   * 0.03, x2 0.56 and l 0.05, 0.06 ≤ 0.08 passes on x.
   */
  private static boolean isColliding(float x1, float y1, float w1, float h1, float x2, float y2, float l)
  {
    if (Math.abs(x2 - x1) <= w1 + l)
    {
      if (Math.abs(y2 - y1) <= h1 + l) {
        return true;
      }

      return false;
    }

    return false;
  }

  /**
   * Always returns true; with the instruction screen up only its OK action is handled and the
   * method returns early.
   */
  final boolean handleInput(int eventType, int x, int y)
  {
    if (world.redrawNeeded)
    {
      world.selection = 1;
      // x is checked as a key code and y as a game action; either dismisses the instructions to
      // screen 3.
      if ((eventType == 3) && (world.selection == 1) && (
        (x == KEY_NUM5) || (y == FIRE))) {
        world.redrawNeeded = false;
        world.screen = 3;
      }
      if (eventType == 0) {
        if (isColliding((int)world.screenWidth / 2 + 5, (int)world.screenHeight / 2 + 75, world.okButton.getWidth() / 2, world.okButton.getHeight() / 2, x, y, 2.0F))
        {
          world.selection = 1;
        }
      }
      if ((eventType == 2) && 
        (isColliding((int)world.screenWidth / 2 + 5, (int)world.screenHeight / 2 + 75, world.okButton.getWidth() / 2, world.okButton.getHeight() / 2, x, y, 2.0F)))
      {
        world.redrawNeeded = false;
        world.screen = 3;
        world.selection = 0;
      }

      return true;
    }if (x == -7)
    {
      // An x of -7 leaves to screen 7 for any event type, and processing continues below.
      touchActive = false;
      world.screen = 7;
      world.selection = 1;
      world.stopTrack(3);
      System.gc();
    }if (eventType == 4)
    {
      touchActive = false;
      world.selection = 0;

      world.waveIndex = 0;
      world.kickX = 0.0F;
      world.kickY = 0.0F;
      world.kickReach = 0.0F;
    }
    if (eventType == 3) {
      // A nonzero y is a game action, else x is a key code: UP, LEFT, RIGHT, DOWN (1, 2, 5, 6) and
      // KEY_NUM2, 4, 6, 8 (50, 52, 54, 56) set a pose and kick point, then kick at once.
      switch (y != 0 ? y : x)
      {
      case 1:
      case 50:
        touchActive = true;
        world.waveIndex = 3;
        world.kickX = 0.78F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 2:
      case 52:
        touchActive = true;
        world.waveIndex = 2;
        world.kickX = 0.75F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 5:
      case 54:
        touchActive = true;
        world.waveIndex = 1;
        world.kickX = 0.84F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 6:
      case 56:
        touchActive = true;
        world.waveIndex = 4;
        world.kickX = 0.79F;
        world.kickY = 0.65F;
        world.kickReach = 0.06F;

        updateBalls();
        touchActive = false;
        break;
      }
    }
    if (eventType == 0) {
      // Tests x and y against the pause button, then the four buttons; a button resets selection
      // to 0 and picks waveIndex, a miss clears the pose.
      if (isColliding(world.screenWidth / 2.0F - world.pauseButtons[0].getWidth() / 2, world.screenHeight - world.pauseButtons[0].getHeight() / 2, world.pauseButtons[0].getWidth() / 2, world.pauseButtons[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 1;
      }if (isColliding(toScreenX(0.82F), toScreenY(0.0F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveIndex = 1;
      }
      else if (isColliding(toScreenX(-0.99F), toScreenY(0.0F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveIndex = 2;
      }
      else if (isColliding(toScreenX(0.45F), toScreenY(-0.7F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveIndex = 3;
      }
      else if (isColliding(toScreenX(-0.5F), toScreenY(-0.7F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveIndex = 4;
      }
      else {
        touchActive = false;

        world.waveIndex = 0;
      }

    }

    switch (eventType) {
    case 0:
      // Uses the same kick points as the key cases; with waveIndex 0 the kick point keeps its last
      // values.
      touchActive = true;
      if (world.waveIndex == 1) {
        world.kickX = 0.84F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;
      } else if (world.waveIndex == 2) {
        world.kickX = 0.75F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;
      } else if (world.waveIndex == 3) {
        world.kickX = 0.78F;
        world.kickY = 0.37F;
        world.kickReach = 0.05F;
      } else if (world.waveIndex == 4) {
        world.kickX = 0.79F;
        world.kickY = 0.65F;
        world.kickReach = 0.06F;
      }

      updateBalls();
      touchActive = false;
      break;
    case 1:
    case 3:
    default:
      break;
    case 2:
      // selection still 1 from a pause-button hit leaves to screen 7; the pose and kick point are
      // always reset.
      if (world.selection == 1) {
        world.screen = 7;
        world.stopTrack(3);
        System.gc();
      }

      world.selection = 0;

      world.waveIndex = 0;
      world.kickX = 0.0F;
      world.kickY = 0.0F;
      world.kickReach = 0.0F;
    }

    return true;
  }

  /**
   * Maps world x from -1..1 to 0..screenWidth; with width 240, 0.82 gives 1.82 × 120 = 218.
   */
  private int toScreenX(float worldX)
  {
    return (int)((worldX + 1.0F) * world.screenWidth / 2.0F);
  }

  /**
   * World y grows upward, 1 mapping to the top row; with height 320, -0.7 gives 1.7 × 160 = 272.
   */
  private int toScreenY(float worldY)
  {
    return (int)((1.0F - worldY) * world.screenHeight / 2.0F);
  }
}
