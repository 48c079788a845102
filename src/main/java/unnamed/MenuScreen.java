/*
 * Runs the splash, the menu lists and the info pages, all drawn into the canvas back buffer. The
 * constructor registers with the canvas, loads the logos and the saved sound setting, and starts a
 * thread that shows the splash for 2.5 seconds before the title list; keys are ignored until then.
 * GameCanvas forwards each key to handleKey, which routes it by state and mode and then redraws.
 * Starting or resuming hands control to a GameLoop, which comes back through showPauseMenu or
 * returnToTitle. The paused flag decides which of those menus the back actions reopen.
 */
package unnamed;

import game.RJMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Drives the splash, menus and info screens. state: 0 shows one list item, 1 an info page, 3 the
 * splash logo. mode picks the key handler: 0 title, 1 pause menu, 2 about, 3 settings, 6 score.
 */
public final class MenuScreen implements Runnable {
	
	/**
	 * Set by startGame; the pause menu's resume item calls it.
	 */
	private	GameLoop		game	= null;
        private boolean paused = false;
	/**
	 * Static; loaded from the saved settings at construction and toggled in the settings list.
	 */
	private static boolean		soundOn	= true;
	private int		state	= 3;
	
	
	private String[]	lines;
	private String[]	hints	= null;
	
	private int		lineIndex	= 0;
	
	private int		mode;
	
	private RJMidlet		midlet	= null;
	private GameCanvas		canvas	= null;
	
	private Thread thread = null;
	/**
	 * Holds the best score and the music flag; failures to create, save or restore it are
	 * swallowed.
	 */
	private ScoreStore		saveData;
	
	
    private int		aboutPage;
    
    
    
    public MenuScreen( RJMidlet m, GameCanvas c ) 
    {
    	canvas = c;
    	canvas.setMenu(this);
    	
    	
    	// Загружаем логотипы
    	Resources.getInstance().loadLogoImages();

    	// Загружаем настройки
    	try {
    		saveData = new ScoreStore();
    		soundOn = saveData.musicOn;
    	}catch (Exception e) {
                
    	}
    	
    	// Включаем музыку если есть в настройках
    	if( soundOn ) Resources.getInstance().playMusic();
    	
    	
    	// Показываем заставку, после нее главное меню
    	thread = new Thread(this);
    	thread.start();
    	
    	midlet = m;
    }
   
	public final void showAbout() {
		 String[] lines = null;
		 switch( aboutPage ) {
		      case 0: {
		    	  lines = Resources.infoPageTitle;
		    	  hints = Resources.aboutTexts;
		    	  break;
		      }
		 }
		 
		 // setLines resets state to 0 and draws a list, so state 1 has to be set after it and the
		 // page drawn again.
		 setLines(lines, 2);
		 state = 1;
		 render();
	}
	
	private void	showSettings() {		
		String[] lines = Resources.settingsMenuItems;
		// Rewrites the first item of the shared settings array in place to show the current sound
		// state.
		if (soundOn) lines[0] = "ЗВУК ВКЛЮЧЕН";
		else lines[0] = "ЗВУК ВЫКЛЮЧЕН";
			
		
		setLines(lines, 3);
		}
	
	public final int		getScreenHeight() { return 208; }
	public final int		getScreenWidth() { return 176; }

	
    private void	showScore() {
    	
    	String[] lines = Resources.infoPageTitle;
    	
  		hints = new String[3];
  		
  		hints[0] = "ЛУЧШИЙ РЕЗУЛЬТАТ";
  		hints[1] = " ";
  		
  		try {
  		// If the score store is unavailable this line stays null, and drawText skips null text.
  		hints[2] = "ПРОЙДЕНО: " + saveData.bestScore + " М.";
  		} catch (Exception e) {
  		}
  		
  		
    	
    	// mode 6 sends any key to handleScoreKey, which leaves the page.
    	setLines(lines, 6);
    	state = 1;
    	render();
    }
		
    public final void showTitle() {
        setLines(Resources.mainMenuItems, 0);
    }
    
    /**
     * Called by GameLoop after the results screen. It re-registers with the canvas, because
     * resumeGame cleared the menu there.
     */
    public final 	void returnToTitle( int score ) {
        canvas.setMenu(this);
        paused = false;
        
            if (soundOn) {
            	Resources.getInstance().playMusic();
            }
        
		showTitle();
		render();
		
        
        // Clears the SELECT that closed the results so it does not act on the title list.
        canvas.clearKey();
    }
    
