package engine;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferStrategy;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import mapsystem.Map;

import menusystem.Menu;

/**
 * The GameCanvas is the base for any game.
 * A class will be easy to write, by implemeted this clas.
 * The GameCanvas all stuff like a Thread, Menu or map. For that 
 * it can handel with keyboard and mouse.
 * 
 */
public abstract class GameCanvas extends Canvas implements Runnable, KeyListener, MouseListener {
	private static int MIN_SLEEPTIME=1;
	private JFrame frame;

	private String windowName="noname";
	private int width=0;
	private int height=0;
	
	private VolatileImage backBuffer;
	private InputManager input=null;
	private Menu menu=null ;
	private Map map=null;

	private int mapX=0;
	private int mapY=0;
	private Font systemFont=new Font("Courier New", Font.PLAIN, 12);

   	private boolean draw_fps=false;

	private int game_runFps=60;
	private volatile boolean game_running = true;

	private int SleepTime=10;
	private boolean autoSleepTime=true;

	private String sysMsg="";
	private long sysMsgTimer=0;

	private boolean linuxBug=false;

	private ArrayList<DisplayLayer> panelLayer=new ArrayList<DisplayLayer>();

	private String[] stdTexts;

	private int stdTextBasis=0;

	private boolean pauseWithoutFocus=false;

	//variables for the doublebuffering
	private BufferStrategy strategy;
	private GraphicsEnvironment ge;
	private GraphicsConfiguration gc;
	
	/**
	 * if enabled then the engine tries to keep the game at the game fps by downscaling the map
	 */
	private boolean autoSpeedControl=false;
	private long FailTimer=0;

	/**
	 * the max alloed downscale of the map
	 */
	private int maxDownscale=2;



	/**
	 *will be called after openWindow and the startup of
	 * the thread.
	 * put here all method for init you
	 * own code.(e.g. init an map or menu)
	 */
	public abstract void doInits();


	/**
	 * the games logic have to be here. befor drees have to
	 * be done and before an input check.
	 */
	public abstract void doGameLogic();

	 /**
	  * draws on top of everything else after the screen
	  * has been rendered.
	  */

	public abstract void drawOnTop(Graphics g);

	/**
	 * Creates an window.<br>
	 * Width and height have not inkluding the decorations, so the
	 * border (like windows shadow or others like that)<br>
	 * Keyboard and mouseListener will be added from here.<br>
	 * ATENTION: At a full screen bild, the Window colud not
	 * be drag movable.
	 *
	 * @param width the fects width
	 * @param height the frames height
	 * @param windowName the windows name
	 */
	public GameCanvas(int width, int height, String windowName) {
		// The constructor opens the window and then starts the loop thread, so doInits may run
		// before the subclass constructor body has finished.
		mainEngine.checkJavaVersion();
		this.windowName = windowName;
		this.width = width;
		this.height = height;
		this.setPreferredSize(new Dimension(width, height));
		this.addKeyListener(this);
		this.addMouseListener(this);
		// The window and its buffer strategy must exist before the loop thread starts, since every
		// frame ends in updateScreen.
		this.openWindow();

		doPrivateInits();
	}

