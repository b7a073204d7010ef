/*
 * Base for evaluable functions: parameters are added one by one, then subclasses evaluate them and
 * report failures as FunctionException.
 */
package ezkb;

import java.util.ArrayList;

public abstract class Function {
	
  String name;
  ArrayList<Parameter> paramSpecs;
  ArrayList<Parameter> params;
	
  public Function(String name) {

    this.name = name;
  }
	
  public void addParam(Parameter p) { 

    // Created on the first add, so params is null until then.
    if (params == null) params = new ArrayList<Parameter>();
    params.add(p);
  }
  
  public abstract int getExpectedParamCount();
  public abstract FactObject evaluate() throws FunctionException;
}
