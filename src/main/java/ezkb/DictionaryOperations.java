/*
 * Declares dictionary setup from properties and text search for matching definitions.
 */
package ezkb;

import java.util.ArrayList;
import java.util.Properties;

public interface DictionaryOperations {
	
	Dictionary initialize(Properties props) throws DictionaryException;
	
	ArrayList<Definition> getDefinitions(Dictionary dict, String searchText) throws DictionaryException;

}
