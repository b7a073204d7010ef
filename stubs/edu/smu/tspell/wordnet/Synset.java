/*
 * Stand-in for the WordNet library's synset, written for this project because no registry
 * serves that library. It wraps an extjwnl synset.
 */
package edu.smu.tspell.wordnet;

public class Synset {

	net.sf.extjwnl.data.Synset synset;

	Synset(net.sf.extjwnl.data.Synset synset) {
		this.synset = synset;
	}

	/**
	 * The gloss without its quoted usage examples.
	 */
	public String getDefinition() {
		String gloss = synset.getGloss();
		int quoteIdx = gloss.indexOf('"');
		if (quoteIdx >= 0) {
			gloss = gloss.substring(0, quoteIdx);
		}
		return gloss.replaceAll("[;\\s]+$", "");
	}
}
