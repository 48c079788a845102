/*
 * Runs one play session on its own thread, keeping game state in static fields that the static
 * draw helpers share. run resets the state and draws the first frame, then loops. Every 50 ms
 * updateSpeed steers from canvas.lastKey, every 300 ms the road frame advances, every tickDelay ms
 * the ball moves by speedX and distance is counted, and every second the speed grows in its
 * current direction. pauseGame and showResults clear active, and resumeGame sets it again to
 * continue the same thread.
 */
package unnamed;

import game.RJMidlet;

import javax.microedition.lcdui.Graphics;

public final	class GameLoop extends Thread {
	/**
	 * Milliseconds between ball steps while |speedX| is at most 2; updateSpeed halves it for
	 * faster speeds.
	 */
	private static final int	BASE_TICK_DELAY		= 80;
		
	private static int				roadFrame		= 0;
	private static long				animTime;
	
	
	private static long				lastTick;
        
	private static int				ballX;
	private static int				ballFrame		= 0;
        
        private static int				speedX;
	/**
	 * Added to speedX by steering and by the once-a-second drift; it rises to at most 4 as the
	 * score grows.
	 */
	private static int				accel;
        
	private static int				tickDelay;
	private static long				lastStep;
	private static int				score;
	private static int				stepCount;	
	private static int				subStep;	
	private static long				lastSpeedChange;
                
	private int						startX;
        
      /**
       * Static so the static draw helpers can reach it; each constructor overwrites it.
       */
      private static GameCanvas				canvas = null;
	private	MenuScreen		menu = null;
	private	RJMidlet		midlet = null;
	
	private volatile boolean			active = true;
        
	
	/**
	 * Selects the input rules in updateSpeed: 2 steers, 1 reads the key but changes nothing.
	 */
	public static int					mode			= 2;

	private static String[]					messages		= new String[10];
	private static boolean					newRecord		= false;
	private static int						shakeOffset		= 1;
	
	
	
	public GameLoop( RJMidlet main, MenuScreen menu_, GameCanvas canvas_ ) {
		menu = menu_;
		midlet = main;
		canvas = canvas_;
		active = true;
	}
	
	public final void	run() {
		resetState( startX );
               
	  Thread.yield();
	  
          
	  drawScene();
          
	  drawFrame();
          
          drawHeader(canvas.getBackGraphics());
          
	  flushScreen();
          

      // The thread never leaves this loop. While active is false it only yields, so resumeGame can
      // continue the same thread.
      while (true) {
		Thread.yield();
        
		while( active ) {
			
			Thread.yield();
                        
			long time = System.currentTimeMillis(); 
				
				if (time - lastTick >= 50) 
				{
			
					updateSpeed();
					 
					lastTick = time; 
				}
                                
				 // updateSpeed may have called pauseGame, which clears active; breaking here skips
				 // moving the ball.
				 if (!active) break;
			 
				boolean	forceRedraw = false;

				
				if (time - animTime > 300) {                               
					animTime = time;
					
					roadFrame = (roadFrame + 1) % Resources.roadImages.length;
					
				}
				
				// Example: once updateSpeed has set tickDelay to 40 for speedX 3, scaleStep halves
				// the step, so the ball moves 1 pixel about every 40 ms; at speedX 2 it moves 2
				// pixels every 80 ms.
				if( time - lastStep > tickDelay ) {
                    
					subStep++;
					lastStep = time;
					
					ballFrame = (ballFrame + 1) % Resources.ballImages.length;
					
					subStep = 0;
					ballX += scaleStep(speedX);
					
					stepCount++;
					
					// One metre takes 10 steps at the base delay (about 800 ms) or 15 steps at the
					// halved delay (about 600 ms).
					if( (stepCount % 10 == 0 && tickDelay == BASE_TICK_DELAY) || 
						(stepCount % 15 == 0 && tickDelay == BASE_TICK_DELAY / 2) ) {
						if( stepCount != 0 ) score++;
						stepCount = 0;
					}
					
					// This runs on every step while score is a nonzero multiple of 10, so reaching
					// 10 lifts accel from 1 to 4 within three steps.
					if( score % 10 == 0 && score != 0 &&
						accel < 4 ) accel++;
					
					forceRedraw = true;
					
					// With width 176 the run ends once ballX is 38 or less, or 138 or more;
					// showResults blocks until SELECT is pressed.
					if ((ballX <= canvas.getWidth() / 2 - 50) || (ballX >= canvas.getWidth() / 2 + 50)) {
                    	showResults( score );
                    	break;
                    }
				}
				
				// Once a second the speed grows by accel in its current direction; a speed of 0
				// counts as leftward.
				if( time - lastSpeedChange > 1000 ) {
					lastSpeedChange = time;
					
					
					if( speedX > 0 ) speedX += accel;
					else speedX -= accel;
					
				}
				
                
			if( forceRedraw ) {
				/**
				 *	Здесь мы рисуем наш шарик.
				 */
				drawFrame(); 
				flushScreen();
                        }
                        
                        // A hidden canvas pauses through the MIDlet, which calls pauseGame on the
                        // game registered with setGame.
                        if( !canvas.isShown() ) midlet.pauseApp();
		}
                

	    }
	}
	
