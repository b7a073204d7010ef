package ezkb;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Resource implements Comparable<Resource>, Serializable, XMLPersistence {

    //**********************************************************************
    // Resource - Properties
    //**********************************************************************
    Resource parent;
    
    /**
     * Stays null until the first addChild, so each child helper checks for null before using it.
     */
    ArrayList<Resource> children;

    protected UUID resourceID;

    protected String name;

    Date creationDate;	

    // Reference info.
    boolean reference;

    // Where this Objects is a reference, the resourceRef property is not null.
    Resource resourceRef;

    //**********************************************************************
    // Resource - Methods
    //**********************************************************************

    public Resource getParent() {
    	return parent;
    }
    public void setParent(Resource p) {
    	parent = p;
    }

    public UUID getResourceID() {
	return resourceID;
    }
    
    public String getName() {
	return name;
    }
    
    public Date getCreationDate() {
	return creationDate;
    }

    public boolean isReference() {
	return reference;
    }

    public void setReference(boolean b) {
        reference = b;
    }

    public Resource getResourceRef() {
	return resourceRef;
    }

    boolean candidate;

    public boolean isCandidate() {
        return candidate;
    }

    public void setCandidate(boolean b) {
        candidate = b;
    }

    public Resource() {
	// Generates a fresh random ID and stamps the current time; subclass constructors that take
	// their ID and date from elsewhere overwrite these after this runs.
	resourceID = UUID.randomUUID();
	creationDate = new Date();
	reference = false;
    }

    public Resource(String name) {
	this();
	this.name = name;
    }

    public Resource(UUID rID, String rName, Date rDate) {
	// This constructor does not call the no-argument one, so no random ID or current date is made;
	// the caller's values are used as given, nulls included.
	resourceID = rID;
	name = rName;
	creationDate = rDate;		
	reference = false;
    }

    // Copy Constructor, simply create a reference/pointer.
    // Do a shallow copy.
    public Resource(Resource r) {
	// Both branches produce a reference. When r is already a reference, resourceRef takes r's
	// target rather than r itself, so a copy of a copy still points at the original resource.
	// Children are not copied.
	if(r.reference == false) {
	    this.reference = true;
	    this.resourceRef = r;
	    this.resourceID = r.resourceID;
	    this.name = r.name;
	    this.creationDate = r.creationDate;
	    this.parent = r.parent;
	} else {
	    this.reference = true;
	    this.resourceRef = r.resourceRef;
	    this.resourceID = r.resourceID;
	    this.name = r.name;
	    this.creationDate = r.creationDate;
	    this.parent = r.parent;
	}
    }
    
    // Helpers for Resource's with Children.
    public boolean hasChildren() {
    	return children != null && children.size() > 0;
    }
    
    public void addChild(Resource r) {
    	if(children == null) {
    		children = new ArrayList<Resource>();
    	}
    	
    	children.add(r);
    }
    
    public int getChildrenCount() {
    	int childrenCount = 0;
    	if(children != null) {
    		childrenCount = children.size();
    	}
    	
    	return childrenCount;
    }
    
    public void removeChild(Resource r) {
    	if(children != null) {
    		// ArrayList.remove drops only the first equal element and does nothing when r is
    		// absent.
    		children.remove(r);
    	}
    }
    
    public Resource getChild(int idx) {
    	Resource child = null;
    	
    	// A negative or too-large index returns null instead of throwing.
    	if(children != null && idx >= 0 && idx < children.size()) {
    		child = children.get(idx);
    	}
    	
    	return child;
    }
    
    public int compareTo(Resource r2) {
	// Orders by name only, so two resources with the same name but different IDs compare as 0.
	return name.compareTo(r2.name);
    }

    public String toString() {
	return name; 
    }

    public String toReferenceString() {
	return "Refers to (" + this.name + ") with ID of" + 
		" ("+ this.resourceID.toString() + ")"; 
    }

    public boolean valid() {
	if(this.name != null             &&
	   this.resourceID != null       &&
	   this.creationDate != null) {
	    return true;
	}
	return false;
    } 

    public Element toDomElement(Document d) {
	Element e = null;

	if(valid()) {
	    e = d.createElement("resource");
	    e.setAttribute("name", name);
            e.setAttribute("id", resourceID.toString());

	    SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   	    String creationDateString = sdf.format(creationDate);

	    e.setAttribute("creationDate", creationDateString);
	    // isRef is written as "true" or "false", for example "true" for a copy made by the copy
	    // constructor.
	    e.setAttribute("isRef", reference + "");
	} else {
	    return null;
	}

	return e;
    }
}
