/*
 * Ties one event type to the Rules and KbActions it fires. It can be built from a "trigger" DOM
 * element, which resolves rule and action refIDs against a table of already-loaded resources, and
 * it writes itself back the same way. The two translateType methods map between the keyword text
 * stored in the "type" attribute and the TriggerType enum. execute runs every action and then
 * every rule. hasRules and hasActions recompute their cached flags on each call, so the flags
 * follow the lists.
 */
package ezkb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.UUID;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Trigger extends Resource {

	/**
	 * These strings are both the readable type names and the exact "type" attribute values read
	 * and written in the DOM form.
	 */
	public static final String KEYWORD_KBOPEN="On KB Open";
	public static final String KEYWORD_STARTUP="On Startup";
	public static final String KEYWORD_ADDFACT="On Adding a Fact";
	public static final String KEYWORD_EMAILRECEIPT="On Email Receipt";
	public static final String KEYWORD_FILEINDIR="On File in Directory";
	public static final String KEYWORD_PERIODIC="Periodic";
	public static final String KEYWORD_ADDTHING="On Adding a Thing";
	public static final String KEYWORD_ADDTHINGTYPE="On Adding a Thing Type";
	public enum TriggerType {KBOPEN, STARTUP, ADDFACT, EMAILRECEIPT, FILEINDIR, PERIODIC, ADDTHING, ADDTHINGTYPE}
	TriggerType type;

	ArrayList<Rule> rules;
	ArrayList<KbAction> actions;
	boolean hasRules;
	boolean hasActions;

	String replyMessage;

	public Trigger(){
	}
	public void setReplyMessage(String message){
		this.replyMessage=message;
	}
	public String getReplyMessage(){
		return this.replyMessage;
	}
	/**
	 * The name is also read as a type keyword; a name that matches no keyword gives STARTUP.
	 */
	public Trigger(String name){
		this.name=name;
		this.type = translateType(name);
	}

	public Trigger(Element triggerElement, Hashtable<String, Resource> resourceHash, ApplicationRuleContext appContext) throws Exception {
		if(triggerElement.getNodeName().equals("trigger")){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.creationDate=sdf.parse(triggerElement.getAttribute("creationDate"));
			this.resourceID=UUID.fromString(triggerElement.getAttribute("id"));
			this.name=triggerElement.getAttribute("name");
			this.type=translateType(triggerElement.getAttribute("type"));

			// Resolve the referenced Rules
			Element rulesElem=EzUtils.findFirstChildElementByTagName(triggerElement, "rules");
			if(rulesElem!=null){
				NodeList ruleNodes=rulesElem.getChildNodes();
				// Whitespace text nodes count too, so the list can be created yet stay empty;
				// hasRules below then sets the flag from the real size.
				if(ruleNodes.getLength()>0){
					rules=new ArrayList<Rule>();
				}
				for(int i=0;i<ruleNodes.getLength();i++){
					Node ruleNode=ruleNodes.item(i);
					if(ruleNode.getNodeType()==Node.ELEMENT_NODE && ruleNode.getNodeName().equals("rule")){
						String sRefID=((Element)ruleNode).getAttribute("refID");
						if(sRefID!=null && sRefID.length()>0){
							// Lookup is by the ID string, so each Rule must already be in
							// resourceHash; unknown IDs are skipped. A non-Rule under that key
							// would make the cast throw.
							Rule rule=(Rule)resourceHash.get(sRefID);
							if(rule!=null){
								rule.setContext(appContext);
								rules.add(rule);
							}
						}
					}
				}// End for each Rule ref
				// Called only to refresh the hasRules field.
				hasRules();
			}

			// Resolve the referenced actions
			Element actionsElem=EzUtils.findFirstChildElementByTagName(triggerElement, "actions");
			if(actionsElem!=null){
				NodeList actionNodes=actionsElem.getChildNodes();
				if(actionNodes.getLength()>0){
					actions=new ArrayList<KbAction>();
				}
				for(int i=0;i<actionNodes.getLength();i++){
					Node actionNode=actionNodes.item(i);
					if(actionNode.getNodeType()==Node.ELEMENT_NODE && actionNode.getNodeName().equals("action")){
						String sRefID=((Element)actionNode).getAttribute("refID");
						if(sRefID!=null && sRefID.length()>0){
							KbAction action=(KbAction)resourceHash.get(sRefID);
							if(action!=null){
								action.setContext(appContext);
								actions.add(action);
							}
						}
					}
				}// End for each action ref
				hasActions();
			}
		}
	}// End 'ctor from a DOM element

	/**
	 * A name matching no keyword falls through to STARTUP. A null name throws, since equals is
	 * called on it.
	 */
	public TriggerType translateType(String typeName){
		TriggerType triggerType=TriggerType.STARTUP;
		if( typeName.equals(KEYWORD_STARTUP) ){
			triggerType=TriggerType.STARTUP;
		}
		else if( typeName.equals(KEYWORD_ADDFACT) ){
			triggerType=TriggerType.ADDFACT;
		}
		else if( typeName.equals(KEYWORD_EMAILRECEIPT)){
			triggerType=TriggerType.EMAILRECEIPT;
		}
		else if( typeName.equals(KEYWORD_FILEINDIR) ){
			triggerType=TriggerType.FILEINDIR;
		}
		else if( typeName.equals(KEYWORD_KBOPEN) ){
			triggerType=TriggerType.KBOPEN;
		}
		else if( typeName.equals(KEYWORD_PERIODIC) ){
			triggerType=TriggerType.PERIODIC;
		}
		else if( typeName.equals(KEYWORD_ADDTHING) ){
			triggerType=TriggerType.ADDTHING;
		}
		else if( typeName.equals(KEYWORD_ADDTHINGTYPE) ){
			triggerType=TriggerType.ADDTHINGTYPE;
		}
		return triggerType;
	}

	/**
	 * Actions run before rules. Each call has its own catch, so a failing action or rule is logged
	 * at SEVERE and the rest still run.
	 */
	public void execute() throws Exception {
		if(hasActions()){
			for (int j = 0; j < actions.size(); j++) {
				KbAction action = actions.get(j);
				try {
					action.execute();
				} catch (Exception ex) {
					KbFrame.logger.log(Level.SEVERE, ex.toString());
				}
			} // End for each action attached to this Trigger
		} // End if/then has actions
		if(hasRules()){
			for (int j = 0; j < rules.size(); j++) {
				Rule rule = rules.get(j);
				try {
					rule.execute();
				} catch (Exception ex) {
					KbFrame.logger.log(Level.SEVERE, ex.toString());
				}
			} // End for each Rule attached to this Trigger
		} // End if/then has rules
	}// End method execute the actions and Rules of this Trigger

	/**
	 * Inverse of the string mapping above, for example PERIODIC gives "Periodic"; a null type
	 * gives null.
	 */
	public String translateType(TriggerType triggerType){
		String typeName=null;
		if( triggerType==TriggerType.ADDFACT){
			typeName=KEYWORD_ADDFACT;
		}
		else if( triggerType==TriggerType.EMAILRECEIPT){
			typeName=KEYWORD_EMAILRECEIPT;
		}
		else if( triggerType==TriggerType.FILEINDIR){
			typeName=KEYWORD_FILEINDIR;
		}
		else if( triggerType==TriggerType.STARTUP){
			typeName=KEYWORD_STARTUP;
		}
		else if( triggerType==TriggerType.KBOPEN){
			typeName=KEYWORD_KBOPEN;
		}
		else if( triggerType==TriggerType.PERIODIC){
			typeName=KEYWORD_PERIODIC;
		}
		else if( triggerType==TriggerType.ADDTHING){
			typeName=KEYWORD_ADDTHING;
		}
		else if( triggerType==TriggerType.ADDTHINGTYPE){
			typeName=KEYWORD_ADDTHINGTYPE;
		}
		return typeName;
	}

	/**
	 * A trigger named "Nightly" with 2 rules and 1 action gives "Nightly-Applied to:[2
	 * rules]-Fires:[1 actions]".
	 */
	public String toString(){
		String sResult=this.name;
		if(this.hasRules()){
			sResult+= ( "-Applied to:[" + rules.size() + " rules]");
		}
		if(this.hasActions()){
			sResult+= ( "-Fires:[" + actions.size() + " actions]");
		}
		return sResult;
	}// End method to String

	public void addRule(Rule rule){
		if(rules==null){
			rules=new ArrayList<Rule>();
		}
		rules.add(rule);
		if(rules!=null && rules.size()>0){
			hasRules=true;
		}
	}

	public void addAction(KbAction action){
		if(actions==null){
			actions=new ArrayList<KbAction>();
		}
		actions.add(action);
		if(actions!=null && actions.size()>0){
			hasActions=true;
		}
	}

	public boolean hasActions(){
		hasActions=(actions!=null && actions.size()>0);
		return hasActions;
	}

	public boolean hasRules(){
		hasRules=(rules!=null && rules.size()>0);
		return hasRules;
	}

	public boolean valid() {
		boolean valid=false;
		if(name==null){
			return valid;
		}
		if( (rules==null || rules.size()==0) && (actions==null || actions.size()==0)){
			return valid;
		}
		valid=true;
		return valid;
	}// End method check validity of this Trigger

	/**
	 * Needs a non-null rules list, so callers check it first. Only each Rule's ID is written, as
	 * refID, which is what the DOM constructor looks up.
	 */
	public void addRulesToElement(Element parent, Document document){
		Element rulesElem=document.createElement("rules");
		parent.appendChild(rulesElem);
		for(int i=0;i<rules.size();i++){
			Rule rule=rules.get(i);
			Element ruleElem=document.createElement("rule");
			ruleElem.setAttribute("refID", rule.resourceID.toString());
			rulesElem.appendChild(ruleElem);
		}// End for each Rule ref
	}// End method create a 'rules element from an array of Rule refs

	public void addActionsToElement(Element parent, Document document){
		Element actionsElem=document.createElement("actions");
		parent.appendChild(actionsElem);
		for(int i=0;i<actions.size();i++){
			KbAction action=actions.get(i);
			Element actionElem=document.createElement("action");
			actionElem.setAttribute("refID", action.resourceID.toString());
			actionsElem.appendChild(actionElem);
		}// End for each action ref
	}// End method create 'actions element from an array of KbAction refs

	/**
	 * Returns null when valid() fails, so callers must handle null. resourceID and creationDate
	 * must be set, or the toString and format calls throw.
	 */
	public Element toDomElement(Document document) {
		Element element=null;
		if(this.valid()){
			element=document.createElement("trigger");
			element.setAttribute("id",this.resourceID.toString());
			element.setAttribute("name",this.name);
			element.setAttribute("type",this.translateType(type));
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String creationDateString=sdf.format(creationDate);
			element.setAttribute("creationDate",creationDateString);
			if(rules!=null && rules.size()>0){
				addRulesToElement(element, document);
			}
			if(actions!=null && actions.size()>0){
				addActionsToElement(element, document);
			} // End if/then actions exist
		}
		return element;
	}// End method convert Trigger to a DOM representation
}// End Trigger class
