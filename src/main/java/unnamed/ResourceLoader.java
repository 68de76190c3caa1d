/*
 * Loads a SpriteAnimation from the "/openplay" folder on its own thread when run, then marks it
 * loaded and records it in a static list shared by all loaders, skipping the add if an entry with
 * an equal path is already listed. releaseAll releases each listed animation and sets the list to
 * null.
 */
package unnamed;

import java.util.Vector;

public final class ResourceLoader extends Thread {
	private SpriteAnimation resource;
	private String path;
	private boolean loaded;
	public static Vector loadedResources = new Vector();
	public ResourceLoader(SpriteAnimation resource, String path) {
		super();
		this.resource = resource;
		this.path = path;
		loaded = false;
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final SpriteAnimation getResource() {
		return resource;
	}

	public static void releaseAll() {
		for (int i = 0; i < loadedResources.size(); ++i) {
			SpriteAnimation rs = (SpriteAnimation) loadedResources.elementAt(i);
			rs.release();
		}
		loadedResources = null;
		System.gc();

	}

	public final void run() {
		// This replaces whatever resource the constructor received.
		resource = new SpriteAnimation("/openplay", path);
		loaded = true;

		boolean listed = false;
		synchronized (loadedResources) {
		for (int j = 0; j < loadedResources.size(); ++j) {
			SpriteAnimation rs = (SpriteAnimation) loadedResources.elementAt(j);
			if (rs.getPath().equals(this.resource.getPath())) {
				listed = true;
				break;
			}
		}
		if (!listed) {
			loadedResources.addElement(this.resource);
		}
		}
	}
}
