package engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the Data of an game (it is important if you use it in a jar).
 *
 * Create a new object if you need another resource class, else use
 * the globalresource from the engine. (e.g. if you havet two projects and a common library)
 * 
 */
public class DataManager {
	private static String globalPath="";

	private String path="";
	private Class resourceClass;

	public DataManager() {

	}
	
	public Class getResourceClass() {
		return resourceClass;
	}

	public void setResourceClass(Class aRessourceClass) {
		this.resourceClass = aRessourceClass;
	}

	/**
	 * Without a resource class the name is read from the file system; otherwise it is resolved on
	 * the classpath relative to that class, which also works inside a jar. Path and name are
	 * simply joined, so a directory path needs its trailing separator.
	 */
	public InputStream getDataStream(String file) throws FileNotFoundException {
		if (resourceClass == null)
			return new FileInputStream(getPath()+file);
		else
			return resourceClass.getResourceAsStream(getPath()+file);
	}

	/**
	 * Only the file name is used; any directory part of the given File is replaced by the
	 * configured path.
	 */
	public InputStream getDataStream(File file) throws FileNotFoundException {
		return getDataStream(file.getName());
	}

	/**
	 * Without a resource class, path plus name must form a full URL with its scheme, otherwise the
	 * error is logged and null returned.
	 */
	public URL getDataURL(String file) {
		if (resourceClass == null)
			try {
				return new URL(getPath()+file);
			} catch (MalformedURLException ex) {
				Logger.getLogger(DataManager.class.getName()).log(Level.SEVERE, null, ex);
				return null;
			}
		else
			return resourceClass.getResource(getPath()+file);
	}

	public URL getDataURL(File file) {
		return getDataURL(file.getName());
	}

	public String getPath() {
		return path;
	}

	public void setPath(String aDataPath) {
		this.path = aDataPath;

	}

	public File getDataFile(String file) {
		if (resourceClass == null )
			return new File(getPath() + file);
		else {
			System.out.println("Load Ressource: " + file);
			// The File is built from the decoded path part of the resource URL, so a space stays a
			// space. A resource inside a jar has no File; getDataStream reads it.
			return new File(URI.create(resourceClass.getResource(getPath() + file).toString()).getSchemeSpecificPart());
		}
	}

	public File getDataFile(File file) {
		return getDataFile(file.getName());
	}
	
}
