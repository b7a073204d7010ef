package ezkb;

import java.util.ArrayList;

// This class represents a model of a domain of knowledge
public class DomainModel {

	String name; // The domain name.
	enum InterrogativeType {
		Who,When,Where,What,Why,How
	}
	InterrogativeType interrogative;
	/**
	 * Created empty, so matchedFacts is never null for a fresh model.
	 */
	ArrayList<Fact> matchedFacts = new ArrayList<Fact>();
	
	public DomainModel() {
		
	}
}
