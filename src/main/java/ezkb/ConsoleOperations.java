/*
 * Declares writing text to a console and clearing it.
 */
package ezkb;

public interface ConsoleOperations {

	public void writeToConsole(String text);

	public void clearConsole();
}
