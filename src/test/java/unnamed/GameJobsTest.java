/*
 * Plays one emulated game session as a fixed chain of tests. JUnit runs them in name order, they
 * share the single midlet and canvas that Phone starts once, and each test begins on the screen
 * the one before leaves. Each check paints the canvas and compares a pixel's colour, or the count
 * of font-coloured pixels in a row, with what text(...) gives for the expected string. During
 * runs, steer drives the ball, while ball, results and distance read the screen; the saved best
 * and sound setting are read back through new ScoreStore objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The jobs of ../shared/jobs.md, one after another on one RJMidlet, as a player would go; each
 * test starts where the one before it ends.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameJobsTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// Started once for the class, so a failing test leaves every later test on an unexpected
		// screen.
		start();
	}

	/** The ball's centre on the screen, or -1; its two frames are red and dark red. */
	private static int ball() {
		// Rows are averaged per colour, so the dark red frame is tried only when no red pixel is
		// on row 198.
		int	x	= centre( 198, 0xFF0000 );
		return x >= 0 ? x : centre( 198, 0xC00000 );
	}

	private static boolean results() {
		// True once either lose screen shows; steer uses it to stop, since no run goes on after
		// it.
		return pixel( 5, 200 ) == LEFT_LOSE || pixel( 170, 200 ) == RIGHT_LOSE;
	}

	private static int distance() {
		// Row 23 holds the distance line; its pixel count matches text("ПРОЙДЕНО: 10 М.") only
		// when that many characters are drawn.
		return width( 23, FONT );
	}

	/**
	 * Holds LEFT or RIGHT to keep the ball near the centre, as a player would, until the screen
	 * shows what is asked or the time is up.
	 */
	private static boolean steer( long millis, Screen until ) throws InterruptedException {
		// The loop still steers once after the screen shows what is asked, then releases any held
		// key so the next test starts with no key down.
		long	end	= System.currentTimeMillis() + millis;
		long	lastTime = 0;
		int		lastX	= -1, held = 0;
		boolean	done	= false;
		while( !done && System.currentTimeMillis() < end ) {
			look();
			done = until.shows() || results();
			int		x	= ball();
			long	time	= System.currentTimeMillis();
			// Samples at most every 80 ms; lastTime starts at 0, so the first visible ball is
			// always sampled, and with no earlier x its speed counts as 0.
			if( x >= 0 && time - lastTime >= 80 ) {
				double	speed	= lastX < 0 ? 0 : (x - lastX) * 80.0 / (time - lastTime);
				// The wanted speed points back to x 88 and grows with the distance: at x 104 it is
				// -2 per 80 ms, so a ball still moving at 0 gets KEY_NUM4, and one already moving
				// at -3 gets KEY_NUM6.
				int		key	= speed > -(x - 88) / 8.0 ? Canvas.KEY_NUM4 : Canvas.KEY_NUM6;
				// A key is pressed only when the choice changes, so a held key stays down across
				// samples.
				if( key != held ) {
					if( held != 0 ) canvas.keyReleased( held );
					canvas.keyPressed( key );
					held = key;
				}
				lastX = x;
				lastTime = time;
			}
			Thread.sleep( 5 );
		}
		if( held != 0 ) canvas.keyReleased( held );
		// A results screen also ends the loop, but the return value is true only if the asked
		// screen shows.
		return until.shows();
	}

	// Job 1.
	@Test
	public void t01_splashIgnoresKeysThenTitle() throws Exception {
		// Pressing FIRE while the logo shows must leave the logo in place; only time moves on to
		// the title.
		assertTrue( waitFor( 1000, () -> pixel( 88, 104 ) == LOGO ) );
		action( Canvas.FIRE );
		look();
		assertEquals( LOGO, pixel( 88, 104 ) );
		assertTrue( waitFor( 4000, () -> pixel( 88, 104 ) == TITLE ) );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Job 2.
	@Test
	public void t02_titleMenuCyclesAndWraps() throws Exception {
		String[]	items	= { "АВТОРЫ", "РЕКОРДЫ", "НАСТРОЙКИ", "ВЫХОД", "НАЧАТЬ" };
		for( int i = 0; i < items.length; i++ ) {
			// Alternates the game-action code for RIGHT with KEY_NUM6, so both step forward; the
			// fifth step wraps from ВЫХОД back to НАЧАТЬ.
			press( i % 2 == 0 ? canvas.getKeyCode( Canvas.RIGHT ) : Canvas.KEY_NUM6 );
			assertEquals( items[i], text( "<" + items[i] + ">" ), label() );
		}
		// LEFT from НАЧАТЬ wraps back to ВЫХОД.
		action( Canvas.LEFT );
		assertEquals( text( "<ВЫХОД>" ), label() );
		press( Canvas.KEY_NUM4 );
		assertEquals( text( "<НАСТРОЙКИ>" ), label() );
		action( Canvas.RIGHT );
		action( Canvas.RIGHT );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Job 6.
	@Test
	public void t03_aboutPageAndBack() throws Exception {
		action( Canvas.RIGHT );
		// KEY_NUM5 opens the item; KEY_NUM2 then leaves the page, and the title shows НАЧАТЬ
		// rather than АВТОРЫ.
		press( Canvas.KEY_NUM5 );
		look();
		assertEquals( TEAL, pixel( 2, 2 ) );
		assertEquals( text( "WAP.BLUEFERNGAMES.EXAMPLE" ), widest() );
		press( Canvas.KEY_NUM2 );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Job 3.
	@Test
	public void t04_runDriftsAndIsSteeredWhileItCounts() throws Exception {
		action( Canvas.FIRE );
		assertTrue( waitFor( 2000, () -> pixel( 88, 2 ) == HEADER && ball() >= 0
			&& distance() == text( "ПРОЙДЕНО: 0 М." ) ) );
		// With no key held, the ball moves past x 92 on its own.
		assertTrue( "drifts right", waitFor( 1000, () -> ball() > 92 ) );
		assertTrue( "10 m", steer( 15000, () -> distance() == text( "ПРОЙДЕНО: 10 М." ) ) );
	}

	// Job 8.
	@Test
	public void t05_pauseMenuPagesThenContinueTheSameRun() throws Exception {
		press( Canvas.KEY_STAR );
		// The pause menu is drawn over the title picture, which is why TITLE is read at the
		// centre.
		assertTrue( waitFor( 1000, () -> width( 198, FONT ) == text( "<ПРОДОЛЖИТЬ>" ) ) );
		assertEquals( TITLE, pixel( 88, 104 ) );
		// АВТОРЫ, РЕКОРДЫ and НАСТРОЙКИ each come back to the pause menu.
		for( int item = 2; item <= 4; item++ ) {
			// The label is ПРОДОЛЖИТЬ again after each return, so each pass counts RIGHT from the
			// first item.
			for( int i = 0; i < item; i++ ) action( Canvas.RIGHT );
			action( Canvas.FIRE );
			if( item == 4 ) {
				// In settings, LEFT moves onto the item that leaves the page, and the FIRE below
				// leaves it.
				action( Canvas.LEFT );
			}
			action( Canvas.FIRE );
			assertEquals( "item " + item, text( "<ПРОДОЛЖИТЬ>" ), label() );
		}
		action( Canvas.FIRE );
		// Distance is still 10 after ПРОДОЛЖИТЬ, so the paused run goes on rather than starting
		// again.
		assertTrue( waitFor( 2000, () -> pixel( 88, 2 ) == HEADER && ball() >= 0
			&& distance() == text( "ПРОЙДЕНО: 10 М." ) ) );
	}

	// Job 4.
	@Test
	public void t06_newBestShakesAndIsSaved() throws Exception {
		long	end	= System.currentTimeMillis() + 2500;
		// The condition only checks the clock; once steering ends, the ball drifts until the run
		// is lost.
		steer( 2500, () -> System.currentTimeMillis() > end );
		assertTrue( waitFor( 3000, () -> results() && centre( 104, RECORD ) >= 0 ) );
		int	shown	= centre( 104, RECORD );
		// The new-best mark must move while the results show.
		assertTrue( "shakes", waitFor( 1000, () -> centre( 104, RECORD ) >= 0 && centre( 104, RECORD ) != shown ) );
		assertTrue( waitFor( 1000, () -> width( 136, FONT ) == text( "ПРОЙДЕНО: " ) ) );
		// This run passed 10 m, so the saved best must already be above 10.
		assertTrue( new ScoreStore().bestScore > 10 );
		action( Canvas.FIRE );
		assertTrue( waitFor( 2000, () -> pixel( 88, 104 ) == TITLE ) );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Job 4.
	@Test
	public void t07_noNewBestShowsTheRecordAndSavesNothing() throws Exception {
		int	best	= new ScoreStore().bestScore;
		action( Canvas.FIRE );
		// Holding KEY_NUM4 loses the run quickly on the left, far short of the best, so no
		// new-best mark appears and nothing is saved.
		canvas.keyPressed( Canvas.KEY_NUM4 );
		assertTrue( waitFor( 3000, () -> pixel( 5, 200 ) == LEFT_LOSE
			&& width( 96, FONT ) == text( "РЕКОРД: " + best + " М." ) ) );
		canvas.keyReleased( Canvas.KEY_NUM4 );
		assertEquals( -1, centre( 104, RECORD ) );
		assertEquals( best, new ScoreStore().bestScore );
		action( Canvas.FIRE );
		assertTrue( waitFor( 2000, () -> pixel( 88, 104 ) == TITLE ) );
	}

	// Job 5.
	@Test
	public void t08_recordsPageShowsTheSavedBest() throws Exception {
		// Three steps back from НАЧАТЬ: ВЫХОД, НАСТРОЙКИ, РЕКОРДЫ.
		action( Canvas.LEFT );
		action( Canvas.LEFT );
		action( Canvas.LEFT );
		action( Canvas.FIRE );
		look();
		assertEquals( text( "ЛУЧШИЙ РЕЗУЛЬТАТ" ), widest() );
		assertEquals( text( "ПРОЙДЕНО: " + new ScoreStore().bestScore + " М." ), width( 116, FONT ) );
		press( Canvas.KEY_NUM8 );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Jobs 7 and 10.
	@Test
	public void t09_settingsToggleSoundAndResetTheBest() throws Exception {
		action( Canvas.LEFT );
		action( Canvas.LEFT );
		action( Canvas.FIRE );
		assertEquals( text( "<ЗВУК ВКЛЮЧЕН>" ), label() );
		action( Canvas.FIRE );
		assertEquals( text( "<ЗВУК ВЫКЛЮЧЕН>" ), label() );
		// The toggle is saved at once, without leaving settings.
		assertEquals( false, new ScoreStore().musicOn );
		action( Canvas.RIGHT );
		assertEquals( text( "<СБРОСИТЬ РЕКОРД>" ), label() );
		action( Canvas.FIRE );
		ScoreStore	saved	= new ScoreStore();
		// Reset brings the best back to 10 and leaves the sound setting off.
		assertEquals( 10, saved.bestScore );
		assertEquals( false, saved.musicOn );
		action( Canvas.LEFT );
		action( Canvas.FIRE );
		assertEquals( text( "<ЗВУК ВКЛЮЧЕН>" ), label() );
		// Sound is turned back on so later runs use the default setting.
		assertEquals( true, new ScoreStore().musicOn );
		action( Canvas.LEFT );
		action( Canvas.FIRE );
		assertEquals( text( "<НАЧАТЬ>" ), label() );
	}

	// Job 8.
	@Test
	public void t10_hostPauseAndHiddenCanvasOpenThePauseMenuAndRestartIsANewRun() throws Exception {
		action( Canvas.FIRE );
		// The ball is left to drift past x 110 so that a restart can be told apart by its return
		// to x 88.
		assertTrue( waitFor( 2000, () -> ball() > 110 ) );
		midlet.pauseApp();
		assertTrue( waitFor( 1000, () -> width( 198, FONT ) == text( "<ПРОДОЛЖИТЬ>" ) ) );
		action( Canvas.RIGHT );
		assertEquals( text( "<НАЧАТЬ СНАЧАЛА>" ), label() );
		action( Canvas.FIRE );
		assertTrue( "a new run starts at the centre", waitFor( 1000, () -> Math.abs( ball() - 88 ) < 4 ) );
		// Another displayable hiding the canvas must also open the pause menu; the canvas is then
		// made current again, still on that menu, for the exit test.
		Display.getDisplay( midlet ).setCurrent( new Form( "" ) );
		assertTrue( waitFor( 1000, () -> width( 198, FONT ) == text( "<ПРОДОЛЖИТЬ>" ) ) );
		Display.getDisplay( midlet ).setCurrent( canvas );
	}

	// Job 9.
	@Test
	public void t11_exitFromThePauseMenuEndsTheMidlet() throws Exception {
		// LEFT from ПРОДОЛЖИТЬ wraps to the last item.
		action( Canvas.LEFT );
		assertEquals( text( "<ВЫХОД>" ), label() );
		action( Canvas.FIRE );
		// Once the midlet has ended, MIDletBridge has no context for it.
		assertNull( MIDletBridge.getMIDletContext( midlet ) );
	}
}
