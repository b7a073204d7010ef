/*
 * Callbacks for the three kinds of addition that KbEvent reports.
 */
package ezkb;

import java.util.EventListener;

public interface KbListener extends EventListener
{
	void addedFact(KbEvent e);
	void addedThingType(KbEvent e);
	void addedThing(KbEvent e);
}
