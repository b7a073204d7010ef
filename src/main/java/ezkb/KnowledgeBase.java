/*
 * Holds everything a knowledge base contains in lists, with thing types and things stored as
 * ordinary facts and found by scanning those facts. Every resource that is not a reference is also
 * indexed by UUID string in resourceHash, which the file reader uses to resolve references and to
 * look up triggers for the launch list. addFact, addThingType and addThing report to the
 * listeners, while putFact and read fill the lists silently. read and write convert to and from
 * the XML file in one fixed section order, and read must run on a new, empty instance.
 */
package ezkb;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The knowledge base: its facts (thing types and things are stored as facts too), rules, actions,
 * triggers and launch list, kept in a .kb XML file.
 */
public class KnowledgeBase
{
    /**
     * Written into the root element by write; read does not check it.
     */
    public static final String VERSION = "1.0";

    /**
     * The built-in predicates have fixed IDs, so facts read back from a file still compare equal
     * to them by resourceID.
     */
    public static final Predicate BUILT_IN_UNIVERSAL_PREDICATE_IS_A = new Predicate("isA", UUID.fromString("00000000-0000-0000-0000-000000000001"), new Date(0));
    public static final Predicate BUILT_IN_UNIVERSAL_PREDICATE_HAS_A = new Predicate("hasA", UUID.fromString("00000000-0000-0000-0000-000000000002"), new Date(0));
    public static final Predicate BUILT_IN_UNIVERSAL_PREDICATE_CALCULATES = new Predicate("calculates", UUID.fromString("00000000-0000-0000-0000-000000000003"), new Date(0));

    /**
     * Taken from the root element's title attribute by read and written back only when not null.
     */
    String title;
    /**
     * Set by both read and write; null until the base is read or saved.
     */
    File file;

    /**
     * Holds GENERAL, THINGTYPE and THING facts together; the lookups below tell them apart by
     * their type field.
     */
    ArrayList<Fact> facts = new ArrayList<Fact>();
    ArrayList<Rule> rules = new ArrayList<Rule>();
    ArrayList<KbAction> actions = new ArrayList<KbAction>();
    ArrayList<Trigger> triggers = new ArrayList<Trigger>();
    /**
     * Holds triggers that are also in triggers; the file stores only their IDs.
     */
    ArrayList<Trigger> launchList = new ArrayList<Trigger>();

    /** Every resource by its UUID string. */
    Hashtable<String, Resource> resourceHash = new Hashtable<String, Resource>();

    /**
     * Listeners are never removed here.
     */
    ArrayList<KbListener> listeners = new ArrayList<KbListener>();

    public KnowledgeBase()
    {
        // Registered first so facts read later can resolve their isA, hasA and calculates
        // references to these shared objects.
        register(BUILT_IN_UNIVERSAL_PREDICATE_IS_A);
        register(BUILT_IN_UNIVERSAL_PREDICATE_HAS_A);
        register(BUILT_IN_UNIVERSAL_PREDICATE_CALCULATES);
    }

    void register(Resource r)
    {
        // References and resources without an ID are skipped; a second resource with the same ID
        // replaces the first in the hash.
        if (r != null && !r.reference && r.resourceID != null)
            resourceHash.put(r.resourceID.toString(), r);
    }

    /**
     * Adds the fact and its parts that are not references, without telling the listeners.
     */
    void putFact(Fact f)
    {
        // The fact is always appended, even if an equal one exists; exists can be checked first.
        facts.add(f);
        register(f.subject);
        register(f.predicate);
        register(f.object);
    }

    //**********************************************************************
    // Listeners
    //**********************************************************************

    public void addKbListener(KbListener l)
    {
        listeners.add(l);
    }

    void fireKbEvent(KbEvent.KnowledgeBaseEventType type, Object param)
    {
        // One event object is shared by every listener.
        KbEvent e = new KbEvent(this, this, type, param);
        for (int i = 0; i < listeners.size(); i++)
        {
            KbListener l = listeners.get(i);
            // Any type other than ADD_FACT and ADD_THING, such as ADD_THINGTYPE, goes to
            // addedThingType.
            if (type == KbEvent.KnowledgeBaseEventType.ADD_FACT)
                l.addedFact(e);
            else if (type == KbEvent.KnowledgeBaseEventType.ADD_THING)
                l.addedThing(e);
            else
                l.addedThingType(e);
        }
    }