	/**
	 * Integer division truncates toward zero: 3 becomes 1 and -5 becomes -2.
	 */
	private int		scaleStep( int step ) {
		if( tickDelay == BASE_TICK_DELAY ) return step;
		else return step / 2;
	}
	
	/**
	 * Every timer starts at now, so no timed event fires on the first loop pass; the ball starts
	 * at x 88.
	 */
	private void	resetState( int startX ) {
		
		long	current = System.currentTimeMillis();
		animTime = current;
		lastStep = current;
		tickDelay = BASE_TICK_DELAY;
		
		lastTick = current;
        
		lastSpeedChange = current;
		speedX			= 3;
        accel			= 1;
           
		score		= 0;
		stepCount	= 0;
		subStep		= 0;
		ballX = canvas.getWidth() / 2;

	}
    
        public final	void		updateSpeed() 
	{
        
		if( canvas.lastKey == GameCanvas.KEY_PAUSE ) 
		   {
			   	pauseGame();
			   	
		   }
		
	  if( mode == 1  ) 
	  {

		   switch( canvas.lastKey ) {
		   
			case GameCanvas.KEY_LEFT: {
				
				break;
			}
			case GameCanvas.KEY_RIGHT: {

				break;
			}
			case GameCanvas.KEY_UP: {


				break;
			}
			case GameCanvas.KEY_DOWN: {

				break;
			}
		   }


		   return;
		}
        
		if( mode == 2 ) 
		{
        	
		   switch( canvas.lastKey ) {
		   
			   // The limit is checked before adding, so speed can pass 7: 6 plus accel 4 gives 10.
			   case GameCanvas.KEY_RIGHT: {
				   
				   if( speedX < 7 ) speedX += accel;
				   break;
			   }
			   case GameCanvas.KEY_LEFT: {
				   
				   if( speedX > -7 ) speedX -= accel;
				   break;
			   }
			   case GameCanvas.KEY_UP: {
				   break;
			   }
			   case GameCanvas.KEY_DOWN:
			   case GameCanvas.KEY_SELECT:
			   case 5:
			   case 6:
			   case 7: {
				   break;
			   }
			   // No key (-1) and KEY_PAUSE return here, so tickDelay keeps its last value until a
			   // listed key is held.
			   default:
				   return;
		   }
        	
		   
		   if( Math.abs( speedX ) > 2 ) tickDelay = BASE_TICK_DELAY / 2;
		   else tickDelay = BASE_TICK_DELAY;
		}
	}
	
