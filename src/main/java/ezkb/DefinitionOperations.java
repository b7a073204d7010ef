/*
 * Declares access to a definition's text and its identifier.
 */
package ezkb;

public interface DefinitionOperations {

	String getDefinition();

	String getID();

}