    //**********************************************************************
    // Facts
    //**********************************************************************

    public int factsSize()
    {
        return facts.size();
    }

    public Fact getFact(int idx)
    {
        return facts.get(idx);
    }

    public boolean isEmpty()
    {
        return facts.isEmpty();
    }

    public void addFact(Fact f)
    {
        putFact(f);
        fireKbEvent(KbEvent.KnowledgeBaseEventType.ADD_FACT, f);
    }

    public boolean exists(Fact f)
    {
        for (int i = 0; i < facts.size(); i++)
        {
            if (facts.get(i).equals(f))
                return true;
        }
        return false;
    }

    void removeFacts(Fact.FactType type)
    {
        // Runs backwards so removing an element does not shift the ones not yet checked.
        for (int i = facts.size() - 1; i >= 0; i--)
        {
            if (facts.get(i).type == type)
                facts.remove(i);
        }
    }

    /** Removes the GENERAL facts. */
    public void clearKbFacts()
    {
        removeFacts(Fact.FactType.GENERAL);
    }

    /** Removes the THING facts, that is the things. */
    public void clearKbThings()
    {
        removeFacts(Fact.FactType.THING);
    }

    public Subject getSubject(String id)
    {
        // Returns null both for an unknown ID and for an ID held by another kind of resource.
        Resource r = resourceHash.get(id);
        return (r instanceof Subject) ? (Subject) r : null;
    }

    public FactObject getObject(String id)
    {
        Resource r = resourceHash.get(id);
        return (r instanceof FactObject) ? (FactObject) r : null;
    }

    /**
     * The facts whose subject has the resource's ID, references to it included.
     */
    public ArrayList<Fact> getFactsForSubject(Resource r)
    {
        ArrayList<Fact> result = new ArrayList<Fact>();
        for (int i = 0; i < facts.size(); i++)
        {
            Fact f = facts.get(i);
            // Compares IDs, so a reference to the resource matches as well as the resource itself.
            if (f.subject.resourceID.equals(r.resourceID))
                result.add(f);
        }
        return result;
    }

    /**
     * The subject, not a reference, of the first fact of that type whose subject has that name
     * and, when predicate is not null, whose predicate is that one.
     */
    Subject findSubject(Fact.FactType type, Predicate predicate, String sName)
    {
        for (int i = 0; i < facts.size(); i++)
        {
            Fact f = facts.get(i);
            // References are skipped so the result is the defining subject, and the first match in
            // fact order wins.
            if (f.type == type && !f.subject.reference && f.subject.name.equals(sName)
                    && (predicate == null || f.predicate.resourceID.equals(predicate.resourceID)))
                return f.subject;
        }
        return null;
    }

    //**********************************************************************
    // Thing types
    //**********************************************************************

    public void addThingType(ThingType tt)
    {
        // The type is stored only as its facts, and getThingTypeAsObject builds it back from them.
        ArrayList<Fact> ttFacts = tt.toFacts();
        for (int i = 0; i < ttFacts.size(); i++)
            putFact(ttFacts.get(i));
        // Fired once for the whole type, after all its facts are in.
        fireKbEvent(KbEvent.KnowledgeBaseEventType.ADD_THINGTYPE, tt);
    }