	/**
	 * Рисуем шарик на поле
	 * @param g
	 */
	public static final 	void	drawBall( Graphics g ) 
	{
		g.drawImage( Resources.ballImages[ballFrame], ballX, 206,
					Graphics.BOTTOM | Graphics.HCENTER );
	}
	
	public static final 	void	drawHeader( Graphics g ) {
	      g.drawImage( Resources.backgroundImages[0], 
	       canvas.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER );    
	}
    
	/**
	 * Рисуем землю
	 * @param g
	 */
	public static final 	void	drawFooter( Graphics g ) 
	{       
		
	      // Draws a 12-pixel black band under the header image, then the header, then the road
	      // frame anchored to the bottom.
	      g.setColor( 0 );

	      g.fillRect( 0, Resources.backgroundImages[0].getHeight(),
			       canvas.getWidth(), 12 );   
	      
	      drawHeader( g );                  
	      g.drawImage( Resources.roadImages[roadFrame], canvas.getWidth() / 2,
	       canvas.getHeight(), Graphics.BOTTOM | Graphics.HCENTER );
	}
	
	/**
	 * Очищаем фон.
	 */
	public final 	void	drawScene() {		
			Graphics	g	= canvas.getBackGraphics();
                        
			canvas.clearBackground(g);
	}
	
	/**
	 * The footer goes first because it repaints the header and road; the ball and score box are
	 * drawn over it.
	 */
	public final 	void	drawFrame() {
		Graphics	g	= canvas.getBackGraphics();	
                
		drawFooter( g );

		drawBall( g );
		drawScore( g );
                
	}
    
	/**
	 * serviceRepaints blocks until the queued paint has run, so the next drawing into the back
	 * buffer starts after this frame is shown.
	 */
	public static final 	void	flushScreen() {
		canvas.repaint();
		canvas.serviceRepaints();
	}
	
	public static final 	void drawBox( Graphics g, int x, int y, int w, int h ) {
	   g.setColor( 0x008080 );
		g.fillRect( x, y, w, h );   
		
		g.setColor( 0x888888 );
		g.drawRect( x, y, w, h );
		g.setColor( 0xFFFFFF );
		g.drawLine( x, y, x + w, y );
		g.drawLine( x, y, x,     y + h );
	}
	/**
	 * Our messages in menu as array
	 * @param g
	 * @param texts
	 */
	public static final void	drawMessages( Graphics g, String[] texts ) 
	{
		// Centers the block on y 104, half of 208. With 10 lines and line height h, the first
		// line's center is 104 - 5h + h/2, and each following line sits h + 1 lower.
		int	fontH	= TextRenderer.getLineHeight();
        
		for( int i = 0; i < texts.length; i++ ) 
		{
			TextRenderer.drawText( g, texts[i], 88,
			 104 - (texts.length / 2) * fontH + i * (fontH + 1) + fontH / 2, 
			 Graphics.VCENTER | Graphics.HCENTER );
		}
	}
	
	/**
	 * Рисуем пройденное расстояние
	 * @param g
	 */
	public static final 	void	drawScore( Graphics g ) {
		
	    String	scoreText	= "ПРОЙДЕНО: " + score + " М.";
		// Centers the text on x 88, using the char height as the glyph width. With a one-digit
		// score the text has 14 characters, so height c gives 88 - 7c - 1.
		int	scoreX		= 88 - scoreText.length() * TextRenderer.getCharHeight() / 2 - 1;
		
		
		drawBox( g, scoreX - 8, 12, scoreText.length() * TextRenderer.getCharHeight() + 14, TextRenderer.getLineHeight() + 14 );
		
		TextRenderer.drawText( g, scoreText, scoreX, 20, Graphics.TOP | Graphics.LEFT );
	}
	