	/**Main loop
	 *
	 */
	public void run(){
		
		doInits();
		while(game_running){
			// This is true only when pausing is enabled and the canvas lacks focus; then only the
			// pause screen is drawn and no game logic runs.
			if(pauseWithoutFocus && !isFocusOwner()) {
				//game is not the focus owner
				checkBackBuffer();
				Graphics pauseGraphics=backBuffer.getGraphics();
				renderPauseScreen(pauseGraphics);
				pauseGraphics.dispose();
				updateScreen();
				try{ Thread.sleep(20); }catch(InterruptedException ex){}
				// Spins until the rate since the last frame drops to game_runFps. Example: at 60
				// fps it exits once about 16.7 ms have passed.
				while((1000000000L / (System.nanoTime() - last)) > game_runFps ){
				}
				last = System.nanoTime();
				continue;
			}
			//game is the focus owner
			doGameLogic();
			checkBackBuffer();
			Graphics frameGraphics=backBuffer.getGraphics();
			renderScreen(frameGraphics);
			frameGraphics.dispose();
			updateScreen();
		long sleepWatcher=System.currentTimeMillis();// used to detect an oversleeping scheduler
		if (autoSleepTime) {
			// Sleeps the rest of the frame budget minus 5 ms of margin, leaving the busy wait
			// below to finish the frame. Example: at 60 fps with 6 ms used, 1000/60 = 16, 16 - 6 -
			// 5 = 5 ms, never below MIN_SLEEPTIME.
			SleepTime=Math.max((int)(1000/getGameFps() - (System.nanoTime()-last)/1000000) - 5, MIN_SLEEPTIME);
		}
         // SleepTime is 0 only after the check below switched auto sleep off; then the thread
         // yields instead of sleeping.
         if (SleepTime>0) try{ Thread.sleep( SleepTime ); }catch(InterruptedException ex){}
		 else for (int i=0;i<Thread.activeCount();i++) Thread.yield();

		 // If a 1 ms sleep took over 4 ms the scheduler is too coarse, so sleeping is switched off
		 // for good and frames are paced by yielding and busy waiting.
		 if (SleepTime==MIN_SLEEPTIME && (System.currentTimeMillis()-sleepWatcher)>4) {// slept far too long?
			 System.out.println("disable Sleeptime");
			 setAutoSleepTime(false);
			 SleepTime=0;
		 }

		// wait until we've spent enough time to match the required FPS
		while((1000000000L / (System.nanoTime() - last)) > game_runFps ){
        	}

		// register time last finished (not just started) this frame
		last = System.nanoTime();
		// If the measured fps stays below target for over 5 s, the map downscale rises by one, up
		// to maxDownscale; any frame at target restarts the 5 s window. fps is measured only in
		// drawFps, which runs only while fps drawing is on.
		if (autoSpeedControl) {
			if (fps<game_runFps) {
				if ((System.currentTimeMillis()-FailTimer)>5000 &&
						(Map.getDownScale()<maxDownscale)) {
					System.out.println(Map.getDownScale());
					System.out.println(maxDownscale);
					System.out.println("downscaling...");
					Map.setDownScale(Map.getDownScale()+1);
					FailTimer=System.currentTimeMillis();
				}
			} else FailTimer=System.currentTimeMillis();
		}
		}
	}

	/**
	 * stops the game from the game loop
	 */
	public void stopGame() {
		// The loop ends after finishing its current frame.
		this.game_running = false;
	}
	
	/**
	 * sets the wished mode of an fullscreen modus and
	 * make some initations for a new window
	 */
	public void openScreen(){
		// Replaces any existing frame. ge is set only in createBackBuffer, so the back buffer must
		// have been created before this is called.
		if (frame!=null) frame.dispose();
		frame=new JFrame(windowName);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(screenSize.width/2 - (this.getWidth())/2, // ca. weite / 2
                               screenSize.height/2 -  (this.getHeight() )/2); // ca. höhe  /2

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(this);
		frame.setIgnoreRepaint(true);
		frame.setUndecorated(true);

		frame.pack();
		frame.setVisible(true);
		this.requestFocus();

		GraphicsDevice gd=ge.getDefaultScreenDevice();
		gd.setFullScreenWindow(frame);
		// Switches the display to the canvas size at 32 bit and 60 Hz; the device has to offer
		// that mode.
		gd.setDisplayMode(new DisplayMode(getWidth(), getHeight(),32,60));


		// A buffer strategy needs a displayable canvas, so it is made only after the frame is
		// shown.
		this.createBufferStrategy(2);
		strategy=this.getBufferStrategy();
	}

	/**
	 * if you cal this, the window would be open or create.
	 * if its already open, it will be close ant created new.
	 */
    public void openWindow(){
		
		if (frame!=null) frame.dispose();
		frame=new JFrame(windowName);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setLocation(screenSize.width/2 - (this.getWidth())/2, // ca. weite / 2
                               screenSize.height/2 -  (this.getHeight() )/2); // ca. höhe  /2

		frame.setSize(this.getWidth(),this.getHeight());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.add(this);
		frame.setIgnoreRepaint(true);
		// The frame takes no focus, so key events reach the canvas, which holds the key listener.
		frame.setFocusable(false);

		frame.pack();
		frame.setVisible(true);
		this.requestFocus();


		this.createBufferStrategy(2);
		strategy=this.getBufferStrategy();
	}

