/*
 * Abstract dictionary base that tracks initialization, which starts as false.
 */
package ezkb;

public abstract class Dictionary implements DictionaryOperations {

	boolean initialized = false;
	
	// Implied Default Constructor...
	
	public boolean isInitialized() {
		return initialized;
	}
	
}
