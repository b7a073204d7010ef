package ezkb;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KbAction extends Resource
{
	public static final String ACTION_TYPE_ADD = "Add";
	public static final String ACTION_TYPE_ALERT = "Alert";
	public static final String ACTION_TYPE_FIRE = "Fire";
	public static final String ACTION_TYPE_ASK = "Ask";
	public static final String ACTION_TYPE_SCRIPT = "Script";
	public static final String ACTION_TYPE_IMPORT = "Import";
	public static final String ACTION_TYPE_COMMAND = "Command";
	
	/**
	 * Each value pairs with one ACTION_TYPE_ string through getActionType and convertActionType.
	 */
	public static enum ActionType {ADD, ALERT, FIRE, SCRIPT, ASK, IMPORT, COMMAND};
	
	ActionType type;
	String displayString;
	
	/**
	 * Set through setContext apart from construction; subclass execute methods check it before
	 * acting.
	 */
	ActionContext context;
		
	public ActionContext getContext()
	{
		return context;
	}
	public void setContext(ActionContext context)
	{
		this.context = context;
	}
	public KbAction()
	{
		super();
	}
	
	public KbAction(Element e)
	{
		if (e.getNodeName().equals("action"))
		{
			String sActionType = e.getAttribute("type");
			this.type = convertActionType(sActionType);
			if (this.type == ActionType.IMPORT)
			{
				
			}
		}
	}
	
	public String getActionType()
	{
		// Returned only when type is null, since every enum value has its own branch.
		String sActionType = "";
		if (this.type == ActionType.ADD)
		{
			return KbAction.ACTION_TYPE_ADD;
		}
		else if (this.type == ActionType.ALERT)
		{
			return KbAction.ACTION_TYPE_ALERT;
		}
		else if (this.type == ActionType.FIRE)
		{
			return KbAction.ACTION_TYPE_FIRE;
		}
		else if (this.type == ActionType.ASK)
		{
			return KbAction.ACTION_TYPE_ASK;
		}
		else if (this.type == ActionType.SCRIPT)
		{
			return KbAction.ACTION_TYPE_SCRIPT;
		}
		else if (this.type == ActionType.IMPORT)
		{
			return KbAction.ACTION_TYPE_IMPORT;
		}
		else if (this.type == ActionType.COMMAND)
		{
			return KbAction.ACTION_TYPE_COMMAND;
		}
		
		return sActionType;
	}
	
	/**
	 * Exact, case-sensitive match; any other string gives ADD, and the argument must not be null.
	 * Example: "import" gives ADD while "Import" gives IMPORT.
	 */
	public ActionType convertActionType(String sActionType)
	{
		ActionType result = ActionType.ADD;
		if (sActionType.equals(KbAction.ACTION_TYPE_ADD))
		{
			result = ActionType.ADD;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_ALERT))
		{
			result = ActionType.ALERT;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_FIRE))
		{
			result = ActionType.FIRE;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_SCRIPT))
		{
			result = ActionType.SCRIPT;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_ASK))
		{
			result = ActionType.ASK;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_IMPORT))
		{
			result = ActionType.IMPORT;
		}
		else if (sActionType.equals(KbAction.ACTION_TYPE_COMMAND))
		{
			result = ActionType.COMMAND;
		}
		
		return result;
	}
	
	public boolean valid()
	{
		return true;
	}

	public Element toDomElement(Document d)
	{
		Element e = null;
		
		if (valid())
		{
			e = d.createElement("action");
			e.setAttribute("type", this.getActionType());
			if (this.name != null && this.name.length() > 0)
			{
				e.setAttribute("name", this.name);
			}
		}
		else
		{
			e = null;
		}
		
		return e;
	}
	
	public void setActionType(String sActionType)
	{
		this.type = convertActionType(sActionType);
	}
	
	public void execute() throws Exception
	{
		throw new Exception("Error. Execute() is reserved for subclasses of " +
				   "KbAction.");
	}
		
	/**
	 * Example: displayString IMPORT and name Import Action give "IMPORT:Import Action"; a null or
	 * empty name leaves the display string alone.
	 */
	public String toString()
	{
		return this.displayString + (this.name != null && this.name.length() > 0 ? ":" + this.name : ""); 
	}	
}
