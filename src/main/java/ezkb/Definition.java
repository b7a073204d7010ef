/*
 * Abstract base for definitions, holding a package-visible id field.
 */
package ezkb;

public abstract class Definition implements DefinitionOperations {
	
	String id;
	
	public Definition() {
		
	}

}
