package engine;

import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;

import javax.imageio.ImageIO;

/**
 * This class holds an image and simulates the drawimage method.
 * 
 */
public class EasyImage {
	private BufferedImage image=null;
	private int width=0;
	private int height=0;
	/**
	 * Data path and resource class are static, so setting them affects every later load by any
	 * instance.
	 */
	private static String DataPath = "";
	private static Class resourceClass=null;

	public EasyImage(int width, int height) {
		this.width=width;
		this.height=height;
		try {
			// A screen compatible translucent image is preferred; headless environments throw
			// here, and then a plain ARGB image of the same size is used.
			image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		} catch (HeadlessException ex) {
		}
		if (image==null) {
			image=new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
		}
	}

	public EasyImage(File file) {
		BufferedImage tmpImg=null;
		try {
			// The file is decoded once and then copied into the compatible image, so draws use the
			// screen format. A resource is read through its URL, which also reaches into a jar.
			tmpImg = resourceClass == null ? ImageIO.read(getDataFile(file))
					: ImageIO.read(resourceClass.getResource(getDataPath() + file.getName()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// An image that could not be read is reported above and leaves this one empty: it has no
		// size and draws nothing.
		if (tmpImg==null) return;
		this.width=tmpImg.getWidth();
		this.height=tmpImg.getHeight();
		try {
			image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		} catch (HeadlessException ex) {
		}
		if (image==null) {
			image=new BufferedImage(width, height,BufferedImage.TYPE_INT_ARGB);
		}
		Graphics g=image.getGraphics();
		g.drawImage(tmpImg,0,0,null);
	}

	public BufferedImage getImage() {
		return image;
	}

	public Graphics getGraphics() {
		return image.getGraphics();
	}

	public void draw(Graphics g,int x, int y) {
		g.drawImage(image,x,y,null);
	}
	public static Class getResourceClass() {
		return EasyImage.resourceClass;
	}

	public static void setResourceClass(Class aRessourceClass) {
		EasyImage.resourceClass = aRessourceClass;
	}

	public static File getDataFile(String file) {
		if (EasyImage.resourceClass == null )
			return new File(getDataPath() + file);
		else {
			System.out.println("Load Ressource: "+file);
			// Resources are looked up on the classpath, and the File is built from the decoded path
			// part of the resource URL, so a space stays a space. A resource inside a jar has no File.
			return new File(URI.create(resourceClass.getResource(getDataPath() + file).toString()).getSchemeSpecificPart());
		}
	}

	public static File getDataFile(File file) {
		// Only the file name is used; the static data path replaces any directory part.
		return getDataFile(file.getName());
	}


	public static void setDataPath(String path) {
		DataPath = path;

	}

	public static String getDataPath() {
		return DataPath;
	}
}
