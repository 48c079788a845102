/*
 * Keeps a fixed 176 by 208 game area in a static off-screen image that game and menu code draw
 * into, and paint copies that image centered on the real screen. Key presses become action codes
 * in lastKey. The game thread polls that field, and a registered menu also receives each code
 * directly.
 */
package unnamed;

import game.RJMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends	Canvas 	{

	// Коды действий, которые хранятся в lastKey
	public	static	final int	KEY_RIGHT	= 0;
	public	static	final int	KEY_UP		= 1;
	public	static	final int	KEY_LEFT	= 2;
	public	static	final int	KEY_DOWN	= 3;
	public	static	final int	KEY_SELECT	= 4;
	public	static	final int	KEY_PAUSE	= 8;
    
	/**
	 * -1 means no key. The event thread writes it and the game thread reads it, hence volatile;
	 * codes 5, 6 and 7 come from number keys and have no named constant.
	 */
	public	volatile int	lastKey = -1;	
	private	static	Image		backBuffer = Image.createImage( 176, 208 );
	/**
	 * While this is set, every key press is forwarded to this menu. GameLoop.resumeGame sets it to
	 * null so that keys pressed during play reach only lastKey.
	 */
	private	static	MenuScreen	menu = null;
	private boolean				firstPaint;
	
	public	final	MenuScreen getMenu()	{ return menu; }
	public	final	void setMenu( MenuScreen s ) { menu = s; }

	
	/**
	 * Reports the fixed game size; the physical screen size is read through super.
	 */
	public final	int	getHeight() {
		return 208;
	}

	
	public final	int	getWidth() {
		return 176;
	}
	
	public final	void	clearBackground( Graphics g ) {
		
		g.setColor( 0x008080 );
		g.fillRect( 0, 0, super.getWidth() + 50, 480 );
	}
	public GameCanvas( RJMidlet main )	{ 
		super.setFullScreenMode(true);
		firstPaint = true;
		
       
	}
	
	public	final static Graphics		getBackGraphics() {
		
		return backBuffer.getGraphics();
	}
	
	private void	applyViewport( Graphics cg ) {
		int	screenW	= super.getWidth();
		int	screenH	= super.getHeight();
		
		int	gameH	= getHeight();
		int	gameW	= getWidth();
		// Example: a 240 by 320 screen gives shiftX 120 - 88 = 32 and shiftY 160 - 104 = 56. A
		// screen more than 4 pixels smaller than the game area gets shift 0, which keeps the
		// top-left corner visible.
		int	shiftY	= screenH / 2 - gameH / 2;
		int	shiftX	= screenW / 2 - gameW / 2;
		
		if( screenW + 4 < gameW ) shiftX = 0;
		if( screenH + 4 < gameH ) shiftY = 0;
		
		cg.setClip( shiftX, shiftY, gameW, gameH );
		cg.translate( shiftX, shiftY );
	}	
	public	final void	paint( Graphics g ) {
		
		
		// Only the first paint clears the border outside the viewport; later paints draw inside
		// the clip alone.
		if( firstPaint ) {
			clearBackground(g);
			firstPaint = false;
		}
                
		try {	
                    
                    applyViewport(g);     
                     
                    
        	if (backBuffer != null)
			g.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );       
        	                        
          }
          catch( Exception ex ) {
	      }

   }	
	public final void	clearKey()		{ lastKey = -1; }
	public final	void	keyPressed( int keyCode ) {
		boolean	update = true;
		
	
			
			
			switch( getGameAction(keyCode) ) {
				case RIGHT: lastKey = KEY_RIGHT; break;
				case UP: lastKey = KEY_UP; break;
				case FIRE: lastKey = KEY_SELECT; break;
				case LEFT: lastKey = KEY_LEFT; break;
				case DOWN: lastKey = KEY_DOWN; break;
				default: {
					update = false;
					break;
				}
		
			}
			
			// Keys without a game action fall back to number keys. An
			// unmatched key leaves lastKey unchanged.
			if( !update ) {
				switch( keyCode ) {
					case KEY_NUM2: lastKey = KEY_UP;
					break;
					case KEY_NUM8: lastKey = KEY_DOWN;
					break;
					case KEY_NUM4: lastKey = KEY_LEFT;
					break;
					case KEY_NUM6: lastKey = KEY_RIGHT;
					break;
					case KEY_NUM1:
					case KEY_NUM7: lastKey = 6;
					break;
					case KEY_NUM3:
					case KEY_NUM9: lastKey = 5;
					break;
					case KEY_NUM5: lastKey = KEY_SELECT;
					break;
					case KEY_NUM0: 
					case KEY_POUND: lastKey = 7;					
					break;
					case KEY_STAR: lastKey = KEY_PAUSE;					
					break;
				}
			}
		
		
		if( menu != null ) menu.handleKey( lastKey );
	}
	/**
	 * Clearing the key on release makes the game loop stop applying it.
	 */
	public final	void	keyReleased( int keyCode ) {
		lastKey = -1;
	}

}
