package ezkb;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class models a Fact, which takes the form of (subject,predicate,object)
 */
public class Fact extends Resource implements XMLPersistence
{
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * setFactType matches these strings ignoring case, so "thing type" maps to THINGTYPE, while
     * factTypeToString always writes them back with this exact capitalisation.
     */
    public static final String FACT_TYPE_GENERAL = "General";
    public static final String FACT_TYPE_THING = "Thing";
    public static final String FACT_TYPE_THINGTYPE = "Thing Type";
    
    /**
     * fixReferences puts this in place of the name when a referenced resource ID is not found in
     * the hash.
     */
    public static final String BAD_REFERENCE_KEYWORD = "BAD REFERENCE!";

    public enum FactType {GENERAL, THING, THINGTYPE};
    
    /**
     * Stays GENERAL unless setFactType recognises the given string or a constructor sets it.
     */
    FactType type = FactType.GENERAL;
    /**
     * Every constructor or setter that fills these three parts also points the part's parent back
     * at this fact and registers it through addChild. hasReference, hasVariables, contains, equals
     * and toString read all three, so they need them set first.
     */
    Subject subject;
    Predicate predicate;
    FactObject object;
    
    public FactType getType() { return type; }
    public Subject getSubject() { return subject; }
    public Predicate getPredicate() { return predicate; }
    public FactObject getObject() { return object; }
    
    /**
     * Leaves subject, predicate and object null, so valid() is false until setSubject,
     * setPredicate and setObject have all been called.
     */
    public Fact()
    {
        setFactType(FACT_TYPE_GENERAL);
    }
    
    /**
     * Constructor
     * @param factTypeString a type attribute for this fact (e.g. "Thing")
     */
    public Fact(String factTypeString)
    {
        setFactType(factTypeString);
    }
    
    /**
     * Builds a new Subject, Predicate and FactObject from plain names. Each one is parented and
     * added in the order subject, predicate, object.
     */
    public Fact(FactType ft, String subjectName, String predicateName, String objectName, FactObject.ValueType objectType)
    {
        type = ft;
        
        subject = new Subject(subjectName);
        subject.parent = this;
        addChild( subject );

        predicate = new Predicate(predicateName);
        predicate.parent = this;
        addChild( predicate );

        object = new FactObject(objectName, objectType);
        object.parent = this;
        addChild( object );
    }

    /**
     * The passed FactObject itself is adopted rather than rebuilt, so its parent field is
     * overwritten to point at this fact.
     */
    public Fact(FactType ft, String subjectName, String predicateName, FactObject fo)
    {
        type = ft;
        
        subject = new Subject(subjectName);
        subject.parent = this;
        addChild( subject );

        predicate = new Predicate(predicateName);
        predicate.parent = this;
        addChild( predicate );

        object = fo;
        object.parent = this;
        addChild( object );
    }

    /**
     * All three passed parts are adopted as they are. If a part was already held by another fact,
     * its parent now points here.
     */
    public Fact(FactType ft, Subject s, Predicate p, FactObject fo)
    {
        type = ft;
        
        subject = s;
        subject.parent = this;
        addChild( subject );
        
        predicate = p;
        predicate.parent = this;
        addChild( predicate );
        
        object = fo;
        object.parent = this;
        addChild( object );
    }

    /**
     * The given Subject goes to a new Subject constructor, and only that new instance is parented
     * and added; s itself is left untouched.
     */
    public Fact(FactType ft, Subject s, String sp, String objectName, FactObject.ValueType objectType)
    {
        type = ft;
        
        subject = new Subject(s);
        subject.parent = this;
        addChild( subject );
        
        predicate = new Predicate(sp);
        predicate.parent = this;
        addChild( predicate );
        
        object = new FactObject(objectName, objectType);
        object.parent = this;
        addChild( object );
    }

    /**
     * Both s and f are handed to constructors, and only the resulting new instances are parented
     * and added.
     */
    public Fact(FactType ft, Subject s, String sp, FactObject f)
    {
        type = ft;
        
        subject = new Subject(s);
        subject.parent = this;
        addChild( subject );
        
        predicate = new Predicate(sp);
        predicate.parent = this;
        addChild( predicate );
        
        object = new FactObject(f);
        object.parent = this;
        addChild( object );
    }

    public Fact(FactType ft, Subject s, Predicate p, String objectName, FactObject.ValueType objectType)
    {
        type = ft;
        
        subject = new Subject(s);
        subject.parent = this;
        addChild( subject );
        
        predicate = new Predicate(p);
        predicate.parent = this;
        addChild( predicate );
        
        object = new FactObject(objectName, objectType);
        object.parent = this;
        addChild( object );
    }

