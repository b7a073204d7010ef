/*
 * Abstract checked exception for dictionary failures, carrying only a message.
 */
package ezkb;

public abstract class DictionaryException extends Exception {

	public DictionaryException(String msg) {
		super(msg);
	}
	
}
