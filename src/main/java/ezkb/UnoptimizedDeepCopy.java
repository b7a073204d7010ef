package ezkb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

/**
 * Deep copy through Java serialization: the object is written to a byte array and read back, so
 * it and everything it reaches must be Serializable.
 */
public class UnoptimizedDeepCopy {

	/**
	 * Returns null when the object cannot be serialized.
	 */
	public static Object copy(Object orig) {
		Object obj = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(orig);
			out.flush();
			out.close();

			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			obj = in.readObject();
		} catch (Exception e) {
			KbFrame.logger.log(Level.SEVERE, e.toString());
		}
		return obj;
	}
}