    public Fact(FactType ft, String s, Predicate p, String objectName, FactObject.ValueType objectType)
    {
        type = ft;
        
        subject = new Subject(s);
        subject.parent = this;
        addChild( subject );
        
        predicate = new Predicate(p);
        predicate.parent = this;
        addChild( predicate );
        
        object = new FactObject(objectName, objectType);
        object.parent = this;
        addChild( object );
    }

    public Fact(FactType ft, String s, Predicate p, FactObject f)
    {
        type = ft;
        
        subject = new Subject(s);
        subject.parent = this;
        addChild( subject );
        
        predicate = new Predicate(p);
        predicate.parent = this;
        addChild( predicate );
        
        object = new FactObject(f);
        object.parent = this;
        addChild( object );
    }

    /**
     * Constructor. Accepts a DOM element as a parameter and will attempt to
     * turn the DOM element into a Fact by reading attributes and elements in
     * expected ways.
     * @param factElement
     * @throws Exception 
     */
    public Fact(Element factElement) throws Exception
    {
        if (factElement.getNodeName().equals("fact"))
        {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            
            // A missing or malformed creationDate makes parse throw ParseException, and a bad id
            // makes UUID.fromString throw IllegalArgumentException. Either one escapes through the
            // declared throws Exception.
            creationDate = sdf.parse( factElement.getAttribute("creationDate") );
            resourceID = UUID.fromString( factElement.getAttribute("id") );
            
            // An unrecognised type attribute leaves the type at GENERAL.
            setFactType( factElement.getAttribute("type") );
            
            Element subjElement = EzUtils.findFirstElementByTagName( factElement, "subject" );
            subject = new Subject(subjElement);
            subject.parent = this;
            addChild( subject );
            
            Element predElement = EzUtils.findFirstElementByTagName( factElement, "predicate" );
            predicate = new Predicate(predElement);
            predicate.parent = this;
            addChild( predicate );

            Element objElement = EzUtils.findFirstElementByTagName( factElement, "object" );
            object = new FactObject(objElement);
            object.parent = this;
            addChild( object );
        }
    }

    /**
     * True when any one of the three parts is flagged as a reference to another resource.
     */
    public boolean hasReference()
    {
        if ( subject.reference||predicate.reference||object.reference )
            return true;
        else
            return false;
    }

    /**
     * A "?" anywhere in any part's name counts as a variable, so subject "?x" or object "what?"
     * both give true.
     */
    public boolean hasVariables()
    {
        if (subject.name.contains("?")||predicate.name.contains("?")||object.name.contains("?"))
            return true;
        else
            return false;
    }    
    
    /**
     * Compares subject and predicate by resource ID and the object by value type.
     * Thing and thing type objects are compared by resource ID, all others by name.
     * @param f2
     * @return 
     */
    public boolean equals(Fact f2)
    {
        boolean result = false;
        
        // Subject and predicate match on resourceID alone; their names are ignored, so two facts
        // with renamed but identical-ID parts still match.
        if ( this.subject.resourceID.equals(f2.subject.resourceID) && this.predicate.resourceID.equals(f2.predicate.resourceID) )
            if ( this.object.type == f2.object.type )
            {
                // Objects that are neither THING nor THINGTYPE match on name. For example, two
                // such objects named "5" are equal even if their resource IDs differ. THING and
                // THINGTYPE objects match on resourceID, so two things both named "Rex" but with
                // different IDs are not equal.
                if ( (this.object.type != FactObject.ValueType.THING) && (this.object.type != FactObject.ValueType.THINGTYPE) )
                {
                    if ( this.object.name.equals(f2.object.name)==true )
                        result = true;
                }
                else
                {
                    if ( this.object.resourceID.equals(f2.object.resourceID)==true )
                        result = true;
                }
            }
                
        return result;
    }
    
    /**
     * This method updates the names of subject, predicate, and object with the names
     * of the resources they refer to.
     * @param resourceHash 
     */
    public void fixReferences( Hashtable<String, Resource> resourceHash )
    {
        // Each part marked as a reference is looked up by its resourceID string, so the hash must
        // be keyed by UUID.toString(). A hit copies the referenced resource's current name into
        // the part. A miss sets the name to BAD_REFERENCE_KEYWORD and leaves resourceRef null.
        // Parts not marked as references keep their own names.
        if ( subject.reference==true )
        {
            subject.resourceRef = resourceHash.get( subject.resourceID.toString() );
            
            if ( subject.resourceRef != null )
                subject.name = subject.resourceRef.name;
            else
                subject.name = BAD_REFERENCE_KEYWORD;
        }
        if ( predicate.reference==true )
        {
            predicate.resourceRef = resourceHash.get( predicate.resourceID.toString() );
            
            if ( predicate.resourceRef != null )
                predicate.name = predicate.resourceRef.name;
            else
                predicate.name = BAD_REFERENCE_KEYWORD;
        }
        if ( object.reference==true )
        {
            object.resourceRef = resourceHash.get( object.resourceID.toString() );
            
            if ( object.resourceRef != null )
                object.name = object.resourceRef.name;
            else
                object.name = BAD_REFERENCE_KEYWORD;
        }
    }
    
