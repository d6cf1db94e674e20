/*
 * Pairs one die-face image with its horizontal pixel offset x within its row of dice.
 */
package zendabex;

import java.awt.image.BufferedImage;

public class SubImage {

	protected BufferedImage image;
	int x;
	
	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
	}
	
	public SubImage(BufferedImage image, int x) {
		this.image = image;
		this.x = x;
	}
	
}
