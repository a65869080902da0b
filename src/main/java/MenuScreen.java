/*
 * Runs the game's title and main menu as one screen driven by two static counters: phase steps
 * through a logo splash, a fade-in, a background scroll and finally the interactive menu, while
 * screenState chooses between that menu, the help, music and about sub-screens, and the fade-outs
 * to exit or to the game. update() advances timers and animation, paint() draws the current state
 * and also makes some phase changes itself, and onKey() acts only once the menu has appeared. The
 * three methods share the fade, cursor and reveal fields, so a state change made in one shows up
 * in the others on the next frame. Starting a game builds a GameScreen, hands it to
 * Launcher.currentScreen and releases this screen's images and player.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MenuScreen extends BaseScreen {

    private Player musicPlayer;
    private Image background;
    private Image wordImage;
    private Image logoImage;
    /**
     * Starting values only; when phase 11 ends, paint() centres the menu bar horizontally and puts
     * it at the bottom of the screen.
     */
    private int menuX=67;
    private int menuY=246;
    private Image titleImage;
    private Image menuBackground;
    private Image menuImage;
    /**
     * 29 pixels right of menuX is the cursor's rest column; a slide starts 80 pixels to one side
     * of it and update() moves it back 10 pixels per tick.
     */
    private int cursorX = menuX + 15 + 14;
    private int cursorY = menuY + 20;
    private int selectedItem = 0;
    /**
     * Phase values: 100 and 99 show the two logos, 11 fades in and loads the menu art, 0 scrolls
     * the background, and 2 is the interactive menu.
     */
    private static int phase;
    private boolean settingsOpen=false;
    private boolean slidingForward=false;
    private boolean slidingBack=false;
    /**
     * Title opacity level from 0 to 10, passed to tintImage.
     */
    private int revealCount=0;
    /**
     * Counts ticks in phase 2; keys are ignored and the menu bar is hidden until it reaches 55.
     */
    private int tickCount=0;
    private HelpScreen helpScreen;
    private TacticScreen musicScreen;
    private AboutScreen aboutScreen;
    private int[] pingPong={0,1,2,2,1,0};
    private int pingPongIndex;
    /**
     * Its parity says whether confirming item 3 opens the settings panel (odd) or closes it
     * (even).
     */
    private int settingsToggles;
    /**
     * 0 or 1; it picks the sound sprite's column and the offset it is drawn at.
     */
    private int soundState;
    /**
     * Screen values: 7 is the menu, 8 help, 9 music, 10 about, 12 fade to exit and 13 fade into
     * the game. Being public and static, it can be changed from outside this class.
     */
    public static int screenState;
    /**
     * Fade level: phase 11 counts it down from 250 to 0, and the other states count it up from 0
     * until it reaches 250.
     */
    private int fadeOffset=250;
   
    private int scrollY = 0;  
   
    private int bandY2=screenHeight-30;
    private int bandY3=screenHeight-15;
    private int frameCounter;
    private int bandY1=screenHeight-20;

    /**
     * Every menu starts in state 7; the logo art and sound are set up only when startPhase is 100.
     */
    public MenuScreen (int startPhase) {
    	System.out.println("ffffffffff");
        screenState = 7;
        background=loadImage("bk");
        phase=startPhase;
        if(phase==100)
        {
        	soundState = 1;
            setSound(true);
            loadAssets();
            logoImage=loadImage("logo0");
            
        }
        System.out.println("GameStart lev = "+GameScreen.stage);
       
        // Stage 0, stage 1 or any stage from 6 up resets to a new game with item 0 selected;
        // stages 2 to 5 preselect item 1 so the saved stage can be continued.
        if(GameScreen.stage == 0 || GameScreen.stage >= 6 || GameScreen.stage ==1){
        	GameScreen.stage = 0;
    		selectedItem =0;
    	}else {
    		selectedItem =1;
    	}
       
    
    }

    // Returns a copy of the image with every pixel's alpha limited to level/10 of full opacity.
    private static Image tintImage(Image source, int alpha) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getRGB(pixels, 0, width, 0, 0, width, height);
		// Turns the 0 to 10 level into an alpha mask: level 5 gives 1275/10 = 127, shifted to
		// 0x7F000000, then ORed with 0xFFFFFF so the colour bits pass through; level 10 gives
		// 0xFFFFFFFF and leaves the image unchanged.
		alpha *= 255;
		alpha /= 10;
		alpha <<= 24;
		alpha |= 0xFFFFFF;

		// The mask is applied with a bitwise AND, so an opaque pixel gets exactly the mask's
		// alpha, while a partly transparent pixel gets the bitwise AND of both alphas, not the
		// smaller of the two.
		for(int i = 0; i < pixels.length; ++i) {
			pixels[i] &= alpha;
		}

		return Image.createRGBImage(pixels, width, height, true);
	}

    public final void onKey(int key){
        key = toGameKey(key);
        switch(phase){
            case 2:
                // Keys count only in phase 2, and only after the title has had 55 ticks to appear.
                if(this.tickCount < 55) {
					return;
				}
				
				
				switch(screenState) {
				case 7:
					switch(key) {
					// Closes the settings panel and clears the parity counter, so the next confirm
					// on item 3 opens the panel again.
					case -7:
						this.settingsOpen = false;
						this.settingsToggles = 0;
						break;
					case -6:
					case -5:
						// Items 0 to 6 in menu order; every choice except item 3 sets fadeOffset
						// to 0 so the next state can fade up from black.
						switch(this.selectedItem) {
						case 0:
							System.out.println("新游戏=========");
							GameScreen.stage = 0;
							this.fadeOffset = 0;
							screenState = 13;
							System.out.println("=====================================");
							break;
						case 1:
							this.fadeOffset = 0;
							screenState = 13;
							System.out.println("继续游戏=========");
							
							System.out.println("=====================================");
							break;
						case 2:
							this.helpScreen = new HelpScreen(this.selectedItem);
							this.fadeOffset = 0;
							screenState = 8;
							System.out.println("游戏帮助==========");
							break;
						case 3:
							System.out.println("游戏设置========");
							// Both branches pass the current soundState to setSound, so the choice
							// is applied whether this confirm opens or closes the panel.
							++this.settingsToggles;
							if(this.settingsToggles % 2 == 0) {
								this.settingsOpen = false;
								
								if(this.soundState == 0) {
									setSound(false);
									System.out.println("Sound = "+ soundStatus());
								} else if(this.soundState == 1) {
									setSound( true);
									System.out.println("Sound = "+ soundStatus());
								}
							} else {
								this.settingsOpen = true;
								if(this.soundState == 0) {
									setSound(false);
									System.out.println("Sound = "+ soundStatus());
								} else if(this.soundState == 1) {
									setSound(true);
									System.out.println("Sound = "+ soundStatus());
								}
							}
							break;
						case 4:
							System.out.println("乐谱图鉴========");
							// The music screen is built once and reused, with pressCount reset on
							// each later visit; the help screen is rebuilt on every visit.
							if(this.musicScreen == null) {
								this.musicScreen = new TacticScreen(this.selectedItem, -1);
							} else {
								this.musicScreen.pressCount = 0;
							}

							this.fadeOffset = 0;
							screenState = 9;
							break;
						case 5:
							System.out.println("about.....");
							if(this.aboutScreen == null) {
								this.aboutScreen = new AboutScreen();
							}

							this.fadeOffset = 0;
							screenState = 10;
							break;
						case 6:
							System.out.println("退出游戏========");
							this.fadeOffset = 0;
							screenState = 12;
						}
						break;
					// With the panel closed, key -4 moves to the next item, wrapping from 6 to 0,
					// and starts a slide from the right; key -3 below does the opposite. With the
					// panel open, both keys switch soundState between 0 and 1.
					case -4:
						if(!this.settingsOpen) {
							this.slidingForward = true;
							this.slidingBack = false;
							this.cursorX = this.menuX + 15 + 14 + 80;
							++this.selectedItem;
							if(this.selectedItem > 6) {
								this.selectedItem = 0;
							}
						}
						
						if(this.settingsOpen) {
							this.soundState = (this.soundState + 1) % 2;
						}
						break;
					case -3:
						if(!this.settingsOpen) {
							this.slidingBack = true;
							this.slidingForward = false;
							this.cursorX = this.menuX + 15 + 14 - 80;
							--this.selectedItem;
							if(this.selectedItem < 0) {
								this.selectedItem = 6;
							}
						}
						
						if(this.settingsOpen) {
							this.soundState = (this.soundState + 1) % 2;
						}
					}
					break;
				case 8:
					this.helpScreen.handleKey(key);
					break;
				case 9:
					this.musicScreen.handleKey(key);
					break;
				case 10:
					this.aboutScreen.handleKey(key);
					break;
				}
				// Holds the counter at the threshold so keys stay enabled.
				this.tickCount = 55;
                break;
        }
    }
    
    /**
     * One counter is shared by both logo phases and the ping-pong step, so each use restarts from
     * where the last one reset it.
     */
    private boolean frameElapsed(int ticks) {
		++this.frameCounter;
		if(this.frameCounter >= ticks) {
			this.frameCounter = 0;
			return true;
		} else {
			return false;
		}
	}
   
    
    public final void paint(Graphics graphics){
        graphics.setColor(0X000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // During the logo phases screenState is 7 but phase matches no case below, so only the
        // logo is drawn.
        if(phase == 100 || phase == 99){
        	 graphics.setColor(0XFFFFFF);
             graphics.fillRect(0 , 0 , screenWidth, screenHeight);
        	graphics.drawImage(logoImage, (screenWidth -logoImage.getWidth())/2, (screenHeight -logoImage.getHeight())/2, 0);
        }

        switch(screenState){
            case 7:
            	   switch(phase) {
            	      case 0:
						
						this.drawBackground(graphics, this.background);
						
						break;
					case 2:
						{
							int frame =  this.selectedItem;
							int y;
							
							this.drawBackground(graphics, this.background);
							graphics.drawImage(this.titleImage, (screenWidth - this.titleImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
							Image image;
							// Clamping here keeps tickCount at 55 while update() keeps adding to
							// it.
							if(this.tickCount >= 55) {
								this.tickCount = 55;
								image = this.menuBackground;
								int x = (screenWidth - image.getWidth()) / 2;
								y = screenHeight - image.getHeight();
								graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
								image = this.menuImage;
								x = this.cursorX;
								y = this.cursorY;
								if(!this.settingsOpen) {
									if(this.slidingForward) {
										// While a slide runs, the item the cursor came from is
										// drawn 70 pixels away: after moving forward from 6 to 0,
										// item (0+6)%7 = 6 appears on the left.
										drawFrame(image, 0, x - 70, y, image.getWidth(), image.getHeight() / 9, (frame + 6) % 7, graphics);
									} else if(this.slidingBack) {
										drawFrame(image, 0, x + 70, y, image.getWidth(), image.getHeight() / 9, (frame + 1) % 7, graphics);
									}
									
									drawFrame(image, 0, x, y, image.getWidth(), image.getHeight() / 9, frame, graphics);
								}

								image = this.menuImage;
								x = this.cursorX;
								y = this.cursorY;
								if(this.settingsOpen) {
									// With the panel open, frame 7 shows the panel and frame 8 the
									// sound sprite, 29 pixels in for off and 44 for on.
									drawFrame(image, 0, x, y, image.getWidth(), image.getHeight() / 9, 7, graphics);
									if(this.soundState == 0) {
										x += 29;
									} else {
										x += 44;
									}

									drawFrame(image, this.soundState, x, y, image.getWidth() / 4, image.getHeight() / 9, 8, graphics);
								}
							}
						}
						break;
						
					case 11: 
						// Falls by 5 per paint, so 250 reaches exactly 0 after 50 paints; a
						// starting value that is not a multiple of 5 would never hit the equality
						// check below.
						this.fadeOffset -= 5;
						 
						this.drawBackground(graphics, this.background);
						this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
						 
						if(this.fadeOffset == 0) {
							 
							phase = 0;
							
							this.wordImage = loadImage("word");
							this.menuBackground =  loadImage("menuBk");
							this.menuImage = loadImage("menu");
							this.menuX = (screenWidth - this.menuBackground.getWidth()) / 2;
							this.menuY = screenHeight - this.menuBackground.getHeight();
							this.cursorX = this.menuX + 15 + 14;
							this.cursorY = this.menuY + 10;
							// revealCount is still 0 here, so the first title image is fully
							// transparent and update() builds it up.
							this.titleImage = tintImage(this.wordImage, this.revealCount);
						 
						}
					
                }		
                break;
            case 8:
            	 // Rising 20 per paint, the fade reaches 250 after 13 paints (260), and only then
            	 // is the help screen drawn on top.
            	 fadeOffset += 20;		 
				 this.drawBackground(graphics, this.background);
				 this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
				 
				 if(this.fadeOffset >= 250) {
					 
					 this.helpScreen.paint(graphics);
				 
				 }
				
				break;
            case 9:
            	    
            	 fadeOffset += 20;
				 this.drawBackground(graphics, this.background);
				 this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
				

				 if(this.fadeOffset >= 250) {
					 this.musicScreen.paint(graphics);
				 }

				break;
            case 10:
            	  fadeOffset += 20;
				  this.drawBackground(graphics, this.background);
				  this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
				 
				  if(this.fadeOffset >= 250) {
					  this.aboutScreen.paint(graphics);
				  }

				break;
            case 12:
			  	// The exit fade takes 25 paints at 10 per paint before the midlet is closed.
			  	fadeOffset += 10;
				  
				this.drawBackground(graphics, this.background);
				this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
				  
				if(this.fadeOffset >= 250) {
					  
					MMORPGMidlet.exit();
				
				}

			  break;
            case 13:
                // The fastest fade: 9 paints at 30 each give 270, then the game screen takes over.
                fadeOffset=fadeOffset+30;
                this.drawBackground(graphics, this.background);
                this.drawFade(this.fadeOffset, screenWidth, screenHeight, graphics);
			  
				if(this.fadeOffset >= 250) {
					 
					graphics.setColor(0X000000);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					  
					Launcher.currentScreen = new GameScreen();
					  
					 
					this.background = null;
					this.wordImage = null;
					this.menuBackground = null;
					this.menuImage = null;
					this.titleImage = null;
					// Only stop() is inside the try, so an exception from close() is not caught
					// here.
					if(this.musicPlayer != null) {
						try {
							this.musicPlayer.stop();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						this.musicPlayer.close();
					}
					if(this.helpScreen != null) {
						this.helpScreen.releaseImage();
					}

					if(this.musicScreen != null) {
						this.musicScreen.releaseImage();
					}
				  
				}
                break;
        
                    
        }  				
    }
    /**
     * Draws the background at the current scroll offset, which phase 0 moves upward.
     */
    private void drawBackground(Graphics g, Image img) {
		g.drawImage(img, 0, this.scrollY, 0);
	}
    public final void update() {
      
        if(phase==100){
            // Each logo stays up for 25 update ticks; phase 11 then hands the fade-in to paint().
            if(this.frameElapsed(25)) {
               
                    logoImage = loadImage("logo2");
                    phase = 99;
                   
                    return;
                  
               
                
            }
        }else if(phase==99){
        	  if(this.frameElapsed(25)) {
                  
                  phase = 11;
                  logoImage = null;
                 
                  return;
                
             
              
          }
        }
        else{
        	
        	if(this.frameElapsed(8)) {
                ++this.pingPongIndex;
                // The index wraps once it reaches length - 1, so it cycles from 0 to 4, one step
                // every 8 frames.
                if(this.pingPongIndex >= this.pingPong.length-1) {
                    this.pingPongIndex = 0;
                }

            }
                  switch(screenState){
                      case 7:
                    	  switch(phase) {
                         	 case 0:
                            	this.scrollY -= 3;
     							 
     							// Scrolls 3 pixels per tick until the bottom of the background
     							// meets the bottom of the screen; then it snaps to that offset,
     							// starts the menu music once and enters phase 2.
     							if(this.scrollY > screenHeight - background.getHeight()) {
     								 
     								this.bandY1 -= 3;
     								this.bandY2 -= 3;
     								this.bandY3 -= 3;
     							} else {
     								 
     								this.scrollY = screenHeight - background.getHeight();
     								try {
     									if(this.musicPlayer != null) {
     										this.musicPlayer.stop();
     										this.musicPlayer.close();
     									}

     									this.musicPlayer = Manager.createPlayer(ResourceLoader.openResource(getClass(), "/SFX/4.mid"), "audio/midi");
     									this.musicPlayer.setLoopCount(1);
     									this.musicPlayer.prefetch();
     									this.musicPlayer.start();
     								} catch (Exception ex) {
     									ex.printStackTrace();
     								}
     								phase = 2;
     							}
     							
     					         break;
     					 case 2:
                             ++this.tickCount;
                             // revealCount rises every second tick, so the title reaches full
                             // opacity at tickCount 20, well before the 55-tick key gate opens.
                             if(this.tickCount % 2 == 0) {
                                 ++this.revealCount;
                             }

                             // Once the cap is passed the last image is kept, so tintImage stops
                             // running each tick.
                             if(this.revealCount > 10) {
                                 this.revealCount = 10;
                             } else {
                                 this.titleImage = tintImage(this.wordImage, this.revealCount);
                             }

                             // Each slide covers its 80 pixels in 8 ticks of 10 and stops exactly
                             // at the rest column.
                             if(!this.slidingForward) {
                                 if(this.slidingBack) {
                                     this.cursorX += 10;
                                     if(this.cursorX >= this.menuX + 15 + 14) {
                                         this.slidingBack = false;
                                         this.cursorX = this.menuX + 15 + 14;
                                     }
                                 }
                             } else {
                                 this.cursorX -= 10;
                                 if(this.cursorX <= this.menuX + 15 + 14) {
                                     this.slidingForward = false;
                                     this.cursorX = this.menuX + 15 + 14;
                                 }
                             }
                             break;
                    	  }
                    	 
                          break;
                      // In sub-screen states, updates go to the matching child screen, which must
                      // already exist; onKey creates it before it switches to that state.
                      case 8:
                    	  this.helpScreen.update();
                          break;
                      case 9:
                      		this.musicScreen.update();
                          break;
                      case 10:
                      	    this.aboutScreen.update();
                            return;}
                          

        }
    }
}
