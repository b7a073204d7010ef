/*
 * Wraps a WordNet synset as a Definition, exposing its gloss as text and as its string form, with
 * a lazily created random ID.
 */
package ezkb;

import edu.smu.tspell.wordnet.Synset;

import java.util.UUID;

public class WordnetDefinition extends Definition {

	Synset def;
	
	public String getID()
	{
		if (id == null)
		{
			UUID guid = UUID.randomUUID();
			id = guid.toString();
		}
		return id;
	}
	
	public WordnetDefinition(Synset s)
	{
		def = s;
	}
	
	public String getDefinition()
	{
		return def.getDefinition();
	}
	
	public String toString()
	{
		return def.getDefinition();
	}
}
