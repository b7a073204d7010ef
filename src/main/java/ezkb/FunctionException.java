/*
 * Checked exception that keeps a reference to the failing Function.
 */
package ezkb;

public class FunctionException extends Exception {

  Function func;

  public FunctionException(Function f, String msg) {

    super(msg);

    func = f;
  }
}
