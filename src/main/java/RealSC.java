/*
 * Runs the game's lifecycle: the first start builds a GameCanvas2, shows it and runs it on its own
 * thread, while pause and destroy stop players 0, 1, 3 and 4.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RealSC extends MIDlet
{
	private GameCanvas2 game = null;
	public boolean gamestart;


	public void startApp()
	{
		try{ System.gc();
		// gamestart stops a resume after pause from building a second canvas and thread.
		if (!gamestart)
		{
			game = new GameCanvas2(RealSC.this);

			Display.getDisplay(this).setCurrent(game);

			Thread temp = new Thread(game);
			temp.start();

			gamestart = true;
		}}catch (Exception e) { }
	}
	

	public void pauseApp() {
		try {
			// Players stop and screen becomes 7 only when pausing from screen 3.
			if (game.screen == 3) {
					game.players[0].stop();
					game.players[1].stop();

					game.players[3].stop();
					game.players[4].stop();

					game.screen = 7;
			}
		} catch (Exception e) { }
	}

	public void destroyApp( boolean unconditional )
    {
		try{
		game.players[0].stop();
		game.players[1].stop();
		game.players[3].stop();
		game.players[4].stop();
		}catch (Exception e) { }
    }
}
