package unnamed;

import game.RJMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs game.RJMidlet in MicroEmulator with no display, presses its keys and reads its screen.
 */
final class Phone {
	// The placeholders' colours, see src/main/resources/img176x208.
	static final int	LOGO	= 0xFF8000;
	static final int	TITLE	= 0x800080;
	static final int	HEADER	= 0x0000C0;
	static final int	FONT	= 0xFFFF00;
	static final int	LEFT_LOSE	= 0x00FF00;
	static final int	RIGHT_LOSE	= 0x00C000;
	static final int	RECORD	= 0xFF00FF;
	static final int	TEAL	= 0x008080;

	static RJMidlet		midlet;
	static GameCanvas	canvas;
	private static int[]	screen = new int[176 * 208];

	static void start() throws Exception {
		// The midlet's classes come from the test's own class loader, so the casts below hold;
		// saved records live in memory only, and the screen is 176 by 208.
		Headless.main( new String[] { "--usesystemclassloader", "--rms", "memory",
			"--resizableDevice", "176", "208", "game.RJMidlet" } );
		midlet = (RJMidlet) MIDletBridge.getCurrentMIDlet();
		// Waits up to 200 × 10 ms = 2 s for the canvas to become current.
		for( int i = 0; i < 200 && canvas == null; i++ ) {
			canvas = (GameCanvas) Display.getDisplay( midlet ).getCurrent();
			Thread.sleep( 10 );
		}
	}

	/** Paints the canvas as the phone would and keeps the pixels. */
	static void look() {
		Image	image	= Image.createImage( 176, 208 );
		canvas.paint( image.getGraphics() );
		read( image );
	}

	static void read( Image image ) {
		image.getRGB( screen, 0, 176, 0, 0, 176, 208 );
	}

	static int pixel( int x, int y ) {
		// Drops alpha so colours compare as 0xRRGGBB.
		return screen[y * 176 + x] & 0xFFFFFF;
	}

	/** How many pixels of row y have the colour; text gives 6 a character. */
	static int width( int y, int colour ) {
		int	n	= 0;
		for( int x = 0; x < 176; x++ ) if( pixel( x, y ) == colour ) n++;
		return n;
	}

	/** The widest row of text above the bottom line. */
	static int widest() {
		int	w	= 0;
		// Stops at row 190 so the menu label on row 198 is not counted.
		for( int y = 0; y < 190; y++ ) w = Math.max( w, width( y, FONT ) );
		return w;
	}

	/** The centre of the pixels of row y that have the colour, or -1. */
	static int centre( int y, int colour ) {
		int	sum = 0, n = 0;
		for( int x = 0; x < 176; x++ ) if( pixel( x, y ) == colour ) { sum += x; n++; }
		// Integer mean, e.g. a run of pixels from x 10 to 45 gives 27.
		return n == 0 ? -1 : sum / n;
	}

	interface Screen { boolean shows(); }

	/** Looks at the screen until it shows what is asked, for at most the given time. */
	static boolean waitFor( long millis, Screen s ) throws InterruptedException {
		long	end	= System.currentTimeMillis() + millis;
		// A do-while looks at least once, even for a time of 0.
		do {
			look();
			if( s.shows() ) return true;
			Thread.sleep( 10 );
		} while( System.currentTimeMillis() < end );
		return false;
	}

	/**
	 * A 120 ms hold spans at least two 50 ms polls.
	 */
	static void press( int keyCode ) throws InterruptedException {
		canvas.keyPressed( keyCode );
		// The game polls keys every 50 ms.
		Thread.sleep( 120 );
		canvas.keyReleased( keyCode );
	}

	static void action( int gameAction ) throws InterruptedException {
		press( canvas.getKeyCode( gameAction ) );
	}

	/** The width of the label on the menu's bottom line. */
	static int label() {
		look();
		return width( 198, FONT );
	}

	static int text( String s ) {
		// Expects as many lit pixels in a row as getCharHeight() per character; at 6, "<НАЧАТЬ>"
		// gives 48.
		return s.length() * TextRenderer.getCharHeight();
	}
}
