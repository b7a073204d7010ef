/*
 * Represents one instance of a thing type as a list of attribute values, one slot per template
 * attribute, and turns it into knowledge-base facts: an isA fact linking the thing's subject to
 * its type, then one fact per attribute value. Values arrive in one of three ways: from raw tokens
 * in template order through setAttributeValues, from named tokens routed through import mappings
 * in mapAttributeValues, or from facts already stored in a KnowledgeBase through
 * populateAttributesFromKB. createFacts only runs when there is exactly one value per attribute,
 * and toFacts and getThingSubject build the facts lazily on first use. The static thingsCreated
 * counter is shared by every Thing and is appended to generated identifiers to tell instances
 * apart.
 */
package ezkb;

import com.wellerix.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class Thing extends Resource {
    /**
     * Incremented by every constructor, with the mapping constructors reaching it through
     * this(template), and never reset, so generated names such as "Client_7" keep growing across
     * all Things.
     */
    public static int thingsCreated = 0;

    ThingType thingType;
    /**
     * Names the fields whose values make up the identifier; null means createFacts uses a
     * generated name instead.
     */
    ArrayList<String> thingIDFieldNames;
    /**
     * Holds the template field index for each ID field, or -1 when its value came from a token
     * outside the template. The array is null when any ID field could not be resolved, which also
     * sends createFacts to the generated name.
     */
    int[] thingIDFieldPositions;
    /**
     * Values of ID fields found only among the import tokens, keyed by field name; createFacts
     * reads them for positions of -1.
     */
    Hashtable<String,String> thingIDHash = new Hashtable<String,String>();
    /**
     * Parallel to thingType.attributes: slot i holds the value for attribute i, which createFacts,
     * addAttributeFact and getAttributeValue rely on.
     */
    ArrayList<FactObject> attributeValues;
    /**
     * Null until a constructor adds the KB fact or createFacts builds the list; toFacts and
     * getThingSubject treat null as "not built yet".
     */
    ArrayList<Fact> facts;
    /**
     * When false, createFacts skips values equal to "-", the placeholder that mapAttributeValues
     * puts in unmapped slots.
     */
    boolean allowEmptyAttributes = true;
    KnowledgeBase kb;

    public void setAllowEmptyAttributes(boolean allow)  {
        allowEmptyAttributes = allow;
    }

    public boolean getAllowEmptyAttributes()  {
        return allowEmptyAttributes;
    }

    public Thing(ThingType template) {
            thingType = template;
            thingsCreated++;
    }

    /**
     * Builds a Thing around an existing isA fact: the fact's subject supplies the name, and its
     * object names the type looked up in kb. Because facts is then non-null, toFacts returns these
     * facts instead of creating new ones. kb must be non-null when attributesExistInKB is true.
     */
    public Thing(Fact thingFact, KnowledgeBase kb, boolean attributesExistInKB) {
        this.name = (thingFact != null) ? thingFact.subject.name : null;
        this.thingType = (kb != null) ? kb.getThingTypeAsObject(thingFact.object.name) : null;
        if (this.facts == null)
            this.facts = new ArrayList<Fact>();
        this.facts.add(thingFact);
        thingsCreated++;
        this.kb = kb;
        if (attributesExistInKB)
            this.populateAttributesFromKB();
    }

    /**
     * Looks up the resource named like this thing in kb and copies each of its non-isA facts in as
     * attribute facts. The isA fact is skipped because the fact constructor already holds it.
     * Nothing is added when kb knows no thing of that name.
     */
    public void populateAttributesFromKB()  {
        // Stubs come first so that each attribute fact found below has a slot to fill by index.
        createAttributeValueStubs();

        Resource r = kb.getThing(this.name);
        if (r != null)  {
            ArrayList<Fact> thingFacts = kb.getFactsForSubject(r);
            if (thingFacts != null)
                for (int i = 0; i < thingFacts.size(); i++)  {
                    Fact thingFact = thingFacts.get(i);
                    if (thingFact != null)
                        if (thingFact.predicate != null)
                            if (!thingFact.predicate.resourceID.equals(KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_IS_A.resourceID))  {
                                // Anything other than the isA fact is an attribute fact
                                addAttributeFact(thingFact);
                            }

                }


        }
    }


    /**
     * Stores the fact's object in the slot of the attribute named by its predicate, then appends
     * the fact. A predicate that names no attribute of the type still lands in facts but fills no
     * slot. Null facts are ignored, and thingType must be set.
     */
    public void addAttributeFact(Fact attFact)  {
        if (attFact == null)
            return;

        if (this.attributeValues == null)
            createAttributeValueStubs();

        String sAttributeName = attFact.predicate.name;

        int iAttIdx = this.thingType.getAttributeNameIdx(sAttributeName);
        if (iAttIdx >= 0)
           this.attributeValues.set(iAttIdx, attFact.object);

        if (facts == null)
            this.facts = new ArrayList<Fact>();
        this.facts.add(attFact);
    }


    /**
     * Replaces attributeValues with one empty-named FactObject per template attribute; with no
     * type or zero attributes it leaves attributeValues as it was.
     */
    public void createAttributeValueStubs()  {
        if (this.thingType != null)  {
            int iCountAttributes = (this.thingType.attributes != null) ? this.thingType.attributes.size() : 0;
            if (iCountAttributes > 0)  {
                this.attributeValues = new ArrayList<FactObject>();
                for (int i = 0; i < iCountAttributes; i++)
                   this.attributeValues.add(new FactObject(""));
            }
        }
    }

    /**
     * Builds a thing from tokens in template field order. Each ID field resolves to its template
     * field index, and createFacts later uses that index into the values made from the tokens, so
     * the tokens must follow the template's field order for the identifier to pick the right
     * values. Example: ID fields ["last","first"] at fields 2 and 0 give positions [2,0].
     */
    public Thing(ThingType template, String[] tokenValues, ArrayList<String> thingIDFieldNames) {
        this(template);

        this.thingIDFieldNames = thingIDFieldNames;
        if (thingIDFieldNames != null)
        {
            this.thingIDFieldPositions = new int[thingIDFieldNames.size()];

            // The loop stops at the first ID field that is not a field of the template.
            for (int i = 0; i < thingIDFieldNames.size() && this.thingIDFieldPositions != null; i++)
            {
                String thingIDFieldName = thingIDFieldNames.get(i);
                int thingIDFieldIdx = template.findField(thingIDFieldName);
                if (thingIDFieldIdx >= 0)
                    this.thingIDFieldPositions[i] = thingIDFieldIdx;
                else
                    this.thingIDFieldPositions = null;
            }
        }

        setAttributeValues(tokenValues);
    }

    /**
     * Builds a thing from named tokens and import mappings. An ID field that is not a template
     * field may still be found by name among the tokens; its value is then kept in thingIDHash and
     * its position is marked -1. Attribute values come from mapAttributeValues, not from token
     * order.
     */
    public Thing(ThingType template, String[] tokenFieldNames, String[] tokenValues, ArrayList<String> thingIDFieldNames, String[] mappings) {
        this(template);

        this.thingIDFieldNames = thingIDFieldNames;
        if (thingIDFieldNames != null)
        {
            this.thingIDFieldPositions = new int[thingIDFieldNames.size()];

            // The loop stops at the first ID field found neither in the template nor in the tokens.
            for (int i = 0; i < thingIDFieldNames.size() && this.thingIDFieldPositions != null; i++)
            {
                String thingIDFieldName = thingIDFieldNames.get(i);
                int thingIDFieldIdx = template.findField(thingIDFieldName);
                if (thingIDFieldIdx >= 0)
                    this.thingIDFieldPositions[i] = thingIDFieldIdx;
                else
                {
                    int iValIdx = StringUtils.findToken(tokenFieldNames, thingIDFieldName, false, false);
                    if (iValIdx >= 0)  {
                        String thingIDValue = tokenValues[iValIdx];
                        thingIDHash.put(thingIDFieldName, thingIDValue);
                        this.thingIDFieldPositions[i] = -1;
                    }
                    else
                        this.thingIDFieldPositions = null;
                }
            }
        }

        mapAttributeValues(tokenFieldNames, tokenValues, mappings);
    }

    /**
     * Builds attributeValues in template order from the tokens named by field mappings; unmapped
     * or empty-valued attributes get a "-" STRING placeholder. It returns with attributeValues
     * untouched when there are no tokens. It leaves the list empty when names and values differ in
     * count or no mappings are given, and for any type with attributes createFacts then finds a
     * size mismatch.
     */
    public void mapAttributeValues(String[] tokenFieldNames, String[] tokenValues, String[] mappings)  {
        Hashtable<String, FactObject> attributeHash = new Hashtable<String, FactObject>();
        if ((tokenValues == null) || (tokenValues.length <= 0))
            return;

        this.attributeValues = new ArrayList<FactObject>();

        if ((tokenFieldNames == null) || (tokenFieldNames.length != tokenValues.length))
            return;

        if ((mappings == null) || (mappings.length <= 0))
            return;

        ArrayList<String> fieldMappings = null;
        ArrayList<String> typeMappings = null;

        // Only mappings that contain FIELD_TOKEN are applied below; the rest are gathered in
        // typeMappings.
        for (int i = 0; i < mappings.length; i++) {
            if (mappings[i].contains(ImportWizardDialog.FIELD_TOKEN) ) {
                if (fieldMappings == null)
                    fieldMappings = new ArrayList<String>();
                fieldMappings.add(mappings[i]);
            }
            else  {
                if (typeMappings == null)
                    typeMappings = new ArrayList<String>();
                typeMappings.add(mappings[i]);
            }
        }

        for (int i = 0; fieldMappings != null && i < fieldMappings.size(); i++)  {
            String sMapping = fieldMappings.get(i);
            // A mapping is used only when it splits into exactly two halves, a source field and a
            // target. The target is cut after its first ':', and the attribute is whatever follows
            // the first '.' after that: a target of "T:R.cost" gives the name "R.cost" and the
            // attribute "cost". With no ':' or '.', indexOf gives -1 and the whole string is kept.
            String[] half = sMapping.split(ImportWizardDialog.ARROW_TOKEN);
            if (half != null)  {
                if (half.length == 2)  {
                    String strSource = half[0];
                    int colonPos = half[1].indexOf(':');
                    String strTargetThingTypeName = half[1].substring(0, colonPos + 1);
                    String strTargetName = half[1].substring(colonPos + 1);
                    int dotPos = strTargetName.indexOf('.');
                    String strAttributeName = strTargetName.substring(dotPos + 1);

                    int iSourceIdx = -1;
                    // The source field is looked up among the token names; an absent source or an
                    // empty value leaves the attribute unmapped.
                    if ((iSourceIdx = StringUtils.findToken(tokenFieldNames, strSource, false, false)) >= 0) {
                        String tokenValue = tokenValues[iSourceIdx];
                        if (tokenValue != null)  {
                            if (tokenValue.length() > 0) {
                                FactObject fobj = new FactObject(tokenValue);
                                fobj.setValue(true);
                                // Takes the template field's type when the attribute name is a
                                // field and types the value as String otherwise. When two mappings
                                // target the same attribute, the later one wins in attributeHash.
                                if ((this.thingType != null) && (this.thingType.attributes != null)
                                        && (this.thingType.findField(strAttributeName) >= 0)) {
                                    fobj.type = this.thingType.attributes.get(this.thingType.findField(strAttributeName)).getType();
                                } else
                                    fobj.setValueType("String");
                                attributeHash.put(strAttributeName, fobj);
                            }

                        }
                    }
                }
            }

        }

        // Walks the template so that the list lines up with thingType.attributes index by index,
        // as createFacts requires.
        for (int i=0; i < this.thingType.attributes.size(); i++)  {
            FactObject att = this.thingType.attributes.get(i);
            FactObject attValue = attributeHash.get(att.name);
            if (attValue == null)
               attValue = new FactObject("-", FactObject.ValueType.STRING);
            this.attributeValues.add(attValue);
        }
    }

    public boolean hasFacts()  {
        return ((this.facts != null) && (this.facts.size() != 0));
    }

    /**
     * Makes one value per token, in token order. Types come from the template only when the token
     * count equals the attribute count; otherwise every value is a String. For example, 2 tokens
     * against 3 attributes give two String values, and createFacts then returns early on the size
     * mismatch. Returns false only for null or empty input.
     */
    boolean setAttributeValues(String[] tokenValues)  {
        boolean status = true;

        if ((tokenValues == null) || (tokenValues.length <= 0))
            return false;

        this.attributeValues = new ArrayList<FactObject>();

        for (int i = 0; i < tokenValues.length; i++)
        {
           FactObject fobj = new FactObject(tokenValues[i]);
           fobj.setValue(true);
           if ((this.thingType != null) && (this.thingType.attributes != null)
                   && (this.thingType.attributes.size() == tokenValues.length))
                fobj.type = this.thingType.attributes.get(i).getType();
           else
                fobj.setValueType("String");

           this.attributeValues.add(fobj);
        }

        return status;
    }

    /**
     * Appends one empty value per attribute, typed like that attribute and marked as a value. It
     * adds to any list already present rather than replacing it, so the count only matches the
     * template when attributeValues was null or empty beforehand.
     */
    public void createEmptyAttributes() {
        if (this.thingType == null)
            return;

        for (int i=0; i < this.thingType.attributes.size(); i++) {
            FactObject att = this.thingType.attributes.get(i);
            FactObject attVal = new FactObject("", att.type);
            attVal.isValue = true;
            if (this.attributeValues == null)
                this.attributeValues = new ArrayList<FactObject>();

            this.attributeValues.add(attVal);
        }
    }

    /**
     * Appends the isA fact first, then one fact per attribute value. Returns without any change
     * unless there is exactly one value per template attribute.
     */
    void createFacts()  {
        if (this.attributeValues == null || this.thingType.attributes.size() != this.attributeValues.size())
            return;

        Subject thingID = null;
        // The identifier is the ID field values joined by commas: positions [2,-1], with "Smith"
        // in slot 2 and "42" in thingIDHash, give "Smith,42". With no ID fields, unresolved ones
        // or an empty join, the identifier is the type name plus the counter, such as "Client_7".
        if (this.thingIDFieldNames == null)
            thingID = new Subject(this.thingType.name + "_" + thingsCreated);
        else
            if (this.thingIDFieldPositions != null)  {
                String thingIDValue = "";
                for (int i = 0; i < this.thingIDFieldPositions.length; i++)  {
                    int idx = this.thingIDFieldPositions[i];
                    String currentThingValue = "";
                    if (idx >= 0)
                        currentThingValue = this.attributeValues.get(idx).name;
                    else {
                        currentThingValue = thingIDHash.get(thingIDFieldNames.get(i));
                        if (currentThingValue == null)  currentThingValue = "";
                    }
                    if (i == 0)
                        thingIDValue += currentThingValue;
                    else
                        thingIDValue += "," + currentThingValue;
                }

                if ((thingIDValue != null) && (thingIDValue.length() > 0))
                    thingID = new Subject(thingIDValue);
                else
                    thingID = new Subject(this.thingType.name + "_" + thingsCreated);
            }
            else
                thingID = new Subject(this.thingType.name + "_" + thingsCreated);

        // Attribute facts get a separate Subject built from the identifier, while the isA fact
        // holds thingID itself; makeThingSubjectUnique keeps the same split.
        Subject thingIDRef = new Subject(thingID);
        FactObject thingTypeRef = new FactObject(this.thingType.subject);
        Fact isaFact = new Fact(Fact.FactType.THING, thingID, KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_IS_A, thingTypeRef);

        if (this.facts == null)
            this.facts = new ArrayList<Fact>();

        this.facts.add(isaFact);

        for (int i=0; i < this.attributeValues.size(); i++)
        {
           FactObject attr = this.attributeValues.get(i);  // values
           // "-" marks an unmapped slot from mapAttributeValues and becomes a fact only when empty
           // attributes are allowed. The predicate comes from the template attribute at the same
           // index.
           if ((!attr.name.equals("-")) || (this.allowEmptyAttributes)) {
               Predicate predicateRef = new Predicate(this.thingType.attributes.get(i));   //  predicates
               Fact fact = new Fact(Fact.FactType.THING, thingIDRef, predicateRef, attr);
               this.facts.add(fact);
           }
        }
    }

    /**
     * Creates facts at most once. If createFacts refuses because of a size mismatch, facts stays
     * null and null is returned.
     */
    ArrayList<Fact> toFacts()  {
        if (this.facts == null)  {
            this.createFacts();
        }

        return this.facts;
    }


    /**
     * Returns the subject of the first isA fact, building facts first if needed; null when there
     * is none.
     */
    public Subject getThingSubject() {
        Subject subject = null;

        if (this.facts == null)
            this.createFacts();

        int isaIdx = getIsaFactID();

        if (isaIdx >= 0) {
            Fact isAFact = this.facts.get(isaIdx);
            if (isAFact != null)
                subject = isAFact.subject;
        }
        return subject;
    }

    /**
     * Returns the index of the first fact whose predicate has isA's resourceID, compared by
     * resourceID rather than by reference, or -1 if none.
     */
    int getIsaFactID()   {
        int idx = -1;
        if (this.facts != null) {
            for (int i = 0; i < this.facts.size(); i++) {
                Fact fact = this.facts.get(i);
                if (fact != null) {
                    if (fact.predicate.resourceID.equals(KnowledgeBase.BUILT_IN_UNIVERSAL_PREDICATE_IS_A.resourceID)) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }


    /**
     * Appends "_" and the counter to the current identifier, so "Smith,42" becomes for example
     * "Smith,42_9", then rewrites every fact's subject. The isA fact gets the new subject and
     * every other fact gets the shared copy, each with its parent pointed back at the fact. Does
     * nothing when there is no isA fact.
     */
    public void makeThingSubjectUnique()  {
        if ((this.facts != null) && (this.facts.size() > 0)) {
            Subject thingID = getThingSubject();
            if (thingID != null) {
                thingID = new Subject(thingID.name + "_" + thingsCreated);
                Subject thingIDRef = new Subject(thingID);

                int isaIdx = getIsaFactID();

                if (isaIdx >= 0) {
                    for (int i = 0; i < this.facts.size(); i++) {
                        Fact fact = this.facts.get(i);
                        if (i == isaIdx) {
                            fact.subject = thingID;
                            fact.subject.parent = fact;
                        } else {
                            fact.subject = thingIDRef;
                            fact.subject.parent = fact;
                        }
                    }
                }

            }
        }
    }



    /**
     * Finds the attribute by template position: either an exact name match, or, for a THING
     * attribute, any name containing the given text, so "hasAClient" finds "hasAClient=Client".
     * The first match in template order wins; returns null when the values or the type are
     * missing.
     */
    public FactObject getAttributeValue(String attributeName) {
        FactObject result = null;

        if ((this.attributeValues == null) || (this.thingType == null))
           return result;

        for (int i = 0; i < this.thingType.attributes.size(); i++) {
            FactObject obj = this.thingType.attributes.get(i);
            if (obj != null)
                if ((obj.name.equals(attributeName)) || ((obj.type == FactObject.ValueType.THING) && (obj.name.contains(attributeName)))) {
                    result = this.attributeValues.get(i);
                    break;
                }
        }
        return result;
    }


    /**
     * True when the attribute exists and its slot is non-null; an empty stub from
     * createAttributeValueStubs counts as a value.
     */
    public boolean hasAttributeValue(String attributeName) {
        boolean exists = false;
        if (this.thingType != null)
            if (this.thingType.attributeExists(attributeName)) {
                int attIdx = this.thingType.getAttributeNameIdx(attributeName);
                if (attIdx >= 0 && this.attributeValues != null) {
                    FactObject obj = this.attributeValues.get(attIdx);
                    if (obj != null)
                        exists = true;
                }
            }

        return exists;
    }

    /**
     * Returns the number of value slots, or 0 before any exist; this is the list size, not the
     * number of non-empty values.
     */
    public int getAttributeCount() {
        int attributeCount = 0;

        if (this.attributeValues != null)
            attributeCount = this.attributeValues.size();

        return attributeCount;
    }

}
