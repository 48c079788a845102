/*
 * Checks the pieces that the game jobs rely on, each test on its own but inside the same emulator
 * that Phone starts. One test loads the ball images through a second copy of Resources, whose
 * resource streams return at most 10 bytes per read. The others check saved data, including its
 * fallback when the record store is missing or wrong, drawing with the bitmap font and its
 * anchors, and whether the music file parses as MIDI.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on: the image pack, the saved data, the bitmap font and the music.
 */
public class RulesTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// The emulator must be running for RecordStore and Image calls to work.
		start();
	}

	/**
	 * Saves values that differ from the defaults 10 and sound on, so a fallback shows up in the
	 * asserts.
	 */
	private static void saveBest42SoundOff() throws Exception {
		ScoreStore	store	= new ScoreStore();
		store.bestScore = 42;
		store.musicOn = false;
		store.save();
	}

	// Job 3: a stream from the jar may hand over fewer bytes than asked for; the ball pack still
	// loads each frame whole, from its own offset.
	@Test
	public void ballPackLoadsFromAStreamThatReadsInPieces() throws Exception {
		// Only unnamed.Resources is defined by this loader; every other class comes from the
		// parent, so Image stays shared, while Resources' static fields belong to the new copy.
		ClassLoader	pieces	= new ClassLoader( RulesTest.class.getClassLoader() ) {
			protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException {
				if( !name.equals( "unnamed.Resources" ) ) return super.loadClass( name, resolve );
				Class<?>	loaded	= findLoadedClass( name );
				// defineClass fails on a second definition of the same name, so an already-defined
				// copy is reused.
				if( loaded != null ) return loaded;
				try {
					byte[]	code	= getParent().getResourceAsStream( "unnamed/Resources.class" ).readAllBytes();
					return defineClass( name, code, 0, code.length );
				} catch( IOException e ) {
					throw new ClassNotFoundException( name, e );
				}
			}
			public InputStream getResourceAsStream( String name ) {
				return new FilterInputStream( getParent().getResourceAsStream( name ) ) {
					public int read( byte[] b, int off, int len ) throws IOException {
						// Any read asked for more than 10 bytes gets at most 10, so the loader
						// must loop until each frame is complete.
						return super.read( b, off, Math.min( len, 10 ) );
					}
				};
			}
		};
		Class<?>	resources	= pieces.loadClass( "unnamed.Resources" );
		// Called through reflection, because this copy of Resources is a different class from the
		// one compiled into the test.
		resources.getMethod( "loadAllImages" ).invoke( resources.getMethod( "getInstance" ).invoke( null ) );
		Image[]	ball	= (Image[]) resources.getField( "ballImages" ).get( null );
		int[]	rgb		= new int[2];
		// Pixel (15, 15) of each frame is read: red for frame 0 and dark red for frame 1, the
		// colours ball() looks for.
		ball[0].getRGB( rgb, 0, 1, 15, 15, 1, 1 );
		ball[1].getRGB( rgb, 1, 1, 15, 15, 1, 1 );
		assertEquals( 0xFF0000, rgb[0] & 0xFFFFFF );
		assertEquals( 0xC00000, rgb[1] & 0xFFFFFF );
	}

	// Job 10.
	@Test
	public void savedDataReadsBackOrFallsBackToDefaults() throws Exception {
		saveBest42SoundOff();
		ScoreStore	store	= new ScoreStore();
		assertEquals( 42, store.bestScore );
		assertEquals( false, store.musicOn );
		store.restore();
		store = new ScoreStore();
		// restore resets only the best and keeps the saved sound setting.
		assertEquals( "restore resets the best", 10, store.bestScore );
		assertEquals( "restore keeps the sound", false, store.musicOn );

		// No record, two records, an unreadable record.
		for( int fault = 0; fault < 3; fault++ ) {
			saveBest42SoundOff();
			RecordStore	rs	= RecordStore.openRecordStore( "RJ SCORE", true );
			// Fault 0 deletes the store, fault 1 adds a second record, and fault 2 replaces record
			// 1 with two bytes.
			if( fault == 0 ) {
				rs.closeRecordStore();
				RecordStore.deleteRecordStore( "RJ SCORE" );
			}
			if( fault == 1 ) rs.addRecord( new byte[] { 1 }, 0, 1 );
			if( fault == 2 ) rs.setRecord( 1, new byte[] { 1, 2 }, 0, 2 );
			store = new ScoreStore();
			assertEquals( "fault " + fault, 10, store.bestScore );
			assertEquals( "fault " + fault, true, store.musicOn );
			// Every fault must end with the defaults and exactly one record in the store.
			assertEquals( 1, RecordStore.openRecordStore( "RJ SCORE", true ).getNumRecords() );
		}
	}

	// Job 11.
	@Test
	public void textIsDrawnCellByCellAndAnchorsShiftIt() {
		Image		image	= Image.createImage( 176, 208 );
		Graphics	g		= image.getGraphics();
		// At 6 pixels per character, six characters from x 10 cover x 10 to 45; row 13 lies inside
		// that line.
		TextRenderer.drawText( g, "AЯ9} ,", 10, 10, Graphics.TOP | Graphics.LEFT );
		// Lower-case letters are not in the font, so row 33 stays empty.
		TextRenderer.drawText( g, "ab", 10, 30, Graphics.TOP | Graphics.LEFT );
		// A RIGHT anchor ends the text at x 100: "AB" is 12 pixels wide and covers x 88 to 99, so
		// its centre is 93.
		TextRenderer.drawText( g, "AB", 100, 50, Graphics.TOP | Graphics.RIGHT );
		// HCENTER puts the 12 pixels at x 82 to 93, and VCENTER puts the top at y 67, so row 66
		// stays empty.
		TextRenderer.drawText( g, "AB", 88, 70, Graphics.VCENTER | Graphics.HCENTER );
		// The clip is given back: this fills the whole row.
		g.setColor( FONT );
		g.fillRect( 0, 100, 176, 1 );
		read( image );
		assertEquals( text( "AЯ9} ," ), width( 13, FONT ) );
		assertEquals( "x 10 to 45", 27, centre( 13, FONT ) );
		assertEquals( "not in the font", 0, width( 33, FONT ) );
		assertEquals( "x 88 to 99", 93, centre( 53, FONT ) );
		assertEquals( "x 82 to 93", 87, centre( 67, FONT ) );
		assertEquals( 0, width( 66, FONT ) );
		// Only a fill with no clip left in place covers all 176 pixels.
		assertEquals( 176, width( 100, FONT ) );
	}

	// Job 12: no sound device here, so the emulator's player cannot open a line; the file it reads
	// is checked.
	@Test
	public void musicIsAStandardMidiFile() throws Exception {
		// The file must parse as a standard MIDI sequence with at least one tick.
		assertTrue( MidiSystem.getSequence( Resources.class.getResourceAsStream( "/musicMID/music.mid" ) )
			.getTickLength() > 0 );
	}
}