    public Enumeration<String> getThingTypeNames()
    {
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < facts.size(); i++)
        {
            Fact f = facts.get(i);
            // One type has several facts with the same subject name, so names are kept once, in
            // first-seen order.
            if (f.type == Fact.FactType.THINGTYPE && !names.contains(f.subject.name))
                names.add(f.subject.name);
        }
        return names.elements();
    }

    public Resource getThingType(String sName)
    {
        return findSubject(Fact.FactType.THINGTYPE, null, sName);
    }

    public boolean hasThingType(String sName)
    {
        return getThingType(sName) != null;
    }

    public ThingType getThingTypeAsObject(String sName)
    {
        // Builds a new ThingType each call from every fact about the subject, so changes to it do
        // not change the stored facts.
        Subject s = findSubject(Fact.FactType.THINGTYPE, null, sName);
        if (s == null)
            return null;
        return new ThingType(s, getFactsForSubject(s));
    }

    /**
     * hasA facts give attributes and calculates facts static ones; null when the type has none.
     */
    public ArrayList<Attribute> getThingTypeCharacteristics(String sName)
    {
        ThingType tt = getThingTypeAsObject(sName);
        // An unknown type and a type with no attributes both give null, not an empty list.
        if (tt == null || tt.getAttributeCount() == 0)
            return null;
        return tt.attributes;
    }

    public boolean hasThingTypeCharacteristic(String sThingType, String sCharacteristic)
    {
        ThingType tt = getThingTypeAsObject(sThingType);
        return tt != null && tt.attributeExists(sCharacteristic);
    }

    //**********************************************************************
    // Things
    //**********************************************************************

    public void addThing(Thing t)
    {
        // A thing with no facts is neither added nor reported to the listeners.
        ArrayList<Fact> tFacts = t.toFacts();
        if (tFacts == null)
            return;
        // A name already used by a thing is made unique through the thing itself.
        if (hasThing(t.getThingSubject().name))
            t.makeThingSubjectUnique();
        for (int i = 0; i < tFacts.size(); i++)
            putFact(tFacts.get(i));
        // Fired once after all the thing's facts are stored.
        fireKbEvent(KbEvent.KnowledgeBaseEventType.ADD_THING, t);
    }

    public Resource getThing(String sName)
    {
        // Things are found by their isA fact, which separates a thing from other THING facts with
        // the same subject name.
        return findSubject(Fact.FactType.THING, BUILT_IN_UNIVERSAL_PREDICATE_IS_A, sName);
    }

    public boolean hasThing(String sName)
    {
        return getThing(sName) != null;
    }

    /**
     * The subjects of the isA facts whose object is that type; null when there are none.
     */
    public ArrayList<Resource> getThingsOfThingType(String sThingType)
    {
        ArrayList<Resource> things = null;
        for (int i = 0; i < facts.size(); i++)
        {
            Fact f = facts.get(i);
            // Matches the object by name, not by ID, and does not check the fact type.
            if (f.predicate.resourceID.equals(BUILT_IN_UNIVERSAL_PREDICATE_IS_A.resourceID) && f.object.name.equals(sThingType))
            {
                if (things == null)
                    things = new ArrayList<Resource>();
                things.add(f.subject);
            }
        }
        return things;
    }

    public FactObject getThingAttributesValue(Resource thing, String sCharacteristic)
    {
        ArrayList<Fact> thingFacts = getFactsForSubject(thing);
        for (int i = 0; i < thingFacts.size(); i++)
        {
            Fact f = thingFacts.get(i);
            // Matches the predicate by name, not by ID; the first such fact of the thing gives the
            // value.
            if (f.predicate.name.equals(sCharacteristic))
                return f.object;
        }
        return null;
    }

    /**
     * One code for each fact whose subject is named by the characteristic and whose object is a
     * Code; null when there are none.
     */
    public CodeList getMappedCodeList(String sCharacteristic)
    {
        CodeList codeList = null;
        for (int i = 0; i < facts.size(); i++)
        {
            Fact f = facts.get(i);
            // The subject is matched by name, so facts of any type about a subject with that name
            // count.
            if (f.subject.name.equals(sCharacteristic) && f.object.type == FactObject.ValueType.CODE)
            {
                if (codeList == null)
                    codeList = new CodeList(sCharacteristic, null);
                // Each matching fact adds a code, so duplicates are kept as separate entries.
                codeList.addCode(f.object.name, f);
            }
        }
        return codeList;
    }

    //**********************************************************************
    // Actions, rules and triggers
    //**********************************************************************

    public void addAction(KbAction a)
    {
        // Also registered, so launch list or trigger references by ID can find it.
        actions.add(a);
        register(a);
    }

    public int triggersSize()
    {
        return triggers.size();
    }

    public Trigger getTrigger(int idx)
    {
        return triggers.get(idx);
    }

    public boolean launchListContains(Trigger t)
    {
        return launchList.contains(t);
    }

    public void addToLaunchList(Trigger t)
    {
        launchList.add(t);
    }

    public void removeFromLaunchList(Trigger t)
    {
        launchList.remove(t);
    }

    //**********************************************************************
    // The .kb file
    //**********************************************************************

    /**
     * Reads a .kb file into this (new) knowledge base. Every rule, action and trigger read runs
     * with appContext, which holds this knowledge base from here on. Listeners are not told.
     */
    public void read(File f, ApplicationRuleContext appContext) throws Exception
    {
        // Entity expansion and external DTD loading are turned off before parsing.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs when reading the file
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        Element root = dbf.newDocumentBuilder().parse(f).getDocumentElement();
        title = root.getAttribute("title");
        // Set before the sections are read, so a failure below leaves file already set on this
        // instance.
        file = f;
        // Set before rules, actions and triggers are built, so the objects made below find this
        // base through the context.
        appContext.kb = this;

        // Facts are read first so the rules and triggers that follow can find them through
        // resourceHash.
        ArrayList<Element> elems = getSectionElements(root, "facts", "fact");
        for (int i = 0; i < elems.size(); i++)
            putFact(new Fact(elems.get(i)));
        // References are resolved once every fact is known.
        for (int i = 0; i < facts.size(); i++)
            facts.get(i).fixReferences(resourceHash);

        // Each rule is registered so triggers read later can look it up by ID.
        elems = getSectionElements(root, "rules", "rule");
        for (int i = 0; i < elems.size(); i++)
        {
            Rule r = new Rule(appContext, elems.get(i));
            rules.add(r);
            register(r);
        }

        elems = getSectionElements(root, "actions", "action");
        for (int i = 0; i < elems.size(); i++)
        {
            // The action type comes from the element and is resolved by Rule; the context is set
            // on the result here as well.
            KbAction a = Rule.createAction(elems.get(i), appContext);
            a.setContext(appContext);
            addAction(a);
        }

        elems = getSectionElements(root, "triggers", "trigger");
        for (int i = 0; i < elems.size(); i++)
        {
            Element e = elems.get(i);
            String sType = e.getAttribute("type");
            Trigger t;
            // The type attribute chooses the class; an unknown or missing type gives a plain
            // Trigger.
            if (sType.equals(Trigger.KEYWORD_PERIODIC))
                t = new PeriodicTrigger(e, resourceHash, appContext);
            else if (sType.equals(Trigger.KEYWORD_FILEINDIR))
                t = new FileInDirectoryTrigger(e, resourceHash);
            else
                t = new Trigger(e, resourceHash, appContext);
            triggers.add(t);
            register(t);
        }

        // Must come after the triggers section, since each entry only names a trigger by refID.
        elems = getSectionElements(root, "launchList", "trigger");
        for (int i = 0; i < elems.size(); i++)
        {
            // An unknown ID, or one held by something other than a trigger, is skipped.
            Resource t = resourceHash.get(elems.get(i).getAttribute("refID"));
            if (t instanceof Trigger)
                launchList.add((Trigger) t);
        }
    }

    static ArrayList<Element> getSectionElements(Element root, String sSection, String sTag)
    {
        Element section = EzUtils.findFirstChildElementByTagName(root, sSection);
        // A missing section reads as empty, so a file without, say, actions still loads.
        if (section == null)
            return new ArrayList<Element>();
        return EzUtils.getChildElementsByTagName(section, sTag);
    }

    /**
     * Writes the knowledge base to f, which becomes its file. Rules and actions are written
     * before the triggers that name them.
     */
    public void write(File f) throws Exception
    {
        // Builds the whole document in memory before anything is written to f.
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = d.createElement("kb");
        if (title != null)
            root.setAttribute("title", title);
        root.setAttribute("version", VERSION);
        d.appendChild(root);

        appendSection(d, root, "facts", facts);
        appendSection(d, root, "rules", rules);
        appendSection(d, root, "actions", actions);
        appendSection(d, root, "triggers", triggers);

        // Stores only the ID of each launch list trigger; read resolves these after the triggers
        // section.
        Element launchElem = d.createElement("launchList");
        root.appendChild(launchElem);
        for (int i = 0; i < launchList.size(); i++)
        {
            Element e = d.createElement("trigger");
            e.setAttribute("refID", launchList.get(i).resourceID.toString());
            launchElem.appendChild(e);
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(d), new StreamResult(f));
        // Set only after the transform returns, so a failed write keeps the previous file.
        file = f;
    }

    /**
     * Items that are not valid give no element and are left out.
     */
    static void appendSection(Document d, Element root, String sSection, ArrayList<? extends Resource> items)
    {
        Element section = d.createElement(sSection);
        root.appendChild(section);
        for (int i = 0; i < items.size(); i++)
        {
            // Each item builds its own element; null means it is left out.
            Element e = items.get(i).toDomElement(d);
            if (e != null)
                section.appendChild(e);
        }
    }
}
