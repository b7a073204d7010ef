package ezkb;

// A DomainModel that represents something that happened.
public class EventDomainModel extends DomainModel {

	/**
	 * Keeps DomainModel's defaults: a null name and interrogative, and an empty matchedFacts.
	 */
	public EventDomainModel() {
		super();
	}
}
