package zendabex;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

import ec.util.MersenneTwisterFast;

public class MultiImageFadePanel extends JPanel {
	
	private static final long serialVersionUID = 0l;
	
	// Random number generator
	private static MersenneTwisterFast mtf;
	
	// Flag to determine current focus (D6 or D20)
	private static boolean d6HasFocus;
	
	// Current background image
	private static BufferedImage backgroundImage;
	
	// D6 and D20 master images
	private static BufferedImage d6MasterImage, d20MasterImage;
	private static Timer d6Timer, d20Timer;
	private static ActionListener d6Listener, d20Listener;
	
	// Alpha values - start at maximum alpha = the full image
	private static float d6Alpha = 1f, d20Alpha = 1f;
	private final static float minAlphaValue = .70f;
	private final static int timerDelay = 15; //number of milliseconds per timer action
	private static float fadeIncrement = .01f;

	// All Images
	private static BufferedImage[] d6Images, d20Images;
	
	// Class containing die positions and images for D6 and D20
	private static SubImage[] d6, d20;
	private static int NoD6, NoD20;
	
	//LastRolledNoD6 or D20 - determines the number of die
	//to be shown as "1" at the next rolling
	private static int lastRolledNoD6, lastRolledNoD20;
	
	private static MultiImageFadePanel panel;
	private static JFrame frame;
	private static Point framePosition;
	
	//////////////////
	// METHOD ADD D6//
	//////////////////
	
	private static void addD6() {
		//If next-rolled die is necessary, show as "1"
		if(lastRolledNoD6 <= NoD6) {
			d6[NoD6].setImage(d6Images[0]);
		}
		//draw the image onto the master image
		Graphics2D d6Graphics = d6MasterImage.createGraphics();
		d6Graphics.drawImage(d6[NoD6].getImage(), d6[NoD6].x, 0, null);
		//call paint
		panel.repaint();
		// This is incremented after drawing so the index above points at the new slot. Callers
		// keep NoD6 below 6, the length of d6.
		NoD6++;
	}
	
	//////////////////
	// METHOD ADD D20//
	//////////////////
	
	private static void addD20() {
		//If next-rolled die is necessary, show as "1"
		if(lastRolledNoD20 <= NoD20) {
			d20[NoD20].setImage(d20Images[0]);
		}
		//draw the image onto the master image
		Graphics2D d20Graphics = d20MasterImage.createGraphics();
		d20Graphics.drawImage(d20[NoD20].getImage(), d20[NoD20].x, 0, null);
		//call paint
		panel.repaint();
		NoD20++;
	}
	
	///////////////////
	//ADD LISTENERS //
	//////////////////
	
