import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
{
  private GameCanvas2 world;

  private int frameCount = 0;

  private int animFrame = 0;

  // counts down on every respawn and wraps back to 9
  private int spawnCycle = 9;

  boolean touchActive = false;

  GameCanvas(GameCanvas2 instance)
  {
    world = instance;
  }

  private void setPhase(int phase)
  {
    switch (phase) 
    {
      case 5:
        world.netBonus = 0.0F;
        world.timerStart = System.currentTimeMillis();
        world.timerActive = true;
        world.ballflow = true;
        world.ballPause = false;
        world.gameLive = true;
        break;
      case 6:
        world.netBonus = 0.0F;
        world.timerStart = System.currentTimeMillis();
        world.timerActive = true;
        world.ballflow = false;
        world.ballPause = true;
        world.gameLive = false;
        break;
      case 7:
        world.netBonus = 0.25F;
        world.timerStart = System.currentTimeMillis();
        world.timerActive = true;
        world.ballflow = false;
        world.ballPause = false;
        world.gameLive = true;
    }
  }

  private void update()
  {
    if ((world.hitCount > 0) && (world.hitCount <= 101)) {
      world.hitCount += 1;
    }
    if (world.lives < 0) {
      world.lives = 0;
    }
    if (world.timerActive) {
      // bonus phases last spawnRate seconds
      long l = (System.currentTimeMillis() - world.timerStart) / 1000L;
      if (l >= world.spawnRate) {
        world.timerActive = false;
        world.timerStart = 0L;
        GameCanvas2.fallingSpeed = 0.025F;
        world.netBonus = 0.0F;
        world.gameLive = false;
        world.ballPause = false;
        world.ballflow = false;
      }
    }
    if (world.hits > 0) {
      world.hits -= 1;
      world.tx -= 0.02F;
      if (world.ty == 0.0F)
        world.ty = -0.05F;
      else
        world.ty = 0.0F;
    }
    if (world.hitCount > 100) {
      world.tx += 0.02F;
      if (world.ty == 0.0F)
        world.ty = -0.05F;
      else
        world.ty = 0.0F;
      if (world.tx >= -0.08F) {
        world.tx = -0.08F;
        world.ty = 0.0F;
      }
    }
    updateBalls();
  }

  private void updateBalls()
  {
    for (int i = 0; i < world.ballz.length; i++) {
      if (world.ballz[i].frame > 0)
        world.ballz[i].frame += 1;
      if ((touchActive) && (isColliding(world.ballz[i].x, world.ballz[i].s, world.fontStrip2.getWidth() / world.tileWidth / 2.0F, world.fontStrip2.getHeight() / world.tileHeight / 2.0F, world.fx + world.tx, world.fy, world.alpha))) {
        world.ballz[i].moving = true;
        if (world.ballz[i].type > 7) {
          world.hitCount = 1;
          world.hits += 3;
        }
        if (world.ballz[i].type < 5) {
          if (world.frameCount < world.frames - 1)
            world.frameCount += 1;
          else if (world.level < world.levels - 1) {
            world.screen = 14;
            world.singleStop(0);
            world.singlePlay(4);
            world.selection = 0;
            world.frameCount = 0;
          } else {
            world.screen = 13;
            world.singleStop(0);
            world.singlePlay(4);
            world.frameCount = 0;
          }
        }
        setPhase(world.ballz[i].type);
      }
      if ((world.lastPlayed != -1) && (world.ballz[i].frame == 0) && (!world.ballz[i].moving) && (world.ballz[i].x > -0.5F)) {
        world.ballz[i].moving = true;
        if (world.ballz[i].type > 7) {
          world.hitCount = 1;
          world.hits += 3;
        }
        if (world.ballz[i].type < 5) {
          if (world.frameCount < world.frames - 1)
            world.frameCount += 1;
          else if (world.level < world.levels - 1) {
            world.selection = 1;
            world.screen = 14;
            world.singleStop(0);
            world.singlePlay(4);
            world.frameCount = 0;
          } else {
            world.selection = 1;
            world.screen = 13;
            world.singleStop(0);
            world.singlePlay(4);
            world.frameCount = 0;
          }
        }
        setPhase(world.ballz[i].type);
        world.lastPlayed = -1;
      }
      if (world.ballz[i].moving) {
        if (world.ballz[i].type < 8) {
          world.ballz[i].s -= 0.05F;
          world.ballz[i].x -= 0.05F;
          if (world.ballz[i].x < -0.1F) {
            world.ballz[i].s -= 0.2F;
            world.ballz[i].hit = false;
          }
        } else {
          world.ballz[i].s -= 0.05F;
          world.ballz[i].x -= 0.05F;
        }
      }
      else {
        if (world.ballflow)
          world.ballz[i].dx = 0.035F;
        else if (world.ballPause)
          world.ballz[i].dx = 0.015F;
        else
          world.ballz[i].dx = 0.025F;
        world.ballz[i].x += world.ballz[i].dx;
        world.ballz[i].s += world.ballz[i].dy;
        if (world.ballz[i].s > 0.6F)
          world.ballz[i].dy = (-world.ballz[i].dy);
        else if (world.ballz[i].s < 0.35F)
          world.ballz[i].dy = (-world.ballz[i].dy);
      }
      if ((world.ballz[i].x > world.tx + world.level_bg[0].getWidth() / world.tileWidth + 0.07F) && (world.ballz[i].frame == 0)) {
        world.touched = true;
        if (world.ballz[i].type < 5)
          world.misses -= 1;
        world.ballz[i].frame = 1;
        world.ballz[i].dy = 0.0F;
        world.ballz[i].dx = 0.0F;
        if (world.ballz[i].s > 0.5F) {
          world.passFlags[2] = true;
        }
        else if (world.ballz[i].s > 0.2) {
          world.passFlags[0] = true;
        }
        if (world.misses <= 0) {
          world.passFlags[1] = true;
        }
      }
      if ((world.ballz[i].x > 1.2F) || (world.ballz[i].s < -1.0F) || (world.ballz[i].s > 2.0F) || (world.ballz[i].frame > 3))
      {
        world.rand.nextInt();
        Actor ball = world.ballz[i];
        // respawn behind the leftmost ball
        float f = 0.0F;
        for (int j = 0; j < world.ballz.length; j++)
        {
          if (world.ballz[j].x < f)
            f = world.ballz[j].x;
        }
        ball.reset(f - 0.4F, 0.5F, GameCanvas2.fallingSpeed, world.rand.nextFloat() * 0.050000004F + 0.04F, Math.abs(world.rand.nextInt() % 10), world.ballsX[i]);
        if (spawnCycle != 0)
          spawnCycle -= 1;
        else
          spawnCycle = 9;
      }
    }
    if ((world.misses <= 0) || (world.tx < -1.0D)) {
      world.redrawScreen = true;
      world.selection = 1;
      world.screen = 4;
      world.singleStop(0);
      world.singleStop(1);
      world.singleStop(2);
      world.singlePlay(3);
      world.singleStop(4);
    }
  }

  protected final void paint(Graphics g)
  {
    if (world.redrawScreen) {
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(0, 1, 0));

      g.drawImage(world.bg, 0, 0, 20);
      String msg = "You have to save " + world.frames + " black balls &";
      g.drawString(msg, toScreenX(0) - (msg.length() << 2), toScreenY(0.3F), 0);
      msg = "You have only " + world.misses + " chances to skip black balls.";
      g.drawString(msg, toScreenX(0) - (msg.length() << 2) + 10, toScreenY(-0.1F), 0);
      world.drawButtons(g);
    } else {
      update();
      if ((world.screen == 3) && (world.toggle)) {
        try {
          if (world.players[0].getState() != 400)
            world.singlePlay(0);
        }
        catch (Exception ex) {
        }
      }
      else
        world.singleStop(0);

      frameCount += 1;

      g.drawImage(world.level_bg[world.bgIndex], (int)world.tileWidth / 2, (int)world.tileHeight / 2, 3);

      if ((world.gameLive) && (world.netBonus != 0.0F))
        g.drawImage(world._net[0], (int)(world.tileWidth - world._net[0].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world._net[0].getHeight() / 2, 0);
      else {
        g.drawImage(world.net[0], (int)(world.tileWidth - world.net[0].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world.net[0].getHeight() / 2, 0);
      }

      g.drawImage(world.charactersLandscape, (int)world.tileWidth - world._char[0].getWidth() + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 + world._char[0].getHeight() / 2 - 4, 0);

      switch (world.waveNumber) {
      case 0:
        g.drawRegion(world._char[0], world._char[0].getWidth() / 2 * (animFrame % 2), 0, world._char[0].getWidth() / 2, world._char[0].getHeight(), 0, (int)world.tileWidth - world._char[0].getWidth() + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 - world._char[0].getHeight() / 2, 0);

        break;
      case 1:
        g.drawImage(world._char[1], (int)world.tileWidth - world._char[0].getWidth() + 15 + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 - world._char[0].getHeight() / 2, 0);
        break;
      case 2:
        g.drawImage(world._char[2], (int)world.tileWidth - world._char[0].getWidth() + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 - world._char[0].getHeight() / 2, 0);
        break;
      case 3:
        g.drawImage(world._char[3], (int)world.tileWidth - world._char[0].getWidth() + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 - world._char[0].getHeight() / 2, 0);
        break;
      case 4:
        g.drawImage(world._char[4], (int)world.tileWidth - world._char[0].getWidth() + (int)(world.tx * world.tileWidth), (int)world.tileHeight / 2 - world._char[0].getHeight() / 2, 0);
      }

      for (int i = 0; i < world.ballz.length; i++) {
        if (animFrame < 3)
          animFrame += 1;
        else
          animFrame = 0;

        if ((world.ballz[i].x > -0.5F) && (world.ballz[i].x < 1.5F) && (world.ballz[i].frame == 0)) {
          g.drawImage(world.ballShadow, (int)(world.ballz[i].x * world.tileWidth), (int)(0.6F * world.tileHeight) + world.fontStrip2.getHeight(), 3);

          g.drawRegion(world.balls[world.ballz[i].type], world.balls[world.ballz[i].type].getWidth() / 4 * animFrame, 0, world.balls[world.ballz[i].type].getWidth() / 4, world.balls[world.ballz[i].type].getHeight(), 0, (int)(world.ballz[i].x * world.tileWidth), (int)(world.ballz[i].s * world.tileHeight), 3);
        }
      }

      if (!world.touched) {
        if ((world.gameLive) && (world.netBonus != 0.0F))
          g.drawImage(world._net[1], (int)(world.tileWidth - world._net[1].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world._net[1].getHeight() / 2, 0);
        else
          g.drawImage(world.net[1], (int)(world.tileWidth - world.net[1].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world.net[1].getHeight() / 2, 0);
      } else {
        if ((world.gameLive) && (world.netBonus != 0.0F)) {
          Image img = GameCanvas2.loadImage("net2.png");
          img = GameCanvas2.scaleImage(img, 1.0D, 1.2000000476837158D);
          g.drawImage(img, (int)(world.tileWidth - world._net[0].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world._net[0].getHeight() / 2, 0);
        } else {
          Image img = GameCanvas2.loadImage("net2.png");
          g.drawImage(img, (int)(world.tileWidth - world.net[0].getWidth() / 2) + (int)(world.tx * world.tileWidth) - 30, (int)(world.tileHeight / 2.0F) - world.net[0].getHeight() / 2, 0);
        }

        world.touched = false;
      }

      g.drawImage(world.lifeStrip, (int)(world.tileWidth - world.lifeStrip.getWidth() - world.fontStrip.getWidth() / 7) - 5, 1, 20);

      world.drawNumber(g, world.misses, (int)(world.tileWidth - 32.0F), 5);

      g.drawImage(world.ballsIcon, 2, 1, 0);

      world.drawNumber(g, world.frames - world.frameCount, 23, 5);

      g.drawImage(world.start[(world.selection % 2)], (int)world.tileWidth / 2 - world.start[0].getWidth() / 2, (int)world.tileHeight - world.start[0].getHeight(), 0);

      g.drawImage(world.buttonImages[0], toScreenX(0.4F), toScreenY(-0.7F), 0);
      g.drawImage(world.buttonImages[1], toScreenX(-0.99F), toScreenY(0.0F), 0);
      g.drawImage(world.buttonImages[2], toScreenX(0.82F), toScreenY(0.0F), 0);
      g.drawImage(world.buttonImages[3], toScreenX(-0.55F), toScreenY(-0.7F), 0);
    }
  }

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

  final boolean handleInput(int eventType, int x, int y)
  {
    if (world.redrawScreen)
    {
      world.selection = 1;
      if ((eventType == 3) && (world.selection == 1) && (
        (x == 53) || (y == 8))) {
        world.redrawScreen = false;
        world.screen = 3;
      }
      if (eventType == 0) {
        if (isColliding((int)world.tileWidth / 2 + 5, (int)world.tileHeight / 2 + 75, world.okButton.getWidth() / 2, world.okButton.getHeight() / 2, x, y, 2.0F))
        {
          world.selection = 1;
        }
      }
      if ((eventType == 2) && 
        (isColliding((int)world.tileWidth / 2 + 5, (int)world.tileHeight / 2 + 75, world.okButton.getWidth() / 2, world.okButton.getHeight() / 2, x, y, 2.0F)))
      {
        world.redrawScreen = false;
        world.screen = 3;
        world.selection = 0;
      }

      return true;
    }if (x == -7)
    {
      touchActive = false;
      world.screen = 7;
      world.selection = 1;
      world.singleStop(3);
      System.gc();
    }if (eventType == 4)
    {
      touchActive = false;
      world.selection = 0;

      world.waveNumber = 0;
      world.fx = 0.0F;
      world.fy = 0.0F;
      world.alpha = 0.0F;
    }
    if (eventType == 3) {
      switch (y)
      {
      case 1:
      case 50:
        touchActive = true;
        world.waveNumber = 3;
        world.fx = 0.78F;
        world.fy = 0.37F;
        world.alpha = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 2:
      case 52:
        touchActive = true;
        world.waveNumber = 2;
        world.fx = 0.75F;
        world.fy = 0.37F;
        world.alpha = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 5:
      case 54:
        touchActive = true;
        world.waveNumber = 1;
        world.fx = 0.84F;
        world.fy = 0.37F;
        world.alpha = 0.05F;

        updateBalls();
        touchActive = false;
        break;
      case 6:
      case 56:
        touchActive = true;
        world.waveNumber = 4;
        world.fx = 0.79F;
        world.fy = 0.65F;
        world.alpha = 0.06F;

        updateBalls();
        touchActive = false;
        break;
      }
    }
    if (eventType == 0) {
      if (isColliding(world.tileWidth / 2.0F - world.start[0].getWidth() / 2, world.tileHeight - world.start[0].getHeight() / 2, world.start[0].getWidth() / 2, world.start[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 1;
      }if (isColliding(toScreenX(0.82F), toScreenY(0.0F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveNumber = 1;
      }
      else if (isColliding(toScreenX(-0.99F), toScreenY(0.0F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveNumber = 2;
      }
      else if (isColliding(toScreenX(0.45F), toScreenY(-0.7F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveNumber = 3;
      }
      else if (isColliding(toScreenX(-0.5F), toScreenY(-0.7F), world.buttonImages[0].getWidth() / 2, world.buttonImages[0].getHeight() / 2, x, y, 2.0F))
      {
        world.selection = 0;
        world.waveNumber = 4;
      }
      else {
        touchActive = false;

        world.waveNumber = 0;
      }

    }

    switch (eventType) {
    case 0:
      touchActive = true;
      if (world.waveNumber == 1) {
        world.fx = 0.84F;
        world.fy = 0.37F;
        world.alpha = 0.05F;
      } else if (world.waveNumber == 2) {
        world.fx = 0.75F;
        world.fy = 0.37F;
        world.alpha = 0.05F;
      } else if (world.waveNumber == 3) {
        world.fx = 0.78F;
        world.fy = 0.37F;
        world.alpha = 0.05F;
      } else if (world.waveNumber == 4) {
        world.fx = 0.79F;
        world.fy = 0.65F;
        world.alpha = 0.06F;
      }

      updateBalls();
      touchActive = false;
      break;
    case 1:
    case 3:
    default:
      break;
    case 2:
      if (world.selection == 1) {
        world.screen = 7;
        world.singleStop(3);
        System.gc();
      }

      world.selection = 0;

      world.waveNumber = 0;
      world.fx = 0.0F;
      world.fy = 0.0F;
      world.alpha = 0.0F;
    }

    return true;
  }

  private int toScreenX(float worldX)
  {
    return (int)((worldX + 1.0F) * world.tileWidth / 2.0F);
  }

  private int toScreenY(float worldY)
  {
    return (int)((1.0F - worldY) * world.tileHeight / 2.0F);
  }
}