    /**
     * Acts only when the predicate is already a reference. The lookup result is stored in
     * resourceRef before it is checked. On a miss, resourceRef becomes null while the name and
     * resourceID keep their old values, and no BAD_REFERENCE_KEYWORD is written.
     */
    public void setPredicateReferenceTo( UUID resourceID, Hashtable<String, Resource> resourceHash )
    {
        if ( predicate.reference==true )
        {
            predicate.resourceRef = resourceHash.get( resourceID.toString() );
            if ( predicate.resourceRef != null )
            {
                predicate.name = predicate.resourceRef.name;
                predicate.resourceID = resourceID;
            }
        }
    }
    
    /**
     * Looks for the keyword in subject, predicate, or object
     * @param keyword
     * @param matchCase
     * @return 
     */
    public boolean contains( String keyword, boolean matchCase )
    {
        // Case-sensitive substring test on the three names. For example, "cat" does not match
        // object "Cats" here, but it does when matchCase is false.
        if ( matchCase==true )
        {
            if ( subject.name.contains(keyword)||predicate.name.contains(keyword)||object.name.contains(keyword))
                return true;
            else
                return false;
        }
        else
        {
            // toLowerCase() with no argument uses the default locale, so case-insensitive matching
            // follows the platform's locale rules.
            String keywordLower = keyword.toLowerCase();
            String subjNameLower = subject.name.toLowerCase();
            String predNameLower = predicate.name.toLowerCase();
            String objNameLower = object.name.toLowerCase();
            
            if ( subjNameLower.contains(keywordLower)||predNameLower.contains(keywordLower)||objNameLower.contains(keywordLower) )
                return true;
            else
                return false;
        }
    }
    
    /**
     * A string matching none of the three constants leaves type unchanged. A null string throws
     * NullPointerException, because equalsIgnoreCase is called on it.
     */
    public void setFactType( String factTypeString )
    {
        if ( factTypeString.equalsIgnoreCase(FACT_TYPE_GENERAL)==true )
            type = FactType.GENERAL;
        else if ( factTypeString.equalsIgnoreCase(FACT_TYPE_THING)==true )
            type = FactType.THING;
        else if ( factTypeString.equalsIgnoreCase(FACT_TYPE_THINGTYPE)==true )
            type = FactType.THINGTYPE;
    }
    
    public String factTypeToString()
    {
        if ( type==FactType.GENERAL )
            return FACT_TYPE_GENERAL;
        else if ( type==FactType.THING )
            return FACT_TYPE_THING;
        else if ( type==FactType.THINGTYPE )
            return FACT_TYPE_THINGTYPE;
        else
            return null;
    }
    
    /**
     * s must be non-null, since its parent is set right away. Its previous parent is overwritten.
     */
    public void setSubject( Subject s )
    {
        subject = s;
        subject.parent = this;
        addChild( subject );
    }
    
    public void setPredicate( Predicate p )
    {
        predicate = p;
        predicate.parent = this;
        addChild( predicate );
    }
    
    /**
     * The value type is applied from the string before the object is parented and added. How
     * unknown strings are handled is up to FactObject.setValueType.
     */
    public void setObject( FactObject o, String sValueType )
    {
        object = o;
        
        object.setValueType( sValueType );
        
        object.parent = this;
        addChild( object );
    }
    
    @Override
    public boolean valid()
    {
        // Checks only that the three parts are present; it does not check the resource ID, the
        // creation date or the names.
        if ( subject != null && predicate != null && object != null )
            return true;
        else
            return false;
    }
    
    @Override
    public Element toDomElement( Document d )
    {
        Element e = null;
        
        // A fact missing any part produces null instead of a partial element, so callers must
        // check the result before appending it.
        if ( valid() )
        {
            e = d.createElement("fact");
            e.setAttribute("id", resourceID.toString());
            e.setAttribute("type", factTypeToString() );
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            String creationDateString = sdf.format(creationDate);
            e.setAttribute("creationDate", creationDateString );

            e.appendChild( subject.toDomElement(d) );
            e.appendChild( predicate.toDomElement(d) );
            e.appendChild( object.toDomElement(d) );            
            return e;
        }
        else
            return null;
    }
    
    /**
     * Shows names only, so a resolved reference prints the referenced resource's name and an
     * unresolved one prints BAD_REFERENCE_KEYWORD.
     */
    @Override
    public String toString()
    {
        //Fact[x,y,z]
        return "Fact[" + subject.name + "," + predicate.name + "," + object.name + "]";
    }
}