	private void addListeners() {
		
		//MOUSE LISTENER
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				//check for mouse over either D6 or D20 area
				if(e.getY() < 70) {
				d6HasFocus = true;
				rollD6();
				} else {
				d6HasFocus = false;
				rollD20();
				}}
		});
		
		//MOUSE WHEEL LISTENER
		addMouseWheelListener(new MouseAdapter() {
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				//check for mouse over either D6 or D20 area
				if(e.getY() < 70) {
					d6HasFocus = true;
					// A negative rotation (wheel up) adds a die and a positive one removes one. 6
					// and 5 are the lengths of d6 and d20, and at least one die always remains.
					if(e.getWheelRotation() < 0 && NoD6 < 6)
						addD6();
					if(e.getWheelRotation() > 0 && NoD6 > 1)
						subtractD6();
				} else {
					d6HasFocus = false;
					if(e.getWheelRotation() < 0 && NoD20 < 5)
						addD20();
					if(e.getWheelRotation() > 0 && NoD20 > 1)
						subtractD20();
				}}
		});
		
		//KEY LISTENER
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// 'w' and 's' only switch focus. Neither matches any case below, so the same
				// keystroke rolls nothing.
				if(Character.toLowerCase(e.getKeyChar()) == 'w')
					d6HasFocus = true;
				if(Character.toLowerCase(e.getKeyChar()) == 's')
					d6HasFocus = false;
				//act on whichever die type currently has focus
				if(d6HasFocus) {
					// In keyTyped the chars '\n', ' ' and '-' equal VK_ENTER, VK_SPACE and
					// VK_MINUS. Enter falls through to Space.
					switch(e.getKeyChar()) {
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_SPACE: rollD6();
							break;
						case '+': if(NoD6 < 6)
												   addD6();
							break;
						case KeyEvent.VK_MINUS: if(NoD6 > 1)
													subtractD6();
							break;
					}
				} else {
					switch(e.getKeyChar()) {
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_SPACE: rollD20();
							break;
						case '+': if(NoD20 < 5)
												    addD20();
							break;
						case KeyEvent.VK_MINUS: if(NoD20 > 1)
													subtractD20();
							break;
					}
				}}
		});
			
		d6Listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				//change the alpha value of the images
				MultiImageFadePanel.d6Fade();
				
			}};
		
		d20Listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				//change the alpha value of the images
				MultiImageFadePanel.d20Fade();
				
			}};
		}

	protected static void startFrame() {
		frame.setVisible(true);
		frame.setAlwaysOnTop(false);
		panel.requestFocus();
	}

	@SuppressWarnings("static-access")
	private static void d6Fade() {
		// The first call, made by a roll while alpha is exactly 1, drops the dice to 70% opacity
		// and starts the timer. Every later timer tick comes back here with alpha below 1 and
		// brightens it by 0.01.
		if(d6Alpha == 1f) {
			d6Alpha = minAlphaValue; //minimum alpha value
			d6Timer.start();
		} else {
		d6Alpha += fadeIncrement;
		// The value is clamped to exactly 1f because the test above depends on exact equality.
		// Float steps of .01 from .70 may never land on 1f exactly. At 15 ms per tick, the 30
		// steps take about 450 ms.
		if(d6Alpha >= 1f) {
			d6Alpha = 1f;
			d6Timer.stop();
			}
		}
		//Call paint
		panel.repaint();
	}
	
	@SuppressWarnings("static-access")
	private static void d20Fade() {
		if(d20Alpha == 1f) {
			d20Alpha = minAlphaValue; //minimum alpha value
			d20Timer.start();
		} else {
		d20Alpha += fadeIncrement;
		if(d20Alpha >= 1f) {
			d20Alpha = 1f;
			d20Timer.stop();
			}
		}
		//Call paint
		panel.repaint();
	}
		
	//////////////////////
	// INITIALIZE D6  ////
	//////////////////////
	
	private static void initializeD6() {
		d6 = new SubImage[6];
		for(int i = 0; i < 6; i++) {
			d6[i] = new SubImage(d6Images[0], i*72);
		}
	}
	
	/////////////////
	// INITIALIZE D20//
	/////////////////
	
	private static void initializeD20() {
		d20 = new SubImage[5];
		for(int i = 0; i < 5; i++) {
			d20[i] = new SubImage(d20Images[0], i*86);
		}
	}
	
	/////////////////////////
	//INITIALIZE IMAGES D6//
	/////////////////////////
	
	private static void initializeD6Images() {
		d6Images = new BufferedImage[7];
		//Load the images from D6 folder into the array
		for(int i = 0; i < 7; i++) {
			d6Images[i] = loadImage("d6/" + i + ".png");
		}
	}
		
	//////////////////////////
	//INITIALIZE IMAGES D20//
	/////////////////////////
		
	private static void initializeD20Images() {
		d20Images = new BufferedImage[21];
		//Load the images from D20 folder into the array
		for(int i = 0; i < 21; i++) {
			d20Images[i] = loadImage("d20/" + i + ".png");
		}
	}
	
	////////////////////
	//LOAD IMAGE /////
	////////////////////
	
	public static BufferedImage loadImage(String file) {
		try{
			URL url = MultiImageFadePanel.class.getClassLoader().getResource(file);
			return ImageIO.read(url);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		// This is reached only when ImageIO.read throws IOException. Callers get null in that
		// case.
		return null;
	}

	
	public static void main(String[]args){
		//Initialize the panel
		panel = new MultiImageFadePanel("images/marble.jpg", 440, 190);
		
		//Initialize the frame
		frame = new JFrame("Zendabex");
		// This centres the frame while it still has no size. Then 220 and 95, half of 440 x 190,
		// are subtracted so the full-size frame ends up centred.
		frame.setLocationRelativeTo(null);
		framePosition = new Point();
		frame.getLocation(framePosition);
		framePosition.setLocation(framePosition.getX() - 220, framePosition.getY() - 95);
		frame.setLocation(framePosition);
		// The frame stays on top only until startFrame. It is not shown until the splash screen
		// ends.
		frame.setAlwaysOnTop(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(panel.getWidth(), panel.getHeight());
		frame.setResizable(false);
		frame.add(panel);
		
		// Initialize master image with 1s!
		Graphics2D d6Graphics = d6MasterImage.createGraphics();
		// NoD6 and NoD20 start at 1, so only slot 0 is drawn initially.
		d6Graphics.drawImage(d6[0].getImage(), d6[0].x, 0, null);
		Graphics2D d20Graphics = d20MasterImage.createGraphics();
		d20Graphics.drawImage(d20[0].getImage(), d20[0].x, 0, null);
		
		//Request focus
		panel.requestFocus();
		
		//Initialize and start splash screen
		SplashScreen splashScreen = new SplashScreen();
		splashScreen.startSplash();
		
		}
	
	////////////////////
	// CONSTRUCTOR //
	////////////////////
	
	public MultiImageFadePanel(String file, int width, int height) {

		//Set the size (width, height), load the background image from file
		setSize(width, height);
		backgroundImage = loadImage(file); 

		//Initialize the master images
		d6MasterImage = new BufferedImage(430, 70, BufferedImage.TYPE_INT_ARGB);
		d20MasterImage = new BufferedImage(430, 86, BufferedImage.TYPE_INT_ARGB);
		
		//Initialize the D6, D20, Intial Dice Numbers, Last Rolled Numbers,
		//the listeners, and set the focus on D6.
		initializeD6Images();
		// The images must be loaded before initializeD6/D20, which read d6Images[0] and
		// d20Images[0].
		initializeD20Images();
		initializeD6();
		initializeD20();
		// All state is static, so constructing another panel resets every die shared by the class.
		NoD6 = 1; NoD20 = 1; lastRolledNoD6 = 1; lastRolledNoD20 = 1;
		// This must run before the timers are built, since it creates the listeners they receive.
		addListeners();
		
		//Initialize the timers
		d6Timer = new Timer(timerDelay, d6Listener);
		d20Timer = new Timer(timerDelay, d20Listener);
		
		//Set focus on D6
		d6HasFocus = true;
		
		//Instantiate random number generator
		mtf = new MersenneTwisterFast();
		
		}

////////////////////
// ON PAINT   ////
///////////////////
	
@Override
public void paintComponent(Graphics g) {
	super.paintComponent(g);  

	// D6 Prepare graphics and draw the transparent image
	BufferedImage d6AlphaImage = new BufferedImage(d6MasterImage.getWidth(), d6MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
	
	// Alpha is applied to a copy on each paint. The master images stay fully opaque, so fading
	// never accumulates.
	AlphaComposite d6AC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, d6Alpha);
	Graphics2D d6Graphics = d6AlphaImage.createGraphics();
	d6Graphics.setComposite(d6AC);
	
	d6Graphics.drawImage(d6MasterImage, null, 0, 0);
	d6Graphics.dispose();
	
	// D20 Prepare graphics and draw the transparent image
	BufferedImage d20AlphaImage = new BufferedImage(d20MasterImage.getWidth(), d20MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			
	AlphaComposite d20AC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, d20Alpha);
	Graphics2D d20Graphics = d20AlphaImage.createGraphics();
	d20Graphics.setComposite(d20AC);
			
	d20Graphics.drawImage(d20MasterImage, null, 0, 0);
	d20Graphics.dispose();
	
	// Draw the background image, then the dice on top
	
	g.drawImage(backgroundImage, 0, 0, null);
	g.drawImage(d6AlphaImage, 0, 0, null);
	g.drawImage(d20AlphaImage, 0, 70, null);
}

	///////////////////
	// ON CLICK  ////
	///////////////////
	
		private static void rollD6() {
		//If the timer is running, stop it and set alpha value to 1
		if(d6Timer.isRunning()) {
			d6Timer.stop();
			d6Alpha = 1f;
		}
	
		//Reset the master image
		d6MasterImage = new BufferedImage(d6MasterImage.getWidth(), d6MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		//Create new graphics and call the Sub Images to draw their images
		Graphics2D d6Graphics = d6MasterImage.createGraphics();
		// Math.floor(nextDouble() * 6) gives 0..5, so the index is 1..6. Index 0 is never chosen
		// by a roll and stays the face shown for dice added after the last roll.
		for(int i = 0; i < NoD6; i++) {
			//Define images to be drawn; add 1 to ensure range of 1 to 6
			d6[i].setImage(d6Images[((int)Math.floor(mtf.nextDouble() * 6)+1)]); 
			d6Graphics.drawImage(d6[i].getImage(), d6[i].x, 0, null);
		}
		
		//Store the number of die rolled
		lastRolledNoD6 = NoD6;
		
		//Call the fade method
		d6Fade();
		}
		
		private static void rollD20() {
			//If the timer is running, stop it and set alpha value to 1
			if(d20Timer.isRunning()) {
				d20Timer.stop();
				d20Alpha = 1f;
			}
		
			//Reset the master image
			d20MasterImage = new BufferedImage(d20MasterImage.getWidth(), d20MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			
			//Create new graphics and call the Sub Images to draw their images
			Graphics2D d20Graphics = d20MasterImage.createGraphics();
			for(int i = 0; i < NoD20; i++) {
				//Define images to be drawn; add 1 to ensure range of 1 to 20
				d20[i].setImage(d20Images[((int)Math.floor(mtf.nextDouble() * 20)+1)]);
				d20Graphics.drawImage(d20[i].getImage(), d20[i].x, 0, null);
			}
			
			//Store the number of dice rolled
			lastRolledNoD20 = NoD20;
			
			//Call the fade method
			d20Fade();
		}
		
		private static void subtractD6() {
			// Decrement first so the redraw below leaves out the last slot. lastRolledNoD6 is
			// untouched, so re-adding this die shows its rolled face again.
			NoD6--;
			d6MasterImage = new BufferedImage(d6MasterImage.getWidth(), d6MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D d6Graphics = d6MasterImage.createGraphics();
			for(int i = 0; i < NoD6; i++) {
				d6Graphics.drawImage(d6[i].getImage(), d6[i].x, 0, null);
			}
			panel.repaint();
		}
		
		private static void subtractD20() {
			NoD20--;
			d20MasterImage = new BufferedImage(d20MasterImage.getWidth(), d20MasterImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D d20Graphics = d20MasterImage.createGraphics();
			for(int i = 0; i < NoD20; i++) {
				d20Graphics.drawImage(d20[i].getImage(), d20[i].x, 0, null);
			}
			panel.repaint();
		}  
	
}
