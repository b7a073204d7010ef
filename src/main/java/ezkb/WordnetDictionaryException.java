/*
 * Reports WordNet dictionary setup failures.
 */
package ezkb;

public class WordnetDictionaryException extends DictionaryException {

	public WordnetDictionaryException(String e)
	{
		super(e);
	}

}
