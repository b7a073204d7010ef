package ezkb;

import java.io.File;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KbCommandAction extends KbAction
{
	/**
	 * Matched by substring in translateType; the open and save-as keywords end with an opening
	 * parenthesis because their parameter follows in the command text.
	 */
	public static String KEYWORD_COMMAND_CLEARFACTS = "Clear Current Facts";
	public static String KEYWORD_COMMAND_CLEARTHINGS = "Clear Current Things";
	public static String KEYWORD_COMMAND_CLOSEKB = "Close Current Knowledge Base";
	public static String KEYWORD_COMMAND_SAVEKB = "Save Current Knowledge Base";
	public static String KEYWORD_COMMAND_OPENKB = "Open KnowledgeBase(";
	public static String KEYWORD_COMMAND_SAVEKBAS = "Save KnowledgeBaseAs(";
	
	public static enum CommandType {CLEAR_CURRENT_FACTS, CLEAR_CURRENT_THINGS, CLOSE_CURRENT_KB, SAVE_CURRENT_KB, OPEN_KB, SAVE_KB, NONE};
	
	CommandType cmdType = CommandType.NONE;
	boolean hasParams;
	String sParamString;
	
	/**
	 * Example: "Open KnowledgeBase(a.kb)" gives OPEN_KB and sParamString "a.kb". The name keeps
	 * the full text, so the display string shows the parameter too.
	 */
	public KbCommandAction(String sCommandType)
	{
		super();
		this.name = sCommandType;
		this.cmdType = translateType(sCommandType);
		this.type = ActionType.COMMAND;
		createDisplayString();
		
		if (sCommandType.contains("("))
		{
			hasParams = true;
			
			int leftParenIdx = sCommandType.indexOf('(');
			if (leftParenIdx >= 0)
			{
				// Without a closing parenthesis hasParams is still true but sParamString stays
				// null; the closing parenthesis is expected after the opening one.
				int rightParenIdx = sCommandType.indexOf(')');
				if (rightParenIdx >= 0)
				{
					sParamString = sCommandType.substring(leftParenIdx + 1, rightParenIdx);
				}
			}
		}		
	}

	// Context is assigned separately from the construction of this object.
	public KbCommandAction(Element e) throws Exception
	{
		super();
		this.setActionType(e.getAttribute("type"));
		this.name = e.getAttribute("name");
		
		String actionID = e.getAttribute("id");
		if (actionID != null && actionID.length() > 0)
		{
			this.resourceID = UUID.fromString(actionID);
		}
		
		// commandType is required, and without it the constructor throws. The params attribute
		// alone decides hasParams, so an empty one means no parameter.
		String sCommandType = e.getAttribute("commandType");
		if (sCommandType != null && sCommandType.length() > 0)
		{
			this.cmdType = translateType(sCommandType);
			this.sParamString  = e.getAttribute("params");
			if (this.sParamString != null && this.sParamString.length()>0)
			{
				this.hasParams = true;
			}
			else
			{
				this.hasParams = false;
			}
			
			createDisplayString();
		}
		else
		{
			throw new Exception("Invalid constructor as command type is empty.");
		}
	}
	
	public void createDisplayString()
	{
		this.displayString = "Command: " + this.name;
	}
	
	/**
	 * Tests the keywords with contains in this order and returns the first match, or NONE; text
	 * with extra words or a parameter still matches.
	 */
	public static CommandType translateType(String sCommandType)
	{
		CommandType cType = CommandType.NONE;
		
		if (sCommandType.contains(KEYWORD_COMMAND_SAVEKB))
		{
			cType = CommandType.SAVE_CURRENT_KB;
		}
		else if (sCommandType.contains(KEYWORD_COMMAND_CLEARFACTS))
		{
			cType = CommandType.CLEAR_CURRENT_FACTS;
		}
		else if (sCommandType.contains(KEYWORD_COMMAND_CLEARTHINGS))
		{
			cType = CommandType.CLEAR_CURRENT_THINGS;
		}
		else if (sCommandType.contains(KEYWORD_COMMAND_CLOSEKB))
		{
			cType = CommandType.CLOSE_CURRENT_KB;
		}
		else if (sCommandType.contains(KEYWORD_COMMAND_OPENKB))
		{
			cType = CommandType.OPEN_KB;
		}
		else if (sCommandType.contains(KEYWORD_COMMAND_SAVEKBAS))
		{
			cType = CommandType.SAVE_KB;
		}		
		
		return cType;
	}
	
	/**
	 * Inverse of translateType(String) for saving. OPEN_KB and SAVE_KB give their keyword ending
	 * in a parenthesis, which still maps back to the same type; a null type gives null.
	 */
	public static String translateType(CommandType cmdType)
	{
		String sCommand = null;
		
		if (cmdType == CommandType.CLEAR_CURRENT_FACTS)
		{
			sCommand = KEYWORD_COMMAND_CLEARFACTS;
		}
		else if (cmdType == CommandType.CLEAR_CURRENT_THINGS)
		{
			sCommand = KEYWORD_COMMAND_CLEARTHINGS;
		}
		else if (cmdType == CommandType.CLOSE_CURRENT_KB)
		{
			sCommand = KEYWORD_COMMAND_CLOSEKB;
		}
		else if (cmdType == CommandType.NONE)
		{
			sCommand = "NONE";
		}
		else if (cmdType == CommandType.OPEN_KB)
		{
			sCommand = KEYWORD_COMMAND_OPENKB;
		}
		else if (cmdType == CommandType.SAVE_CURRENT_KB)
		{
			sCommand = KEYWORD_COMMAND_SAVEKB;
		}
		else if (cmdType == CommandType.SAVE_KB)
		{
			sCommand = KEYWORD_COMMAND_SAVEKBAS;
		}		
		
		return sCommand;
	}
	
	@Override
	public void execute() throws Exception
	{
		// Every command needs a context of type ALL; the two clear commands also need a knowledge
		// base, the others an ApplicationRuleContext with an application.
		if (this.context == null || this.context.contextType != ActionContext.ContextType.ALL)
		{
			throw new Exception("Error: Invalid Context");
		}
		
		if (cmdType == CommandType.CLEAR_CURRENT_FACTS)
		{
			if (this.context.kb == null)
			{
				throw new Exception("Invalid Context: KB is null.");
			}
			this.context.kb.clearKbFacts();
		}
		else if (cmdType == CommandType.CLEAR_CURRENT_THINGS)
		{
			if (this.context.kb == null)
			{
				throw new Exception("Invalid Context: KB is null.");
			}
			
			this.context.kb.clearKbThings();
		}
		else if (cmdType == CommandType.CLOSE_CURRENT_KB)
		{
			if (!(this.context instanceof ApplicationRuleContext))
			{
				throw new Exception("Invalid Context: Must have an Application Context");
			}
			
			ApplicationRuleContext appContext = (ApplicationRuleContext) this.context;
			if (appContext.application == null)
			{
				throw new Exception("Invalid Context: The Application cannot be null.");
			}
			
			appContext.application.cleanKbClose();			
		}
		else if (cmdType == CommandType.OPEN_KB)
		{
			// OPEN_KB needs a parameter naming a file that already exists.
			if (sParamString != null && sParamString.length() > 0)
			{
				File f = new File(sParamString);
				if (f.exists())
				{
					if (this.context instanceof ApplicationRuleContext)
					{
						ApplicationRuleContext appContext = (ApplicationRuleContext) this.context;
						if (appContext.application != null)
						{
							appContext.application.openKB(f);
						}
						else
						{
							throw new Exception("Invalid Context: The Application cannot be null.");
						}					
					}
					else
					{
						throw new Exception("Invalid Context: Must have an Application Context");
					}
				}
				else
				{
					throw new Exception("File specified: " + sParamString + " does not exist.");
				}
			}
			else
			{
				throw new Exception("This command MUST have a parameter (a fullpath to a file)");
			}
		}
		else if (cmdType == CommandType.SAVE_CURRENT_KB)
		{
			if (this.context instanceof ApplicationRuleContext)
			{
				ApplicationRuleContext appContext = (ApplicationRuleContext) this.context;
				if (appContext.application != null)
				{
					if (appContext.kb != null)
					{
						// Saving in place needs the knowledge base's file to exist on disk
						// already.
						if (appContext.kb.file.exists())
						{
							appContext.application.saveKbToExistingFile();
						}
						else
						{
							throw new Exception("Invalid Command.  The KB file does not exist. This action must be done via the user interface.");
						}
					}
					else
					{
						throw new Exception("Invalid Context: The KB cannot be null.");
					}
				}
				else
				{
					throw new Exception("Invalid Context: The Application cannot be null.");
				}
			}
			else
			{
				throw new Exception("Invalid Context: Must have an Application Context");
			}
		}
		else if (cmdType == CommandType.SAVE_KB)
		{
			if (sParamString != null && sParamString.length() > 0)
			{
				File f = new File(sParamString);
				// createNewFile runs only when the file is missing, creating it empty before the
				// save; saveKbAs receives the absolute path.
				if (f.exists() || f.createNewFile())
				{
					if (this.context instanceof ApplicationRuleContext)
					{
						ApplicationRuleContext appContext = (ApplicationRuleContext) this.context;
						if (appContext.application != null)
						{
							appContext.application.saveKbAs(f.getAbsolutePath());
						}
						else
						{
							throw new Exception("Invalid Context: The Application cannot be null.");
						}					
					}
					else
					{
						throw new Exception("Invalid Context: Must have an Application Context");
					}
				}
				else
				{
					throw new Exception("File specified: " + sParamString + " does not exist and cannot be created.");
				}
			}
			else
			{
				throw new Exception("This command MUST have a parameter (a fullpath to a file)");
			}
		}
		else
		{
			// NONE, and any type without a branch above, ends here.
			throw new Exception("Unknown Command Type: " + this.cmdType.toString());
		}
	}
	
	@Override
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
									
			// resourceID must be set before the action is saved.
			e.setAttribute("id", this.resourceID.toString());			
			e.setAttribute("commandType", translateType(this.cmdType));
			if (this.hasParams) e.setAttribute("params", this.sParamString);
		}		
		else
		{
			e = null;
		}		
		
		return e;
	}
}
