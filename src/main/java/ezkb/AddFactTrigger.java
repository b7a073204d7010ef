package ezkb;

/**
 * A subclass of Trigger that is fired when a Fact is Added to the KB
 */
public class AddFactTrigger extends Trigger
{
    Fact addedFact;

    public AddFactTrigger(String triggerName)
    {
        super(triggerName);
    }
}