    public final int		getScore() { return saveData.bestScore; }
    /**
     * The new best score stays in memory even if saving fails.
     */
    public final void		setScore( int newScore ) { 
    	try {
            saveData.bestScore = newScore;
            saveData.save();
        	
        }catch (Exception e) {}
    	

       }
    
    public final void showPauseMenu() 
    {
       
        
    	canvas.setMenu(this);
    	// paused is set while a run is paused. The back actions in sub-screens then return here
    	// instead of to the title.
    	paused = true;
        setLines(Resources.pauseMenuItems, 1);
    }
    
  

    /**
     * Every list opens at its first item.
     */
    private void setLines( String[] newLines, int	type ) 
    {
   	 state = 0;
   	 lines = newLines;
   	 
   	 lineIndex	= 0;
   	 mode = type;
   	 
   	 render();
    }
	
    
    
    /**
     * Draws for the current state, then only queues a repaint.
     */
    public final void render() {
        
	  Graphics bkg = canvas.getBackGraphics();
	  
	  switch( state ) {
		case 0: {
			drawMenu( bkg );
			break;
		}
		case 1: {
			drawInfo( bkg );
			break;
		}
		case 3: {
			
			bkg.drawImage( Resources.getInstance().getLogoImage(0),
							getScreenWidth() / 2, getScreenHeight() / 2, Graphics.VCENTER | Graphics.HCENTER );
							
			
			break;
		}
	  }
	
	  canvas.repaint();
    }
    
    
   
	
    /**
	 * Обработка нажатий клавиш на экранах меню
	 */
    public 	final void 	handleKey( int action ) 
    {
    	
		 // Keys are ignored while the splash thread runs.
		 if (running) return;
		 
		 
		 switch (state) {
			  case 0: {
				   routeListKey(action);
				   break;
			  }
			  case 1: {
				  routeInfoKey(action);
				  break;
			  }
		   }
		 
    	
		
      // A key that started or resumed a game has already cleared the menu on the canvas, so the
      // menu skips drawing over the game.
      try {
    	 if( canvas.getMenu() != null ) render();
      }
      catch( Exception ex ) {}
    }
    
  private void		drawMenu( Graphics bkg ) {
	  
	bkg.setColor( 0x008080 );
    bkg.fillRect( 0, 0, getScreenWidth(), getScreenHeight() ); 
    bkg.drawImage( Resources.getInstance().getLogoImage(1),
			getScreenWidth() / 2, getScreenHeight() / 2, Graphics.VCENTER | Graphics.HCENTER );					
    
    bkg.setColor( 0x008080 );
	// Clears a 15-pixel strip at the bottom, where the selected item is drawn in angle brackets.
	bkg.fillRect( 0, canvas.getHeight() - 15, canvas.getWidth(), 15 );	
    
    TextRenderer.drawText( bkg, "<" + lines[lineIndex] + ">", 
    getScreenWidth() / 2, getScreenHeight() - 10, Graphics.VCENTER | Graphics.HCENTER );
	  
  }
    
	private void	drawInfo( Graphics bkg ) {
		bkg.setColor( 0x008080 );
	    bkg.fillRect( 0, 0, getScreenWidth(), getScreenHeight() ); 
	    
	    
	    bkg.setColor( 0 );
		
		int lineHeight = TextRenderer.getLineHeight();
		
		GameLoop.drawMessages( bkg, hints );
			
		String	title		= lines[lineIndex];
		if( lines.length > 1 ) title = "<" + title + ">";
		TextRenderer.drawText( bkg, title, getScreenWidth() / 2, getScreenHeight() - lineHeight, Graphics.VCENTER | Graphics.HCENTER );
	}
    
    /**
     * Modes without a case here ignore the key.
     */
    private void	routeListKey( int action ) {

    	  switch( mode ) {
    	  case 0: handleTitleMenuKey(action); return;
    	  case 1: handlePauseMenuKey(action); return;
    	  case 3:handleSettingsKey(action); return;

    	  }
    	    
    	    		
    	}
	  
    private void	routeInfoKey( int action ) {
		  switch( mode ) {
		  case 2: handleAboutKey(action); return;
		  case 6: handleScoreKey(action); return;
		  }
	  
  }
    
    /**
     * Returns true when the key moved the selection. It wraps both ways: with 5 items, RIGHT at 4
     * goes to 0 and LEFT at 0 goes to 4.
     */
    private boolean 	moveSelection( int action ) {
		
		switch( action ) {
		case GameCanvas.KEY_RIGHT: {
				lineIndex = (lineIndex + 1) % lines.length;
				return true;
		}
		case GameCanvas.KEY_LEFT: {
				if( lineIndex == 0 ) lineIndex = lines.length - 1;
				else lineIndex--;
				return true;
		}
	  }
	
		return false;
	 }
    
