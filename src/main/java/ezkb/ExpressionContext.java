package ezkb;

/**
 * This class sets the context for an expression.
 */
public class ExpressionContext extends Context {

	public enum ContextType {
		THING, THINGPLUS, THINGTYPE, THINGTYPEPLUS, KBONLY, ALL
	}

	ContextType contextType;
	Resource thingTypeResource; // e.g. Trip
	Resource thingResource; // e.g. one particular trip
	ThingType thingType;
	Thing thing;
	
	/**
	 * Only the type is set here, and figureValue reads thing, which starts null.
	 */
	public ExpressionContext(ContextType ct) {
		super();
		this.contextType = ct;
	}
	
}
