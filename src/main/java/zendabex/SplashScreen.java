/*
 * Shows a borderless 440 by 268 window centred on screen and closes it on a mouse click or when a
 * 2.5 second timer fires, whichever comes first. Closing disposes the window, stops the timer and
 * calls MultiImageFadePanel.startFrame to show the main frame.
 */
package zendabex;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashScreen extends JWindow {

	private static final long serialVersionUID = 1L;

	private static Timer timer;

	public void startSplash() {

		setSize(440, 268);
		setLocationRelativeTo(null);
		
		setVisible(true);
		setAlwaysOnTop(true);
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				stopSplash();
			}
		});
		
		// A Swing Timer repeats by default, so stopSplash must stop it on its first firing.
		timer = new Timer(2500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopSplash();
			}
		});
		timer.start();
	}
	
	private void stopSplash() {
		dispose();
		timer.stop();
		timer = null;
		MultiImageFadePanel.startFrame();
	}

	@Override
	public void paint(Graphics g) {
		// The splash image is loaded from the classpath again on every paint.
		Image splashImage = MultiImageFadePanel.loadImage("images/ZendabexSplash.png");
		g.drawImage(splashImage, 0, 0, this);
	}
	
}