    // Обработка кнопок настроек
    private void	handleSettingsKey( int action ) {
		
    	if( moveSelection( action ) ) return;
    	 switch( action ) {
    	 case GameCanvas.KEY_SELECT: {
    		 switch( lineIndex ) {
    		 case 0: 								 // ЗВУК
    			 soundOn = !soundOn;
    			 
    			 try {

    				 saveData.musicOn = soundOn;
    				 saveData.save();
    			     
    			 }catch (Exception e) {
    			 }
    			 
    				 // Redrawing the list puts the selection back on the first item.
    				 showSettings();

					if (soundOn) Resources.getInstance().playMusic();
					else Resources.getInstance().stopMusic();
				
					break;
					
    		 case 1:
    			 
    			 try {
    				 saveData.restore();
    			 } catch (Exception e) {}
    			 break;
    			 
    		 // Back returns to the pause menu during a paused run, and to the title otherwise.
    		 case 2:
    			 if  (!paused) showTitle();
    			 else showPauseMenu();
    		 }
			break;
		}
		}
	}
    // Обработка кнопок главного меню
	private void	handlePauseMenuKey( int action ) {
		if( moveSelection( action ) ) return;
		
		switch( action ) {
		case GameCanvas.KEY_SELECT: {

			switch( lineIndex ) {
			case 0: {															 // ВЕРНУТЬСЯ В ИГРУ
							// The loading screen is drawn before the logos are freed and the game
							// images are loaded.
							GameLoop.drawLoading(canvas.getBackGraphics());
							canvas.repaint();
							Resources.getInstance().releaseLogoImages();
					game.resumeGame();
					break;
				}
			case 1: {														 // НАЧАТЬ ИГРУ
				startGame();
				break;
			}
			case 2: {														 // ОБ ИГРЕ
				aboutPage = 0;
				showAbout();
				break;
			}
			case 3: {												  		 // РЕЗУЛЬТАТЫ
				showScore();
				break;
			}
			case 4: {
				showSettings();
				break;
			}
			case 5: {
				// выход из игры
				try {
            		// The score store is closed before the MIDlet is destroyed; failures in either
            		// step are ignored.
            		saveData.close();
            	}catch (Exception e) {
            	}
            	
            	try {
            		midlet.destroyApp( true );
            		midlet.notifyDestroyed();
            	} catch( Exception ex ) {}
				
            	
				break;
			}
			}
			break;
		}
		}
	}
	
	private void	handleScoreKey( int action ) {
		
		if (!paused) showTitle();
		else showPauseMenu();
		
	}
	
	private void	handleAboutKey( int action ) {
		
    	if( mode == 2 && aboutPage < 0 ) {
    		aboutPage++;
    		showAbout();
    		return;
    	}
		if (!paused) showTitle();
		else showPauseMenu();
		
	}
	
	private void	handleTitleMenuKey( int action ) {
		
    	if( moveSelection( action ) ) return;
   	 switch( action ) {
   	 case GameCanvas.KEY_SELECT: {
   		 switch( lineIndex ) {
			case 0: {														 // НАЧАТЬ ИГРУ
				startGame();
				break;
			}
			case 1: {														 // ОБ ИГРЕ
				aboutPage = 0;
				showAbout();
				break;
			}
			case 2: {												  		 // РЕЗУЛЬТАТЫ
				showScore();
				break;
			}
			case 3: {														 // ЗВУК
				showSettings();
				break;
			}
			case 4: {
				// выход из игры
            	midlet.destroyApp( true );
        		midlet.notifyDestroyed();
				break;
			}
			}
		break;
	}
	}
	}
	/**
	 * Each start builds a new GameLoop and registers it with the MIDlet so pauseApp reaches it.
	 * The logos are freed and memory collected before resumeGame loads the game images and starts
	 * the thread.
	 */
	private void		startGame() {
		game = new GameLoop( midlet, this, canvas );	
			midlet.setGame(game);
			
		

		paused = false;
		Resources.getInstance().releaseLogoImages();
		System.gc();
                
		game.resumeGame();
		
		
	}

	/**
	 * running is true from construction until the splash time has passed.
	 */
	private long startTime = System.currentTimeMillis();
	private	boolean running = true;
	
	public final	void	run() 
	{
		
		render();
		startTime = System.currentTimeMillis();
		while (running) {
			// Busy-waits without sleeping; after 2500 ms it clears running and then shows the
			// title.
			if (System.currentTimeMillis() - startTime > 2500) {
				 running = false;
				 showTitle();
			}
	   }
	}
	
	
}
