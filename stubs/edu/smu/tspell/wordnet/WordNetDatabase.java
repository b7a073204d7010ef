/*
 * Stand-in for the WordNet library's database class, written for this project because no
 * registry serves that library. It hands its work on to extjwnl, reading a WordNet database
 * from the folder named by the system property wordnet.database.dir.
 */
package edu.smu.tspell.wordnet;

import java.util.List;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.dictionary.Dictionary;

public class WordNetDatabase {

	Dictionary dictionary;

	WordNetDatabase(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	/**
	 * Opens the file-backed database in the folder named by wordnet.database.dir.
	 */
	public static WordNetDatabase getFileInstance() {
		try {
			return new WordNetDatabase(Dictionary.getFileBackedInstance(System.getProperty("wordnet.database.dir")));
		} catch (JWNLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The senses of the word for that part of speech, none when the word is unknown.
	 */
	public Synset[] getSynsets(String word, SynsetType type) {
		try {
			IndexWord indexWord = dictionary.lookupIndexWord(type.pos, word);
			if (indexWord == null) {
				return new Synset[0];
			}
			List<net.sf.extjwnl.data.Synset> senses = indexWord.getSenses();
			Synset[] synsets = new Synset[senses.size()];
			for (int i = 0; i < synsets.length; i++) {
				synsets[i] = new Synset(senses.get(i));
			}
			return synsets;
		} catch (JWNLException e) {
			throw new RuntimeException(e);
		}
	}
}
