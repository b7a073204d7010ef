/*
 * Defines a trigger meant to fire on a fixed period. It is built either from a unit and a count or
 * from a trigger element, and it is written back to an element with period and unit attributes
 * that the element constructor reads again. The unit is written as its enum name, such as MINUTES,
 * which translateUnits parses back regardless of case.
 */
package ezkb;

import java.text.SimpleDateFormat;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PeriodicTrigger extends Trigger {

    PeriodicTriggerRunner.PeriodUnits unit;
    int			    period;

    public PeriodicTrigger(PeriodicTriggerRunner.PeriodUnits unit,
	    int period
    ) {
	this.unit = unit;
	this.period = period;
	this.type = TriggerType.PERIODIC;
	// Example: unit MINUTES and period 5 give the name "Periodic Trigger:5 MINUTES".
	this.name = "Periodic Trigger:" + period + " " + this.unit.toString();
    }

  public PeriodicTrigger(Element e,
	Hashtable<String, Resource> resourceHash,
	ApplicationRuleContext appContext) throws Exception {
	super(e, resourceHash, appContext);

	String sPeriod = e.getAttribute("period");

	// DOM getAttribute yields an empty string for a missing attribute, so the length check rejects
	// an absent period; non-numeric text makes parseInt throw NumberFormatException.
	if(sPeriod != null && sPeriod.length() > 0) {
	    period = Integer.parseInt(sPeriod);
	} else {
	    throw new Exception("Invalid Constructor.  Period attribute is empty.");
	}

	// Possible: "Seconds", "Minutes", "Hours"
	String sUnit = e.getAttribute("unit");

	if(sUnit != null && sUnit.length() > 0) {
	    // Unrecognized unit text does not fail here; translateUnits turns it into SECONDS.
	    unit = PeriodicTriggerRunner.translateUnits(sUnit);
	} else {
	    throw new Exception("Invalid Constructor.  Unit attribute is empty.");
	}
    }

    @Override
    public String toString() {
	String rs = super.toString();	

	return rs;
    }

    @Override
    public Element toDomElement(Document d) {
	Element e = null; 

	// An invalid trigger serializes to null, so callers must handle a null element.
	if(this.valid()) {
	    e = d.createElement("trigger");
	
	    e.setAttribute("id", resourceID.toString());
	    e.setAttribute("name", name);	
	    e.setAttribute("type", translateType(type));

	    SimpleDateFormat sdf;
	    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String creationDateString = sdf.format(creationDate);
	    e.setAttribute("creationDate", creationDateString);	

	    e.setAttribute("period", period + "");
	    e.setAttribute("unit", unit.toString());

	    if(rules != null && rules.size() > 0) {
	    	addRulesToElement(e, d);
	    } // Else - Trigger with no rules.
	    
	    if(actions != null && actions.size() > 0) {
	    	addActionsToElement(e, d); 
	    }
	}

	return e;
    }
}
