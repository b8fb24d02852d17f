package m2soft.rdsystem.server.dm.client;

import java.io.File;
import java.util.Vector;

/**
 * The image files a schedule output shows, sent to the DM server with it.
 */
public class DMImageStorage {

	private Vector images = new Vector();

	public void addImage(File image) {
		images.addElement(image);
	}

	public File[] getImages() {
		return (File[]) images.toArray(new File[images.size()]);
	}
}
