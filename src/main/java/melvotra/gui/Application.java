package melvotra.gui;

import java.io.File;

/** The running program. Its files (fonts, ...) are in the "resources" folder of the folder it runs from. */
public class Application {
	private static final File RESOURCE_DIR = new File(System.getProperty("user.dir"), "resources");

	private static Application d_app = null;

	/** The program creates its one Application at its start */
	protected Application() {
		d_app = this;
	}

	/** @return the running program's Application, or null before it was created */
	public static Application getApp() {
		return d_app;
	}

	/** @return the path of the given file in the program's resource folder */
	public String getResourceFile(String name) {
		return new File(RESOURCE_DIR, name).getPath();
	}
}
