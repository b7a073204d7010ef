/*
 * Defines a rule: a named list of conditions and a list of actions that can be loaded from a rule
 * element and written back to one. execute matches the knowledge base's facts against the first
 * condition and narrows the result with each later condition. It then hands the remaining bound
 * facts to every action through a fresh context. A context of type ALL is required; alert actions
 * also need an application context.
 */
package ezkb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Rule extends Resource {

    /**
     * Operator keyword spellings; the combined forms are two words separated by a space, e.g. "LT
     * EQ" and "GT EQ".
     */
    public static final String KEYWORD_OPERATOR_EQUAL                = "EQ";
    public static final String KEYWORD_OPERATOR_NOT_EQUAL            = "NEQ";
    public static final String KEYWORD_OPERATOR_EQUAL_IGNORECASE     = "EQIC";

    public static final String KEYWORD_OPERATOR_LESSTHAN             = "LT";
    public static final String KEYWORD_OPERATOR_GREATERTHAN          = "GT";

    public static final String KEYWORD_OPERATOR_LESSTHAN_OR_EQUALTO     = "LT EQ";
    public static final String KEYWORD_OPERATOR_GREATERTHAN_OR_EQUALTO  = "GT EQ";

    public static final String KEYWORD_OPERATOR_CONTAINS             = "Contains";
    public static final String KEYWORD_OPERATOR_NOTCONTAINS          = "Not Contain";
    public static final String KEYWORD_OPERATOR_EMPTY                = "Empty";
    public static final String KEYWORD_OPERATOR_NOTEMPTY             = "Not Empty";

    public static final String VARIABLE_INDICATOR = "?";

    ArrayList<RuleCondition> conditions;
    ArrayList<KbAction> actions;

    ActionContext context;
    /**
     * Set to context only when that context is an ApplicationRuleContext; calling setContext with
     * another kind of context leaves the earlier value in place.
     */
    ApplicationRuleContext appContext;

    public void setContext(ActionContext context) {
        this.context = context;
	if(context != null && context instanceof ApplicationRuleContext) {
	    appContext = (ApplicationRuleContext) context;
	}
    }

    public Rule(ActionContext context, String ruleName) {
        conditions = new ArrayList<RuleCondition>();
	actions = new ArrayList<KbAction>();

	this.name = ruleName;
	this.context = context;

	if(context != null && context instanceof ApplicationRuleContext) {
	    appContext = (ApplicationRuleContext) context;
	}
    }

    public Rule(ActionContext context, Element ruleElement) 
	throws Exception {

	conditions = new ArrayList<RuleCondition>();
	actions = new ArrayList<KbAction>();

	this.context = context;
	if(context != null && context instanceof ApplicationRuleContext) {
	    appContext = (ApplicationRuleContext) context;
	}

	// Any other element name leaves the rule with the random ID and current date from Resource()
	// and a null name, so valid() returns false.
	if(ruleElement.getNodeName().equals("rule")) {	    
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String sCreationDate = null;

	    try {
	        sCreationDate = ruleElement.getAttribute("creationDate");
  	        // An absent attribute gives an empty string, which fails to parse just like a
  	        // malformed date; in both cases the rule gets the current time.
  	        creationDate = sdf.parse(sCreationDate);
	    } catch (Exception e) {
		KbFrame.logger.log(Level.WARNING, "Creation Date of rule is invalid!" + 
		    sCreationDate);

		creationDate = new Date(); // Take default instead of having exception
					   // thrown.
	    }

	    // Unlike the date, a missing or malformed id is not caught: UUID.fromString throws and the
	    // rule fails to load.
	    resourceID = UUID.fromString(ruleElement.getAttribute("id"));
	    name = ruleElement.getAttribute("name");

	    NodeList elemChildren = ruleElement.getChildNodes();
	    for(int i = 0; i < elemChildren.getLength(); i++) {
		Node n = elemChildren.item(i);

		// Text and comment nodes between children are skipped. Conditions keep their document
		// order, which matters because the first condition drives matching.
		if(n.getNodeType() == Node.ELEMENT_NODE) {
		   String sNodeName = n.getNodeName();
		   if(sNodeName.equals("condition")) {

			String sType = ((Element)n).getAttribute("type");

			RuleCondition rc = null;
			if(sType.equals("group")) {
			    rc = new RuleConditionGroup((Element)n);
                        } else if(sType.equals("fieldGroup")) {
                    	    // Field groups need the knowledge base from the context at parse time,
                    	    // unlike the other condition types.
                    	    rc = new RuleConditionFieldGroup(context.kb, ((Element)n));		
			} else if(sType.equals("triple")) {
			    rc = new RuleConditionTriple((Element)n);
			} else if(sType.equals("expression")) {
			    rc = new RuleCondition((Element)n);
			} else {
			    // An unknown condition type rejects the whole rule, as an unknown action type does.
			    throw new Exception("Unknown condition type: " + sType);
			}
		
			conditions.add(rc);
		   } else if(sNodeName.equals("action")) {
			actions.add(createAction((Element)n, appContext));
		   }
		} // Not an element.
	    }
	}
    }

    /**
     * Builds an action from its element by the type attribute.
     */
    static KbAction createAction(Element n, ApplicationRuleContext appContext) throws Exception {
			// Type names must match exactly, including case, so "add" throws; only Fire receives
			// the application context, which may be null.
			KbAction ra = null;
			String sType = n.getAttribute("type");

			if(sType.equals("Add")) {
			    ra = new AddFactRuleAction(n);
			} else if(sType.equals("Alert")) {
			    ra = new AlertRuleAction(n);
			} else if(sType.equals("Fire")) {
			    ra = new FireAction(n, appContext);
			} else if(sType.equals("Command")) {
			    ra = new KbCommandAction(n);
			} else if(sType.equals("Import")) {
			    ra = new ImportAction(n);
			} else {
			    throw new Exception("Unknown action type: " + 
				sType);
			}

			return ra;
    }

    public void setConditions(ArrayList<RuleCondition> conds) {
	// A null list is ignored and the current list is kept; a non-null list is stored as given, so
	// later changes the caller makes show up in the rule.
	if(conds != null) {
		conditions = conds;
	}
    }

    public void setActions(ArrayList<KbAction> acts) {
	if(acts != null) {
	    actions = acts;
	}
    }

    public boolean valid() {
	if(conditions.size() == 0 || actions.size() == 0 || name == null) {
	    return false;
	}

	return true;
    }

    public void execute() throws Exception {
	// Any other context type, or a null context, throws Invalid Context before anything is written
	// to the console.
	if(null != context && ActionContext.ContextType.ALL == context.contextType) {
	    context.console.writeToConsole("***** Firing Rule[" + name + "] ******");

	    // The first condition drives matching; each later one then filters the matched facts.
	    RuleCondition rc = conditions.get(0);
	    ArrayList<BoundFact> subset = new ArrayList<BoundFact>();

	    try {
	        if(rc instanceof RuleConditionGroup) {
	    	  context.console.writeToConsole("RuleConditionGroup " +
			"Evaluating Facts against these conditions...");
	          // A group evaluates all facts in one call and returns the bound subset itself; a
	          // single condition is tested fact by fact, and each match is wrapped in a BoundFact.
	          subset = ((RuleConditionGroup) rc).evaluate(context.kb.facts);
	        } else {
	    	  context.console.writeToConsole("RuleCondition is not a group.  " +
			"Evaluating Facts against single condition...");
	    	  for(int i = 0; i < context.kb.factsSize(); i++) {
	    	    Fact f = context.kb.getFact(i);
	
	    	    if(rc.match(f)){
			subset.add(new BoundFact(f));
	    	    }
	  	  }
	        }
	        for(int c = 1; c < conditions.size(); c++) {
	    	  // Walking backwards lets remove(i) drop an entry without shifting the ones still to
	    	  // be checked. Example: with 10 facts, 4 match the first condition and the second
	    	  // keeps 2, so 2 facts reach the actions.
	    	  for(int i = subset.size() - 1; i >= 0; i--) {
	    	    if(!conditions.get(c).match(subset.get(i)))
			subset.remove(i);
	    	  }
	        }
	    } catch (Exception e) {
	   	// A failure during matching ends this firing without running any action, but the closing
	   	// banner is still printed.
	   	context.console.writeToConsole("Error: " + e.toString()); 	
	   	context.console.writeToConsole("***** End of firing Rule[" + name + "] *****");
	    	return;
	    }
	
	    // Output Rule's Matching Fact Subset
	    if(subset.size() > 0) {
	   	context.console.writeToConsole("#" + subset.size() + " facts matched the rule's conditions.");
		for(int i = 0; i < subset.size(); i++) {
	    	    context.console.writeToConsole("Match: " + subset.get(i));
	    	}
	
	    	context.console.writeToConsole("#" + actions.size() + " actions to execute against the matched facts.");
	
	    	for(int i = 0; i < actions.size(); i++) {
	    	    KbAction ra = actions.get(i);
	
		    // Each action gets its own context carrying the matched subset, the console, the
		    // context type and the knowledge base of this rule's context.
		    RuleContext rContext = new RuleContext();
	 	    rContext.subset = subset;
		    rContext.console = context.console;
		    rContext.contextType = context.contextType;
		    rContext.kb = context.kb;
		
		    ra.setContext(rContext);
	
		    if(ra.type == KbAction.ActionType.ALERT) {
			if(appContext != null) {
		            // Alert actions run with the shared application context instead; its subset is
		            // overwritten here and stays set after the rule finishes.
		            appContext.subset = rContext.subset;
			    ra.setContext(appContext);
			} else {
			    // This throw sits outside the per-action try, so it skips the remaining actions
			    // and leaves execute without printing the closing banner.
			    throw new Exception("Invalid Context - Alert Actions require an Application Context");
			}
		    }
	
		    try {
		    	ra.execute();
		    } catch (Exception e) {
			// A failing action is printed and logged, and the loop moves on to the next action.
			context.console.writeToConsole("Error:" + e.toString());	
			KbFrame.logger.log(Level.SEVERE, e.toString());
		    }
	    	}
	   } else {
	    	context.console.writeToConsole("Result: No facts matched this "
		+ "rules conditions thus no actions were performed.");
	   }
	
	   context.console.writeToConsole("***** End of firing Rule[" + name + "] *****");
	} else {
	    throw new Exception("Invalid Context");
	}
    }

    public Element toDomElement(Document d) {
        Element e = null; 

	if(valid()) {
	    e = d.createElement("rule");
	
            e.setAttribute("id", resourceID.toString());

	    SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

   	    String creationDateString = sdf.format(creationDate);

	    e.setAttribute("creationDate", creationDateString);

	    e.setAttribute("name", name);

	    // Conditions are written before actions; the element constructor accepts either order
	    // because it checks each child's name.
	    for(int i = 0; i < conditions.size(); i++) {
		e.appendChild(conditions.get(i).toDomElement(d));
	    }	

	    for(int i = 0; i < actions.size(); i++) {
		e.appendChild(actions.get(i).toDomElement(d));
	    }	

	} else {
	    return null;
	}

	return e;
    }

    public String toString() {
	// For example, a rule named Hot with 2 conditions and 1 action prints "Rule [Hot] Conditions:
	// 2,Actions: 1".
	return "Rule [" + name + 
               "] Conditions: " + conditions.size() +
               ",Actions: " + actions.size();
    }
}
