/*
 * Writes console text to standard output with a ">" prefix; clearing does nothing.
 */
package ezkb;

public class SystemConsole implements ConsoleOperations
{
	public void writeToConsole(String s)
	{
		System.out.println(">"+s);
	}
	
	public void clearConsole()
	{
	}
}
