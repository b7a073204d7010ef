/*
 * Trigger subtype that adds nothing, passing its name to Trigger's constructor.
 */
package ezkb;

public class StartupTrigger extends Trigger {
	
	public StartupTrigger(String triggerName)
	{
		super(triggerName);
	}

}
