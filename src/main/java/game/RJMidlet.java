/*
 * Entry point that builds the shared canvas and the menu screen, shows the canvas on start, and
 * forwards pauses to the game loop registered through setGame.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameLoop;
import unnamed.MenuScreen;

public class RJMidlet extends MIDlet {

    private	GameLoop		game	= null;
    private	MenuScreen		menu	= null;
        private GameCanvas canvas = null;

    public RJMidlet()
    {
        // The canvas has to exist first, because the menu registers itself with it in its
        // constructor.
        canvas = new GameCanvas(this);
        menu = new MenuScreen(this, canvas);
    }

    public void		startApp() {
        if (menu != null)
            Display.getDisplay(this).setCurrent(canvas);
    }

    public void		setGame( GameLoop gameLoop ) {
            game = gameLoop;
    }
    public void		pauseApp() {
            if( game != null ) game.pauseGame();
    }
    public void		destroyApp( boolean unconditional ) {}
}