	/**
	 * The loop sees active false on its next check. Game images are freed and
	 * logos loaded before the pause menu opens.
	 */
	public final 		void	pauseGame() 
	{
		
		active = false;
		drawLoading(canvas.getBackGraphics());
		Resources.getInstance().releaseImages();
		System.gc();
		
		Resources.getInstance().loadLogoImages();
		goToMenu();
		
	}
	/**
	 * Runs on the game thread and holds it until SELECT, redrawing on each pass.
	 */
	private final void	showResults( int	points) {
		newRecord = false;
		active = false;
		
		// Clears a key still held from play so it cannot end this screen at once.
		canvas.clearKey();
		
		Graphics	g	= canvas.getBackGraphics();
		
		Resources.getInstance().stopMusic();
		
		messages[0] = "";
        messages[1] = " ";
        messages[3] = "";
        messages[5] = "ИГРА ЗАВЕРШЕНА.";
		
		// A new record blanks the game-over line and turns on the record image; otherwise the old
		// record is listed.
		if( menu.getScore() < points ) {
			messages[5] = "";
			menu.setScore(points);
			newRecord = true;
		}
		else messages[3] = "РЕКОРД: " + menu.getScore() + " М.";
		
		messages[2] = "";
		messages[4] = "";
		messages[6] = "";
		messages[7] = "";
		messages[8] = "ПРОЙДЕНО: ";
		messages[9] = points + " М.";

		long	lastShakeTime	= System.currentTimeMillis() - 180;
		
		while( canvas.lastKey != GameCanvas.KEY_SELECT ) {
			
			drawResults( g );
			flushScreen();
			
			if( System.currentTimeMillis() - lastShakeTime > 180 ) {
				shakeOffset = -shakeOffset;
				lastShakeTime = System.currentTimeMillis(); 
			}
			
			Thread.yield();
			// If the background images have been released, the loop ends without returning to the
			// title.
			if( Resources.backgroundImages == null ) return; 
		} 
		
                
		drawLoading(canvas.getBackGraphics());
				Resources.getInstance().releaseImages();
		System.gc();
		Resources.getInstance().loadLogoImages();
		
		
		menu.returnToTitle(points);
	}
	
	public static final 	void	drawResults( Graphics g ) {
		
		drawHeader(g);
			drawFooter( g );

        if (ballX <  canvas.getWidth() / 2) {                          
			                g.drawImage( Resources.looseImages[0], 0, 206,
				Graphics.BOTTOM | Graphics.LEFT );
		} else {
			 g.drawImage( Resources.looseImages[1], canvas.getWidth(), 206,
				Graphics.BOTTOM | Graphics.RIGHT );
		}
		if( newRecord )
			g.drawImage( Resources.recordImages[0], canvas.getWidth() / 2 + shakeOffset,
							canvas.getHeight() / 2 + shakeOffset, Graphics.VCENTER | Graphics.HCENTER );
		
		
		drawMessages( g, messages );
	}	
	
	private void		goToMenu() {
             menu.showPauseMenu();
	}
        
	public static final	void	drawLoading( Graphics bkg )
	{
                
		canvas.clearBackground(bkg);
                
		bkg.setColor(0x008080);        
		TextRenderer.drawText( bkg, "ЗАГРУЗКА...", canvas.getWidth() / 2, canvas.getHeight() / 2,
						Graphics.VCENTER | Graphics.HCENTER );	    
		flushScreen();
                
	}
	
        /**
         * Serves both the first start and resuming, and clearing the menu stops key forwarding to
         * it. On the first call active is still true from the constructor, so run draws the
         * opening frame; on a resume the frame is redrawn here.
         */
        public final 	void		resumeGame() {
		
    
    	drawLoading(canvas.getBackGraphics());
    	canvas.setMenu(null);

    	flushScreen();

    	Resources.getInstance().loadAllImages();

        
    	if( !isAlive() ) start();
        if( !active ) {
                                
    		drawScene();
    		drawFrame();
                
    		drawHeader( canvas.getBackGraphics() );
    		flushScreen();
                
    	}
            
		active = true;
		
			// Drops the SELECT press that chose the menu item, so the game does not see it.
			canvas.clearKey();

        	flushScreen();
        	
	}
}
