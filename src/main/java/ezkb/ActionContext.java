package ezkb;

/**
 * Used to hold information about an Action before and during execution.  
 */
public class ActionContext extends Context
{
    /**
     * The actions shown run only when contextType is ALL, and throw "Invalid Context" for any
     * other value.
     */
    public enum ContextType { CONSOLE, KB, ALL };

    ContextType contextType;
    
    /** The Rule or Trigger console used to give visual feedback to the end user */
    ConsoleOperations console; 
    
    public void setContextType(ContextType ct)
    {
        contextType = ct;
    }
    
    /**
     * contextType stays null until setContextType is called, and actions reject a null type.
     */
    public ActionContext()
    {      
    }
    
    public ActionContext(ContextType ct)
    {
        this.contextType = ct;
    }
    
    public void setConsole(ConsoleOperations console)
    {
        this.console = console;
    }
}
