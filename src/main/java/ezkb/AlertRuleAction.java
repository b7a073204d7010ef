package ezkb;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.logging.Level;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The action class to alert the end user via GUI modal dialog or email
 */
public class AlertRuleAction extends KbAction
{
    /**
     * These are the string forms written to and read from the XML alertType attribute.
     */
    public static final String ALERT_TYPE_DIALOG = "DIALOG";
    public static final String ALERT_TYPE_EMAIL  = "EMAIL";
    
    public enum AlertType { DIALOG, EMAIL };
    
    /** One of: 1) Dialog - for a standard Java Popup dialog; or 2) Email - for an email message */
    AlertType alertType;
    
    /** The title of the dialog or the subject of the email */
    String title;

    /** The message String */
    String message;
    
    /** Whether this alert action contains variables and needs to be bound */
    boolean hasVariables;
    
    /**
     * Constructor
     */
    public AlertRuleAction(String sAlertType, String t, String m)
    {
        // Set the Action Type
        this.type = ActionType.ALERT;

        this.title = t;
        this.message = m;
        // Any value other than exactly "DIALOG" (case-sensitive) becomes EMAIL.
        setAlertType(sAlertType);
        
        // Create the default display string
        createDisplayString();
        
        // Check for variables
        this.hasVariables = hasVariables();
    }
    
    /**
     * getAttribute returns "" for a missing attribute, so title and message become empty strings
     * and a missing alertType becomes EMAIL.
     */
    public AlertRuleAction(Element e)
    {
        // Extract the ID
        String actionID = e.getAttribute("id");
        if(actionID != null && actionID.length() > 0)
            resourceID = UUID.fromString(actionID);

        // Extract the type
        type = convertActionType(e.getAttribute("type"));

        // Extract the name
        this.name = e.getAttribute("name");

        // Extract this Alert Type
        setAlertType(e.getAttribute("alertType"));

        // Set the title
        this.title = e.getAttribute("title");
        
        // Set the message
        this.message = e.getAttribute("message");

        // Create the default display string
        createDisplayString();
        
        // Check for variables
        this.hasVariables = hasVariables();
    }
    
    /** Creates the default display string */
    public void createDisplayString()
    {
        this.displayString = "Alert! Title: [" + title + "]";
    }
    
    /**
     * Checks whether the message contains variable markers.
     * 
     * @return boolean Whether we have variables
     */
    public boolean hasVariables()
    {
        // This only checks that all three characters appear somewhere. "Hi <?x>" matches, and so
        // does "? < >" in any order; "a?b" does not.
        if( message != null && message.contains("?") && message.contains("<") && message.contains(">")) // recognized at least 1, possible 2 variables
            return true;
        return false;
    }
    
    /**
     * Create a substring of real values that correspond to the <variable> in the string 
     */
    public void bindVariables( ArrayList<BoundFact> matches )
    {
        // Keyed by varName, so a variable found in several matches is kept once, with the last
        // match winning.
        Hashtable<String, Variable> matchingVars = new Hashtable<String, Variable>();
        Variable v;

        // Take the subset and pull out a set of unique variables
        for( int i = 0; i < matches.size(); i++)
        {
            BoundFact bf = matches.get(i);
            ArrayList<Variable> bfVars = bf.getVariables();
            if( bfVars != null )
            {
                for( int j = 0; j < bfVars.size(); j++ )
                {
                    v = bfVars.get(j);
                    matchingVars.put(v.varName, v);
                }
            }
        }

        // Now do the search with the viable matching variables
        Enumeration<Variable> factVars = matchingVars.elements();
        ArrayList<Variable> vars = getMatchingVariables(factVars);
        if( vars != null )
        {
            // Search for bind value of variables occurring in the subset
            for( int i = 0; i < vars.size(); i++ )
            {
                v = vars.get(i);

                // Try to build set of values to assign the variable name
                String val;
                // The values are joined with commas in match order; a variable bound to "A" and
                // then "B" becomes "A,B".
                StringBuffer vals = null;
                BoundFact bf;
                for( int j = 0; j < matches.size(); j++ )
                {
                    bf = matches.get(j); 
                    val = bf.getMatchingVariableValue( v );
                    if( val != null )
                    {
                        if( vals == null )
                            vals = new StringBuffer( val ); 
                        else
                            vals.append( "," + val );
                    }
                }

                // Assign the value of the name of this variable to the collected values found 
                v.name = vals.toString();
            }
            // Now we set the display value in the string with the value
            for( int i = 0; i < vars.size(); i++ )
            {
                v = vars.get(i);
                // The replacement is stored into title and message; execute puts the templates
                // back once the alert is out.
                if( title.contains( v.varName ) )
                    title = title.replace( v.varName, v.name);
                if( message.contains( v.varName ) )
                    message = message.replace( v.varName , v.name );
            }
        }
    }
    
