/*
 * Stand-in for the WordNet library's part of speech type, written for this project because no
 * registry serves that library. It names the matching extjwnl part of speech.
 */
package edu.smu.tspell.wordnet;

import net.sf.extjwnl.data.POS;

public class SynsetType {

	public static final SynsetType NOUN = new SynsetType(POS.NOUN);

	POS pos;

	SynsetType(POS pos) {
		this.pos = pos;
	}
}
