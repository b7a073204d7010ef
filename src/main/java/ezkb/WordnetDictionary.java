/*
 * Backs Dictionary with a WordNet file database. initialize points the WordNet library at the
 * configured directory and opens the database. getDefinitions then returns one WordnetDefinition
 * per noun synset, so initialize must succeed first.
 */
package ezkb;

import edu.smu.tspell.wordnet.Synset;
import edu.smu.tspell.wordnet.SynsetType;
import edu.smu.tspell.wordnet.WordNetDatabase;

import java.util.ArrayList;
import java.util.Properties;

public class WordnetDictionary extends Dictionary {

	WordNetDatabase database;

	/**
	 * Always returns null, and the opened database stays on this object; a missing or empty
	 * DictionaryDirectory throws.
	 */
	public Dictionary initialize(Properties appProps) throws DictionaryException
	{
		Dictionary dict = null;
		String sDictDir = appProps.getProperty("DictionaryDirectory");
		if (sDictDir != null && sDictDir.length() > 0)
		{
			// Set the wordnet.database.dir system property to point to the `dict' directory
			System.setProperty("wordnet.database.dir", sDictDir);
			database = WordNetDatabase.getFileInstance();
			initialized = true;
		}
		else
		{
			throw new WordnetDictionaryException("Dictionary Directory must be set.");
		}
		return dict;
	}
	
	/**
	 * Only noun senses are looked up, so a word with no noun synsets gives an empty list.
	 */
	public ArrayList<Definition> getDefinitions(Dictionary dict, String word) throws DictionaryException
	{
		ArrayList<Definition> defs = new ArrayList<Definition>();
		Synset[] synsets = database.getSynsets(word, SynsetType.NOUN);
		for (int i=0;i<synsets.length;i++)
		{
			defs.add(new WordnetDefinition(synsets[i]));
		}
		return defs;
	}

}
