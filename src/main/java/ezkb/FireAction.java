package ezkb;

public class FireAction extends KbAction {

  public enum FireActionType { RULE, COMMAND };
	
  FireActionType faType;
  
  Rule rule;
  KbCommandAction command;

  public FireAction(Rule r) {
    rule = r;

    // Skipped when no context is set at construction time.
    if (context != null) rule.setContext(context);

    createDisplayString();
    type = ActionType.FIRE;
    faType = FireActionType.RULE;
  }

  public FireAction(KbCommandAction command) {

    this.command = command;
    if (context != null) this.command.setContext(context);

    createDisplayString();
    type = ActionType.FIRE;
    faType = FireActionType.COMMAND;
  }

  public FireAction(org.w3c.dom.Element e, ApplicationRuleContext appContext) throws Exception {

    setActionType(e.getAttribute("type"));

    name = e.getAttribute("name");

    String actionID = e.getAttribute("id");
    if (actionID != null && actionID.length() > 0) resourceID = java.util.UUID.fromString(actionID);

    String sFaType = e.getAttribute("faType");
    // When the attribute is absent, faType stays unset.
    if (sFaType != null && sFaType.length() > 0) faType = translateType(sFaType);

    org.w3c.dom.Element ruleElement = EzUtils.findFirstElementByTagName(e, "rule");
    if (ruleElement != null) {
      String sRefID = ruleElement.getAttribute("refID");
      // An empty refID is an error, but a refID not found in the table leaves rule null without
      // complaint.
      if (sRefID != null && sRefID.length() > 0) {
	Rule r = (Rule)appContext.kb.resourceHash.get(sRefID);
	if (r != null) {
	  r.setContext(appContext);
	  rule = r;
	}
      }
      else
	throw new Exception("Error:Invalid rule reference!");
    }

    org.w3c.dom.Element commandElement = EzUtils.findFirstElementByTagName(e, "action");
    if (commandElement != null) {
      command = new KbCommandAction(commandElement);
      command.setContext(appContext);
    }

    createDisplayString();
  }
  
  public static FireActionType translateType(String sFaType) {
    FireActionType faType;
    
    // Case-sensitive: only the exact text COMMAND maps to COMMAND, and anything else, including
    // "command", maps to RULE. A null argument throws NullPointerException.
    if (sFaType.equals(FireActionType.COMMAND.toString())) faType = FireActionType.COMMAND;
    else faType = FireActionType.RULE;

    return faType;
  }
  
  public void createDisplayString() {

    // A rule takes precedence, and with neither set, displayString is left unchanged.
    if (rule != null) displayString = "Fire Rule: " + rule.name;
    else if (command != null) displayString = "Fire Command: " + command.name;
  } 

  public void execute() throws Exception {

    // With both a rule and a command set, the rule runs first, and an exception from it stops the
    // command from running.
    if (context != null && context.contextType == ActionContext.ContextType.ALL) {
      if (rule != null) {
        try {
          rule.execute();
        }
        catch (Exception e) {
          throw e;
        }
      }

      if (command != null) {
        try {
          command.execute();
        }
        catch (Exception e) {
          throw e;
        }
      }

    }
    else
      throw new Exception("Error: Invalid Context");
  }
  
  public org.w3c.dom.Element toDomElement(org.w3c.dom.Document d) {
    org.w3c.dom.Element e = null;

    e = d.createElement("action");
  
    e.setAttribute("type", getActionType());
    if (name != null && name.length() > 0) e.setAttribute("name", name);
  
    e.setAttribute("id", resourceID.toString());
    e.setAttribute("faType", faType.toString());

    if (rule != null) {
      org.w3c.dom.Element ruleElem = d.createElement("rule");
      ruleElem.setAttribute("refID", rule.resourceID.toString());
      e.appendChild(ruleElem);
    }

    // Unlike the rule, which is stored as a reference, the command is nested in full so the XML
    // constructor can rebuild it.
    if (command != null) {
      org.w3c.dom.Element commandElem = command.toDomElement(d);
      e.appendChild(commandElem);
    }
    
    return e;
  }
  
}
