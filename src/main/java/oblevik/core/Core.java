package oblevik.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** This class provides main functionality like a logger and the configuration
 * its singleton : never instanciated direct more than of one time!!!!
 */

public class Core {

	private static Core instance = null;

	public Integer processID;
	
	private Map<String, String> parameters = new HashMap<String, String>();
	
	private Core() {
		
		// Building the Core forces the Configuration to load, which fills the static paths.
		Core.Configuration();
		Random random = new Random();
		// Random in [0, Integer.MAX_VALUE); two runs are not guaranteed different IDs.
		processID = random.nextInt( Integer.MAX_VALUE );
		
	}
	
	/** Get the value of a certain parameter */
	public String get(String key) {
		
		if (parameters.containsKey(key)) {
			return parameters.get(key);
		} else {
			return null;
		}
		
	}
	
	/** Get an instance of the basic engine. It will create one if necessary.
	 *
	 */
	public static Core Init() {
		// Later calls return the same Core until close() clears it.
		if (instance == null) {
			instance = new Core();
		}
		return instance;
	}
	
	/** Perform a deep copy of an object, which should be a a serializable object */
	public static <T> T deepCopy(T object) {
		// Stays null, and is returned as null, when serialization or reading back fails; the error
		// is only logged.
		T newObject = null;
		
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The object and everything it references must be serializable, or this throws and the
			// copy is null.
			new ObjectOutputStream(bos).writeObject(object);
		
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			newObject = (T) new ObjectInputStream(bis).readObject();
		
		} catch (IOException e) {
			Logger().write( "ERROR while performing a deep copy (IO)" );
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Logger().write( "ERROR while performing a deep copy (ClassNotFound)" );
		}
		
		return newObject;
	}
	
	/** Get an instance of the Logger. 
	 */
	public static Logger Logger() {
		return Logger.getInstance();
	}
	
	/** Get an instance of the Configurator. 
	 */
	public static Configuration Configuration() {
		return Configuration.getInstance();
	}
	
	/** Close the ObleVik-NG instance
	 * 
	 */
	public void close() {
		// The next Init builds a new Core with a new processID; the Configuration singleton is
		// kept.
		instance = null;
	}

}