    /**
     * renders the elements for the game.
     * @param g
     */
	public void renderScreen(Graphics g) {
		Graphics2D g2=(Graphics2D) g;

		// Layers draw in list order, so later layers paint over earlier ones; with no layers the
		// system screen is shown.
		if (this.countDisplayLayers()>0) {
			for(int i=0;i<countDisplayLayers();i++) {
				DisplayLayer tmpLayer=getDisplayLayer(i);
				if (tmpLayer.isViewable()) {
					if (tmpLayer.getTransparency()!=1f) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tmpLayer.getTransparency()));
					Object tmpObj;
					// The layer named StandartMap, in any case, draws the current map at the map
					// offset, even on frames where the check below is false.
					if (tmpLayer.getName().equalsIgnoreCase("StandartMap") && (this.getCurrentMap())!=null) {
							this.getCurrentMap().drawMap(g,
								this.getMapX(),
								this.getMapY(),
								getWidth(),
								getHeight());
					}
					// Menus and view objects are drawn only on frames where
					// Map.isDownScaleRender() is true.
					if (Map.isDownScaleRender()) {
					if (tmpLayer.getName().equalsIgnoreCase("StandartMenu") && this.getCurrentMenu()!=null) this.getCurrentMenu().draw(g, getWidth(),getHeight());
					tmpObj=tmpLayer.getViewObject();
					if (tmpObj!=null) {
						if (tmpObj instanceof EasyImage)
							((EasyImage) tmpObj).draw(g, tmpLayer.getPosX(), tmpLayer.getPosY());
						if (tmpObj instanceof Map)
							((Map) tmpObj).drawMap(g, 0, 0, getWidth(), getHeight());
						if (tmpObj instanceof Menu)
							((Menu) tmpObj).draw(g,getWidth(),getHeight());
					}
					}

					if (tmpLayer.getTransparency()!=1f) g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
				}
			}
		} else this.paintSystemScreen(g);
		this.drawOnTop(g);
		// A system message shows for 10 s after setSysMsg and is cleared here; it is drawn on the
		// back buffer directly, not on g.
		if (!sysMsg.isEmpty()) {
			Graphics msgGraphics=backBuffer.getGraphics();
			msgGraphics.setColor(Color.RED);
			msgGraphics.drawString(getSysMsg(),10, 20);
			if ((sysMsgTimer+10000)<System.currentTimeMillis()) sysMsg="";
			msgGraphics.dispose();
		}
		if (draw_fps && backBuffer!=null) {
			Graphics fpsGraphics=backBuffer.getGraphics();
			drawFps(fpsGraphics);
			fpsGraphics.dispose();
		}
		// Called once per rendered frame, after all drawing.
		Map.nextDownScaleFrame();
	}

	/**
	 * draws the system screen
	 * @param g
	 */

	public void paintSystemScreen(Graphics g) {
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(Color.RED);
		g.setFont(this.getSystemFont());
		g.drawString( mainEngine.getEngineName()+" "+Double.toString(mainEngine.getEngineVersion()),2,20);
	}

	public void keyPressed(KeyEvent e){
		if(input!=null) {
			// On Linux each key event also carries its time.
			if (!linuxBug) input.addEvent(InputManager.ActionType_Key,e.getKeyCode(),InputManager.EventType_pressed);
			else input.addEvent(InputManager.ActionType_Key,e.getKeyCode(),InputManager.EventType_pressed,System.currentTimeMillis());
		}
	}

	public void keyTyped(KeyEvent e){

	}

	public void keyReleased(KeyEvent e) {
		if(input!=null) if (!linuxBug) input.addEvent(InputManager.ActionType_Key,e.getKeyCode(),InputManager.EventType_released);
		else input.addEvent(InputManager.ActionType_Key,e.getKeyCode(),InputManager.EventType_released,System.currentTimeMillis());
	}

	public void createBackBuffer() {
		if (backBuffer!=null) {
		backBuffer.flush();
		backBuffer=null;}
		ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
		gc=ge.getDefaultScreenDevice().getDefaultConfiguration();
		// Also captures the graphics configuration that checkBackBuffer validates against.
		backBuffer=createVolatileImage(this.getWidth(), this.getHeight());
	}


	public void checkBackBuffer() {
		if (backBuffer==null){
			createBackBuffer();
		}
		// Only an incompatible image is recreated; restored contents are overwritten by the next
		// render.
		if (backBuffer.validate(gc)==VolatileImage.IMAGE_INCOMPATIBLE) {
			createBackBuffer();
		}
	}

	private long last=0;

	private void doPrivateInits() {
		last = System.nanoTime();
		lastForDisplay=last;
		// StandartMap is added before StandartMenu, so the menu draws over the map.
		this.addDisplayLayer(new DisplayLayer("StandartMap"));
		this.addDisplayLayer(new DisplayLayer("StandartMenu"));
		System.out.println("System: "+System.getProperty("os.name"));
		if (System.getProperty("os.name").equalsIgnoreCase("Linux")) linuxBug=true;
	    //start the game loop
	    Thread t = new Thread(this);
	    t.start();	
	}


	private long lastForDisplay=0;
	private long delta=0;
	private long lastfps=0;
	private long fps=0;
	private long fpssum=0;
	private int fpscount=0;
	private int fpsmeasure=10;

	/**
	 * draws the fps at top left
	 * 
	 * @param g the graphics context
	 */

	public void drawFps(Graphics g) {
		// Averages fpsmeasure single frame rates. Example: ten samples summing 590 give 59. The
		// sample on the averaging frame is not counted.
		delta = System.nanoTime() - lastForDisplay;
		lastfps = 1000000000L / delta;
        
		if (fpscount<fpsmeasure) {
			fpscount++;
			fpssum+=lastfps;
		} else {
			fpscount=0;
			fps=fpssum/fpsmeasure;
			fpssum=0;

		}
		g.setColor(Color.red);
		g.setFont(this.getSystemFont());
		g.drawString("FPS: "+Long.toString(fps), 2, 10);
		lastForDisplay = System.nanoTime();
	}


	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
		if(input!=null) this.input.addEvent(InputManager.ActionType_Mouse, e.getButton(),InputManager.EventType_pressed,e.getX(),e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		if(input!=null) this.input.addEvent(InputManager.ActionType_Mouse, e.getButton(),InputManager.EventType_released,e.getX(),e.getY());
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * @return the menu
	 */
	public Menu getCurrentMenu() {
		return menu;
	}

	/**
	 * @param menu the menu to set
	 */
	public void setCurrentMenu(Menu menu) {
		this.menu = menu;
	}

	/**
	 * @return the map
	 */

	public Map getCurrentMap() {
		return map;
	}

	/**
	 * @param map the map to set
	 */

	public void setCurrentMap(Map map) {
		this.map = map;
	}

	/**
	 * @return the mapX
	 */

	public int getMapX() {
		return mapX;
	}

	/**
	 * @param mapX the mapX to set
	 */
	public void setMapX(int mapX) {
		this.mapX = mapX;
	}

	/**
	 * @return the mapY
	 */

	public int getMapY() {
		return mapY;
	}

	/**
	 * @param mapY the mapY to set
	 */
	public void setMapY(int mapY) {
		this.mapY = mapY;
	}

	/**
	 * @param draw_fps the draw_fps to set
	 */
	public void setDrawFps(boolean draw_fps) {
		this.draw_fps = draw_fps;
	}



	public InputManager getCurrentInputManager() {
		return input;
	}
	public void setCurrentInputManager(InputManager input) {
		this.input = input;
	}

	/**
	 * @return the SleepTime
	 */
	public int getSleepTime() {
		return SleepTime;
	}

	/**
	 * @param sleepTime the sleepTime to set
	 */
	public void setSleepTime(int sleepTime) {
		// Never below MIN_SLEEPTIME; while auto sleep is on, the loop overwrites it every frame.
		SleepTime = Math.max(sleepTime,MIN_SLEEPTIME);
	}





	private void updateScreen() {
		Graphics g = strategy.getDrawGraphics();
        g.drawImage(backBuffer, 0, 0, null);
        g.dispose();
		strategy.show();
	}

	/**
	 * set the fps at the game logic.
	 * Its important for the game logic not the draw.
	 * If you want to know how much the engine draw,
	 * use the getRealFPS methode.
	 * @param fps
	 */
    public void setGameFps(int fps) {
	  game_runFps=fps;
    }

    /**
     * if you want to know the scheduled fep, then use this method
     * @return the wishet fps
     */


    public int getGameFps() {
		return game_runFps;
	}

    /**
     * returns the last measurd true fps.
     * is not the wishet fps valid. if you want to wisch fps, see getGameFps()
     * @return long fps
     */
	public int getRealFps() {
		return (int) fps;
	}

	/**
	 * set the steps for the realfps measurement
	 * higher values means more exactly but less actual.
	 * default is 10
	 * @param step
	 */
	public void setFPSmeasureSteps(int step) {
		// fpsmeasure is a divisor in drawFps, so it must be positive.
		fpsmeasure=step;
	}

	public void enableAutomaticSpeedControl(boolean enable) {
		autoSpeedControl=enable;
		// Restarting FailTimer gives a fresh 5 s before any downscaling.
		FailTimer=System.currentTimeMillis();
	}

	public void setAutoSpeedControlMaxDownscale(int maxDownscale) {
		this.maxDownscale=maxDownscale;
	}

	/**
	 * @return the systemFont
	 */

	public Font getSystemFont() {
		return systemFont;
	}

	/**
	 * @param systemFont the systemFont to set
	 */
	public void setSystemFont(Font systemFont) {
		this.systemFont = systemFont;
	}

	/**
	 * @return the sysMsg
	 */
	public String getSysMsg() {
		return sysMsg;
	}

	/**
	 * @param sysErrorMsg the sysMsg to set
	 */
	public void setSysMsg(String sysErrorMsg) {
		this.sysMsg = sysErrorMsg;
		sysMsgTimer=System.currentTimeMillis();
	}

	public void addDisplayLayer(DisplayLayer layer) {
		panelLayer.add(layer);
	}

	public void insDisplayLayer(DisplayLayer layer,int index) {
		panelLayer.add(index, layer);
	}

	public void delDisplayLayer(int index) {
		panelLayer.remove(index);
	}

	public DisplayLayer getDisplayLayer(int index) {
		return panelLayer.get(index);
	}
	public DisplayLayer getDisplayLayer(String name) {
		// Exact name match here, while renderScreen compares the standard layer names ignoring
		// case.
		for (int i=0;i<this.countDisplayLayers();i++) if (getDisplayLayer(i).getName().equals(name)) return getDisplayLayer(i);
		return null;
	}

	public int countDisplayLayers() {
		return panelLayer.size();
	}

	public void clearDisplayLayers()  {
		panelLayer.clear();
	}

	public void loadStdTexts(File file) {
		ArrayList<String>texte=new ArrayList<String>();
		try {
			// One text per line; a missing or unreadable file gives an empty or partial list
			// without an error.
			RandomAccessFile in=new RandomAccessFile(file,"r");
			String line;
			while ((line=in.readLine())!=null) texte.add(line);
			in.close();
		} catch (Exception ex) {
		}
		String ar[] = new String[texte.size()];
		stdTexts=texte.toArray(ar);

		System.out.println("loaded "+Integer.toString(stdTexts.length)+" Standardtexts.");
	}

	public String getStdText(int number) {
		// loadStdTexts must run first. The number counts from stdTextBasis; past the end a
		// placeholder text is returned.
		if (number+stdTextBasis<stdTexts.length) return stdTexts[number+stdTextBasis];
		else return "No text defined at line "+Integer.toString(number);
	}

	public int setStdTextBase(String base) {
		// Sets the base to the first line equal to base; returns -1 and keeps the old base if
		// there is none.
		for (int i=0;i<stdTexts.length;i++) if (stdTexts[i].equals(base)) {
			stdTextBasis=i;
			return i;
		}
		return -1;

	}

	public void setStdTextBase(int base) {
		stdTextBasis=base;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		// Returns the size given to the constructor or setter, which the window, back buffer and
		// layout use instead of the component's real size.
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void hideMouse() {
		setCursor(getToolkit().createCustomCursor(new ImageIcon("").getImage(),
				new Point(0, 0), "No Cursor"));
	}

	public void showMouse() {
		setCursor(Cursor.getDefaultCursor());
	}
	public boolean isAutoSleepTime() {
		return autoSleepTime;
	}

	public void setAutoSleepTime(boolean autoSleepTime) {
		this.autoSleepTime = autoSleepTime;
	}

	public boolean isPauseWithoutFocus() {
		return pauseWithoutFocus;
	}

	public void setPauseWithoutFocus(boolean activate) {
		pauseWithoutFocus=activate;
	}

	public void renderPauseScreen(Graphics g) {
		Graphics2D g2d=(Graphics2D) g;
		g2d.setBackground(Color.BLACK);
		g2d.clearRect(0, 0, width, height);
		g2d.setColor(Color.WHITE);
		g2d.drawString("Paused",(width/2)-(g2d.getFontMetrics().stringWidth("Paused")/2),(height/2)-( g2d.getFontMetrics().getHeight()/2));
	}
}