    /**
     * Returns null rather than an empty list when nothing matches; bindVariables checks for that.
     */
    public ArrayList<Variable> getMatchingVariables(Enumeration<Variable> matchingVars)
    {
        Variable matchVar;
        String matchVarName;
        ArrayList<Variable> vars = null;
        while( matchingVars.hasMoreElements() )
        {
            matchVar = matchingVars.nextElement();
            matchVarName = matchVar.varName;
            if( title.contains( matchVarName) || message.contains( matchVarName) )
            {
                if( vars == null )
                {
                    vars = new ArrayList<Variable>();
                }
                vars.add( matchVar );
            }
        }
        return vars;
    }
    
    public String getAlertType()
    {
        if(alertType == AlertType.DIALOG)
            return ALERT_TYPE_DIALOG;
        if(alertType == AlertType.EMAIL)
            return ALERT_TYPE_EMAIL;
        // Returns the empty string only when alertType is null.
        return "";
    }
    
    public void setAlertType(String sAlertType)
    {
    	// sAlertType must be non-null.
    	if(sAlertType.equals(ALERT_TYPE_DIALOG))
    		alertType = AlertType.DIALOG;
    	else
    		alertType = AlertType.EMAIL;
    }
    
    /**
     * Check whether the mandatory fields are specified and whether the field instances are valid.
     * @return true if valid, false otherwise
     */
    public boolean valid()
    {
        // Only title and message are checked; alertType always has a value once a constructor
        // runs.
        if(title != null && message != null)
            return true;
        return false;
    }
    
    public void execute() throws Exception
    {        
        String sEmailAddress = null;
        
        // The application frame and the mail settings exist only on an ApplicationRuleContext.
        if(context != null && context.contextType == ActionContext.ContextType.ALL && context instanceof ApplicationRuleContext)
        {        	
            ApplicationRuleContext appContext = (ApplicationRuleContext) context;
            context.console.writeToConsole("Executing Alert Action...");
            String sTitleTemplate = title;
            String sMessageTemplate = message;


            // See if we need to bind subset 
            if( hasVariables )
            {
                // ApplicationRuleContext extends RuleContext, so once the check above passes this
                // test does too.
                if(!(context instanceof RuleContext))
                    throw new Exception("Invalid Context - Rule Context required.");
                RuleContext rContext = (RuleContext)context;                
                ArrayList<BoundFact> subset = rContext.subset;
                
                context.console.writeToConsole("Binding Variables...");
                bindVariables( subset );
            }
            
            if(alertType == AlertType.DIALOG)
            {            
                // Popup Modal Dialog Window
                context.console.writeToConsole("Showing modal dialog ...");
                // The call blocks until the user dismisses the dialog, which is owned by the
                // application frame.
                JOptionPane.showMessageDialog(appContext.application, message, title, JOptionPane.INFORMATION_MESSAGE);
                context.console.writeToConsole("Modal dialog disposed.");
            }
            else if(alertType == AlertType.EMAIL)
            {
                sEmailAddress = appContext.sEmailAddress;
                // With no address set, nothing is sent and no exception is thrown; the user is
                // only told where to set it.
                if(sEmailAddress != null && sEmailAddress.length() > 0)
                {
                    context.console.writeToConsole("Sending Email to " + sEmailAddress + "...");
                    
                    try
                    {
                        // The session and sender come from the options held in the context, not
                        // from this action.
                        Message emailMessage = new MimeMessage(appContext.mailSession);

                        // Set the sender
                        emailMessage.setFrom(new InternetAddress(appContext.sEmailUser));

                        // Send email
                        emailMessage.setRecipient( Message.RecipientType.TO, new InternetAddress(sEmailAddress) );
                        emailMessage.setSubject(title);
                        emailMessage.setText(message);
                        // The call blocks until the SMTP exchange succeeds or throws.
                        Transport.send(emailMessage);

                        context.console.writeToConsole("Successfully sent email!");
                    }
                    catch( MessagingException me )
                    {
                        String errorMessage = "Error Sending email message: " + me.toString();
                        context.console.writeToConsole(errorMessage);
                        KbFrame.logger.log(Level.SEVERE, errorMessage );
                    }
                }
                else
                {
                    context.console.writeToConsole( "To send an email you must set the Email Address in the Options Panel (see Edit Menu)" );
                }
            }
            title = sTitleTemplate;
            message = sMessageTemplate;
        }
        else
            throw new Exception("Invalid Context");
    }
    
    /**
     * Renders this action to a DOM element
     */
    public Element toDomElement(Document d)
    {
        Element e = null;
        // Returns null when valid() fails, so callers must handle a null element.
        if(valid())
        {
            // Create the action tag
            e = d.createElement("action");
            
            // Add the name attribute (if provided)
            if(name != null && name.length() > 0)
                e.setAttribute("name", this.name);   // set data in attributes
            
            // Add the ID 
            e.setAttribute("id", resourceID.toString());
            
            // Add the type attribute
            e.setAttribute("type", this.getActionType());
           
            // Add the alertType attribute
            e.setAttribute("alertType", this.getAlertType());
            
            // Add the title attribute
            e.setAttribute("title", this.title);
            
            // Add the message attribute
            e.setAttribute("message", this.message);

            return e;
        }
        return null;
    }
}
