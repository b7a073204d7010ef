package ezkb;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The action class to implement model KB additions
 */
public class AddFactRuleAction extends KbAction
{
    Fact f;
    
    /**
     * f must be non-null with subject, predicate and object set, because the display string reads
     * all three names.
     */
    public AddFactRuleAction(Fact f)
    {
        setActionType("Add");
        this.f = f;
        createDisplayString();
    }

    /**
     * Attributes that are absent come back as empty strings. The id is optional, but a missing
     * nested fact element throws.
     */
    public AddFactRuleAction(Element e) throws Exception
    {
        // Extract the type
        setActionType(e.getAttribute("type"));
        
        // Extract the name
        this.name = e.getAttribute("name");
        
        // Create the Resource ID
        String actionID = e.getAttribute("id");
        if(actionID != null && actionID.length() > 0)
            resourceID = UUID.fromString(actionID);
        
        Element factElement = EzUtils.findFirstElementByTagName(e, "fact");
        if(factElement != null)
        {
            this.f = new Fact(factElement);
            createDisplayString();
        }
        else
            throw new Exception("Error: No Fact to Add to the AddFact Rule Action.");
    }
    
    /** Creates the default display string */
    public void createDisplayString()
    {
        this.displayString = "Rule: Add Fact(" + f.subject.name + "," + f.predicate.name + "," + f.object.name + ")";
    }
    
    /**
     * Executes this action by adding a fact to the KB.
     */
    public void execute() throws Exception
    {
        int duplicate = 0, added = 0;

        // The console and kb on the context are used without null checks, so both must be set
        // before execute.
        if(context != null && context.contextType == ActionContext.ContextType.ALL)
        {
            context.console.writeToConsole("Executing Add Action...");

            Fact fct = this.f;
            boolean hasVariables = fct.hasVariables();
            // A fact with no variables is added directly, without the exists check used for bound
            // facts below.
            if(!hasVariables)
            {
                // Add this fact to the Knowledge Base
                context.console.writeToConsole("Adding this simple fact...");
                context.kb.addFact(fct);
                
                context.console.writeToConsole("Fact[" + fct.subject.name + "," + fct.predicate.name + "," + fct.object.name + "] added.");
            }
            else    // We have Variables to Bind
            {
                // Binding needs the matched subset, which only a RuleContext carries.
                if(!(context instanceof RuleContext))
                    throw new Exception("Invalid Context - Rule Context required.");
                RuleContext rContext = (RuleContext)context;                
                ArrayList<BoundFact> subset = rContext.subset;

                context.console.writeToConsole("Binding Variables in Fact to the Matched Facts...");
                                        
                // Try to bind and map the fact with the list of BoundFacts passed from the matching routine
                BoundFact bf = new BoundFact(fct, true, true);
                // An empty result means nothing is added, and the counts below both report 0.
                ArrayList<BoundFact> factsToAdd = bf.map(subset, context.kb);
                context.console.writeToConsole("#" + factsToAdd.size() + " Facts were bound.");
                for(int j = 0; j < factsToAdd.size(); j++)
                    context.console.writeToConsole("Bound: " + factsToAdd.get(j));                    
                // Add the mapped facts making sure each one doesn't exist (duplicates are not added)
                for(int j = 0; j < factsToAdd.size(); j++)
                {
                    BoundFact addBoundFact = factsToAdd.get(j);
                    
                    // Make sure fact doesn't exist
                    Fact addFact = addBoundFact.getFact();
                    // Example: if 3 facts are bound and 1 is already in the KB, the console
                    // reports 2 added and 1 duplicate.
                    if(!context.kb.exists(addFact))
                    {
                        context.kb.addFact(addFact);
                        added++;
                    }
                    else
                        duplicate++;
                }
                context.console.writeToConsole("#" + added + " facts successfully added to the Knowledge Base.");
                if(duplicate > 0)
                    context.console.writeToConsole("#" + duplicate + " facts were DUPLICATES and NOT added to the KB.");
            }
        }
        else
            throw new Exception("Invalid Context");
    }
    
    /**
     * Check whether the mandatory fields are specified and whether the field instances are valid.
     * @return true if valid, false otherwise
     */
    public boolean valid()
    {
        if(f == null)
            return false;
        return true;
    }

    /**
     * Renders this action to a DOM element
     */
    public Element toDomElement(Document d)
    {
        Element e = null;
        // Returns null when f is missing, so callers must handle a null element.
        if(valid())
        {
            // Create the action tag
            e = d.createElement("action");
            
            // Add the type attribute
            e.setAttribute("type", this.getActionType());
            
            // Add the name attribute (if provided)
            if(name != null && name.length() > 0)
                e.setAttribute("name", this.name);
            
            // Add the ID 
            e.setAttribute("id", resourceID.toString());

            // Add the nested fact tag
            Element factElem = f.toDomElement(d);
            e.appendChild(factElem);
            
            return e;
        }
        return null;
    }
}
