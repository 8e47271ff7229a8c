package oblevik.core;

import java.io.File;
import java.net.URL;

import oblevik.classifiers.ObleVikClassifier;

/**
 * This class handles the configuration paths
 */
public class Configuration {

	/** The RNAduplex binary */
	public static String RNAduplex;
	/** The model file to evaluate */
	public static URL ModelFile;
	/** The current working directory */
	public static String cwd;
	
	/** 
	 * This class handles the path configuration
	 */
	//singleton inner class
	public static class Paths {
		
		/**
		 * Created on first getInstance call; later calls return this same object.
		 */
		private static Paths instance = null;
		
		/** Home directory */
		public String home;
		/** the loaded classifier file */
		public String classifies;
		
		/** Creates the class (singleton) */
		protected static Paths getInstance() {
			if (instance == null) {
				instance = new Paths();
			}
			return instance;
		}
		
		private Paths() {
			
		}
		
		/** Get the absolute path of the classifier */
		public String getAbsClassifierPath() {
			// Keeps a trailing separator, e.g. home "/h" and classifies "c" give "/h/c/".
			return home + File.separator + classifies + File.separator;
		}
		
	}
	
	private static Configuration instance = null;

	/** The Paths */
	public Paths paths;
	
	/** Creates the class (singleton) */
	protected static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		return instance;
	}
	
	private Configuration() {
        // Only the first classpath entry, split on ':', is used to find the install; by default
        // share sits beside it.
        File classpath = new File(System.getProperty("java.class.path").split(":")[0]);  
        String sharePath = classpath.getParent() + File.separator + "share" + File.separator;
        

        // From a jar, share is a sibling of the jar's directory, e.g. /opt/x/lib/a.jar gives
        // /opt/x/share/.
        if (classpath.toString().contains(".jar")) {
        	// A bare jar name has no parent directory, so share is taken relative to the working
        	// directory.
        	if (classpath.getParentFile() == null) {
        		sharePath = "share" + File.separator;
			} else {
				sharePath = classpath.getParentFile().getParent() + File.separator + "share" + File.separator;
			}
        }
       			
		cwd = System.getProperty("user.dir");
		
		RNAduplex = sharePath + "RNAduplex";
		
		// Resolved next to the classifier class on the classpath; getResource yields null if the
		// file is absent.
		ModelFile = ObleVikClassifier.class.getResource("model.clr");
		
	}
}
