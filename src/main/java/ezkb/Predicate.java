/*
 * Represents a named predicate resource that converts to and from a predicate element. The element
 * is either a full definition with an id and text or a reference that carries only a refID.
 */
package ezkb;

import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Predicate extends Resource implements XMLPersistence {

    FactObject factObjectRef;

    public Predicate(Resource r) {
	super(r);
    }

    public Predicate(String s) {
	name = s;
    }

    public Predicate(String p, UUID pID, Date pDate) {
	name = p;
	resourceID = pID;
	creationDate = pDate;	
    }

    public Predicate(Element e) throws Exception {
	if(e.hasAttribute("refID")) {
	    reference = true;
	    resourceID = UUID.fromString(e.getAttribute("refID"));
	} else {
	    resourceID = UUID.fromString(e.getAttribute("id"));	
	    name = e.getTextContent();
	}
    } 

    public String toXml() {
	return "<predicate id='" + resourceID.toString() + "'>" + name + "</predicate>";
    }

    public Element toDomElement(Document d) { 
	Element e = d.createElement("predicate");

	if(reference) {
	    e.setAttribute("refID", resourceID.toString());
	} else {
	    e.setAttribute("id", resourceID.toString());
	    e.setTextContent(name);
	}

	return e;
    }
}
