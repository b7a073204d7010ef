package ezkb;

import java.util.ArrayList;

/**
 * A named type whose attributes come from its HAS_A and CALCULATES facts. Each attribute added is
 * also copied down to child ThingTypes.
 */
public class ThingType extends Resource {

	// ThingType represents a collection of attributes.
	ArrayList<Attribute> attributes;

	// These are the relationships the ThingType has with other ThingTypes.
	ArrayList<Relation> relationships;

	// These are the facts related to this ThingType
	ArrayList<Fact> facts;
	Subject subject;
	// true if at least one attribute is calculated (static) rather than held
	boolean hasStaticAttributes;

	public ThingType(String name){
		this.name=name;
	}
	public ThingType(Subject thingSubject, ArrayList<Fact> facts) {
		name = thingSubject.name;
		subject = thingSubject;
		this.facts = facts;

		// Instantiate the ThingType attributes.
		this.attributes = new ArrayList<Attribute>();
		// Facts with a null predicate, or any other predicate, stay in facts but add no attribute.
		// Predicates are matched by resourceID, not by object identity.
		for (int i = 0; i < facts.size(); i++) {
			Fact fact = facts.get(i);
			if (fact.predicate != null
					&& fact.predicate.resourceID
							.equals(KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_HAS_A.resourceID)) {
				this.addAttribute(new Attribute(fact.object));
			} else if (fact.predicate != null
					&& fact.predicate.resourceID
							.equals(KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_CALCULATES.resourceID)) {
				// A CALCULATES fact gives a static attribute, and addAttribute then sets
				// hasStaticAttributes.
				Attribute attr = new Attribute(fact.object);
				attr.setStatic(true);
				this.addAttribute(attr);
			} // End if/then contains a Predicate.
		}// End for each Fact
	}// End 'ctor from a Subject (that defines the ThingType) and its Facts

	public int getAttributeCount() {
		int attributeCount = 0;
		if (attributes != null) {
			attributeCount = attributes.size();
		}
		return attributeCount;
	}// End method get ThingType attribute count

	/**
	 * Returns the first match, or -1 when attributes is null or holds no such name. Names can
	 * repeat, since addAttribute never checks them.
	 */
	public int getAttributeNameIdx(String attributeName) {
		int idx = -1;
		if (attributes == null) {
			return idx;
		}
		FactObject att;
		for (int i = 0; i < attributes.size(); i++) {
			att = attributes.get(i);
			if (att.name.equals(attributeName)) {
				idx = i;
				break;
			}
		}
		return idx;
	}// End method get ThingType attribute index given a name

	public boolean attributeExists(String attributeName) {
		return (getAttributeNameIdx(attributeName) >= 0);
	}

	public void addAttribute(Attribute att) {
		if (att != null) {
			if (att.isStatic()) {
				hasStaticAttributes = true;
			}
			if (this.attributes == null) {
				this.attributes = new ArrayList<Attribute>();
			}
			this.attributes.add(att);

			// Each child ThingType gets an inherited copy unless it already has an attribute of
			// that name, so the child's own attribute wins. The recursive call passes the copy
			// further down the tree.
			if (this.hasChildren()) {
				for (int i = 0; i < this.getChildrenCount(); i++) {
					Resource childR = this.getChild(i);
					if (childR instanceof ThingType) {
						ThingType childTT = (ThingType) childR;
						if (!childTT.attributeExists(att.name)) {
							Attribute childAttribute = new Attribute(att, true);
							childAttribute.setInherited(true);
							childTT.addAttribute(childAttribute);
						}
					}
				}// End for each child
			} // End if/then we have children
		} // End if/then attribute isn't null
	}// End method add a ThingType attribute

	public Attribute getAttribute(int idx) {
		Attribute att = null;
		if (attributes != null && (idx >= 0 && idx < getAttributeCount())) {
			att = attributes.get(idx);
		}
		return att;
	}// End method get attribute at an index

	public void setAttributeNames(String[] attributeNames) {
		if (attributeNames == null) {
			return;
		}
		if (attributes == null) {
			attributes = new ArrayList<Attribute>();
		}
		for (int i = 0; i < attributeNames.length; i++) {
			Attribute attribute = new Attribute(attributeNames[i]);
			addAttribute(attribute);
		}
	}// End method set attribute names

	/**
	 * attributes must be non-null. Only the first attribute with the name is changed, and an
	 * unknown name changes nothing.
	 */
	public void setAttributeType(String attributeName, String attributeType) {
		FactObject attr = null;

		for (int i = 0; i < attributes.size(); i++) {
			attr = attributes.get(i);
			if (attr.name.equals(attributeName)) {
				attr.type = FactObject.convertValueType(attributeType);
				break;
			}
		}
	}// End method set attribute types

	public void addAttribute(FactObject att, boolean thingType) {
		if (attributes == null) {
			attributes = new ArrayList<Attribute>();
		}
		Attribute attribute = null;
		if (att != null) {
			attribute = new Attribute(att);
			if (thingType) {
				attribute.setStatic(true);
			}
			addAttribute(attribute);
		} // End if/then we have a FactObject
	}// End method add attribute

	/**
	 * Same search as getAttributeNameIdx, but this throws NullPointerException when attributes is
	 * null.
	 */
	public int findField(String fieldName) {
		int position = -1;
		FactObject attr = null;
		for (int i = 0; i < attributes.size(); i++) {
			attr = attributes.get(i);
			if (attr.name.equals(fieldName)) {
				position = i;
				break;
			}
		}
		return position;
	}// End method find ThingType attribute field

	public boolean hasFacts() {
		return (facts != null && facts.size() != 0);
	}// End method has Facts

	/**
	 * Appends to any existing facts rather than replacing them, and throws when attributes is
	 * null.
	 */
	void createFacts() {
		Subject ttSubject = new Subject(this.name);
		this.subject = ttSubject;
		Subject ttSubjectRef = new Subject(ttSubject);
		Subject ttSubjectVar;
		for (int i = 0; i < attributes.size(); i++) {
			//
			// The attribute will either 'Have a' or it will 'Calculate' value.
			Attribute attr = attributes.get(i);
			// The first fact carries ttSubject itself; every later fact carries ttSubjectRef,
			// which is built from it.
			ttSubjectVar = (i == 0) ? ttSubject : ttSubjectRef;
			Fact fact = null;
			if (attr.isStatic()) {
				fact = new Fact(Fact.FactType.THINGTYPE, ttSubjectVar,
						KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_CALCULATES,
						attr);
			} else {
				fact = new Fact(Fact.FactType.THINGTYPE, ttSubjectVar,
						KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_HAS_A, attr);
			}
			if (facts == null) {
				facts = new ArrayList<Fact>();
			}
			facts.add(fact);
		}// End for each ThingType attribute
	}// End method create Facts

	/**
	 * Facts are built only while facts is null. Attributes added after that do not show up in the
	 * returned list.
	 */
	ArrayList<Fact> toFacts() {
		if (facts == null) {
			createFacts();
		}
		return facts;
	}// End method generate Facts from the ThingType

	public int countThings(KnowledgeBase kb) {
		int thingCount = 0;
		// A null result from the KnowledgeBase counts as zero Things.
		ArrayList<Resource> things = kb.getThingsOfThingType(name);
		if (things != null) {
			thingCount = things.size();
		} // End if/then Things exist for this type
		return thingCount;
	}// End method count Things of this ThingType
}// End class ThingType
