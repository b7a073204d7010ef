package ezkb;

/**
 * A function parameter: its spec (name and type) or the value that was parsed for it.
 */
public class Parameter {
	String name;
	FactObject.ValueType type;
	Object value;
}
