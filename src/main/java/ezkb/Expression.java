package ezkb;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Expression {
	
	// Aggregate Functions
	public static final String FUNCTION_SUM = "SUM";
	public static final String FUNCTION_AVERAGE = "AVG";
	
	enum ExpressionErrorType {
		INVALID_CONTEXT, PARSE_ERROR, OTHER, NONE
	}

	enum ExpressionType {
		FUNC, OP, UNKOWN
	}
	
	enum ExpressionOperatorType {
		ADD, SUB, MUL, DIV, EXP, UNK
	}
	
	ExpressionErrorType errorType;
	boolean error;
	String errorMessage;
	KnowledgeBase kb;
	ExpressionType type;
	ExpressionOperatorType opType;
	String lhs; // varname, attribname or resource
	String rhs; // varname, attribname or resource
	String sFormula; // the original unparsed expression.
	Function func; // If this expression is a function, this will contain the function.
	ExpressionContext ec; // This is the context in which this method is evaluated.
	
	/**
	 * Constructor.
	 */
	public Expression() {
		type = ExpressionType.UNKOWN;
		opType = ExpressionOperatorType.UNK;
		errorType = ExpressionErrorType.NONE;
		this.func = null;
		error = false;
	}

	/**
	 * Parse the expression: e.g. "SUM(field) ...", or "AVG (field) ..." or "A + B expressions, etc.
	 * @param ec
	 * @param formula
	 * @return
	 */
	public static Expression parse(ExpressionContext ec, String formula) {
		Expression result = new Expression();
		// Every early return below leaves error true, and only reaching the end of the loop clears
		// it.
		result.error = true; // for starters
		result.sFormula = formula;
		int iExpectedParams = 0;
		boolean inParens = false;
		// ec must not be null, because its knowledge base feeds any function created below.
		KnowledgeBase kb = ec.kb;
		result.kb = kb; // set the knowledge base
		result.ec = ec; // set the context
		// Parse the expression.
		StringBuffer token = new StringBuffer();
		// Single pass: each separator or operator ends the pending token, which fills lhs first
		// and then rhs, and a third token overwrites rhs.
		for (int i=0;i<formula.length();i++) {
			char c = formula.charAt(i);
			switch (c) {
			case '(':
				// '(' is accepted only right after SUM or AVG, matched case-insensitively.
				if (token.length() > 0 && isFunction(token)) {
				  // Are we in an expression or a function?
				  if (result.type == ExpressionType.UNKOWN) {
					  // FUNC is set only while the type is still unknown, so an earlier operator
					  // keeps OP and evaluate() then ignores func.
					  result.type = ExpressionType.FUNC;
				  }
				// Set the function.
				  result.func = getFunction(kb, token);
				  // getFunction is non-null here because isFunction matched the same names, and
				  // the count bounds how many ')' parameters are accepted.
				  iExpectedParams = result.func.getExpectedParamCount();
				  inParens = true;
				  token = new StringBuffer();
				}
				else {
					result.errorMessage = "Sub-Expressions not allowed.";
					result.error = true;
					return result;
				}
				break;
			
			case ')':
				// A ')' with no parameter still expected is ignored.
				if (inParens && iExpectedParams > 0) {					
					if (token.length() > 0) {
						// Add to parameter list
						Parameter p = new Parameter();
						p.value = token.toString();
						if (result.func != null) {
						  result.func.addParam(p);
						  token = new StringBuffer();
						  iExpectedParams--;
						}
						else {
							result.errorMessage = "Parameter found without a function declaration.";
							result.error = true;
							return result;							
						}
					} else {
						result.errorMessage = "Parameter expected.";
						result.error = true;
						return result;
					}
				}
				break;
			case ' ':
				if (token.length() > 0 && isFunction(token)) {
					// A function name followed by a space; keep the token for the '('
					result.type = ExpressionType.FUNC;
				}
				else if (token.length() > 0) {
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				}
				break;
			case ';':
				if (token.length() > 0 && isFunction(token)) {
					  // Are we in an expression or a function?
					  if (result.type == ExpressionType.UNKOWN) {
						  result.type = ExpressionType.FUNC;
					  }
					// Set the function.
					  result.func = getFunction(kb, token);
					  // Without '(' inParens stays false, so a later ')' adds no parameter.
					  iExpectedParams = result.func.getExpectedParamCount();
				}
				else if (token.length() > 0) {
						if (result.lhs == null) {
							result.lhs = token.toString();
						}
						else {
							result.rhs = token.toString();
						}
					}				
				// The token is always cleared, so ';' ends any token and later text starts fresh.
				token = new StringBuffer();
				break;
			// Expression handling here
			case '+':
				// Plus below
				if (token.length() > 0) {
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				    // The last operator seen wins, and it overrides FUNC.
				    result.opType = ExpressionOperatorType.ADD;
				    result.type = ExpressionType.OP;
				}
				else {
					result.opType = ExpressionOperatorType.ADD;
				    result.type = ExpressionType.OP;					
				}
				break;
			case ',':
				// A comma only checks that a token precedes it, and it neither stores nor clears
				// that token.
				if (inParens && iExpectedParams > 0) {
					if (token.length() > 0) {
						// Parameter present, nothing to do
						
					} else {
						result.errorMessage = "Parameter expected.";
						result.error = true;
						return result;
					}
				}
				else if (iExpectedParams <= 0 && token.length() > 0) {					
					result.errorMessage = "Too many parameters.";
					result.error = true;
					return result;					
				}
				
				break;
			case '-':
				// Minus below; a '-' that starts the formula is the sign of the first value.
				if (token.length() == 0 && result.lhs == null) {
					token.append(c);
				}
				else if (token.length() > 0) {
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				    result.opType = ExpressionOperatorType.SUB;
				    result.type = ExpressionType.OP;
				}
				else {
					result.opType = ExpressionOperatorType.SUB;
				    result.type = ExpressionType.OP;					
				}
				break;
			case '/':
				// Divide below
				if (token.length() > 0) {
					// '/' always splits tokens, so a date typed into the formula is cut apart, and
					// DATE values come only from figureValue.
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				    result.opType = ExpressionOperatorType.DIV;
				    result.type = ExpressionType.OP;
				}
				else {
					result.opType = ExpressionOperatorType.DIV;
				    result.type = ExpressionType.OP;					
				}
				break;
				
			case '^':
				// Raise to power below
				if (token.length() > 0) {
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				    result.opType = ExpressionOperatorType.EXP;
				    result.type = ExpressionType.OP;
				}
				else {
					result.opType = ExpressionOperatorType.EXP;
				    result.type = ExpressionType.OP;			
				}
				break;
				
			case '*' :
				// multiply
				if (token.length() > 0) {
					if (result.lhs == null) {
						result.lhs = token.toString();
					}
					else {
						result.rhs = token.toString();
					}
					token = new StringBuffer();
				    result.opType = ExpressionOperatorType.MUL;
				    result.type = ExpressionType.OP;
				}
				else {
					result.opType = ExpressionOperatorType.MUL;
				    result.type = ExpressionType.OP;
				}
				break;

			default:
				// All others, accept
				token.append(c);
			}			
		}
		// end parse
		// Text after the last separator ends the last token, so "2+3" fills rhs as "2+3;" does.
		if (token.length() > 0) {
			if (result.lhs == null) {
				result.lhs = token.toString();
			}
			else {
				result.rhs = token.toString();
			}
		}
		// return the result
		result.error = false;
		return result;
	}
	
	/**
	 * Matching is case-insensitive, so "sum" and "Avg" count, and no other names are functions.
	 */
	public static boolean isFunction(StringBuffer tok) {
	boolean status = false;	
	String t = tok.toString();
	if (t.equalsIgnoreCase(FUNCTION_SUM) ||
		t.equalsIgnoreCase(FUNCTION_AVERAGE)) {
		status = true;
	}
	return status;
}

/**
* Set the appropriate function instance based on the string version.
* @param tok
* @return
*/
public static Function getFunction(KnowledgeBase kb, StringBuffer tok) {
	// Stays null for any name other than SUM or AVG.
	Function func = null;
	String t = tok.toString();
	if (t.equalsIgnoreCase(FUNCTION_SUM)) {
		func = new SumFunction(kb);
	}
	else if (t.equalsIgnoreCase(FUNCTION_AVERAGE)) {
		func = new AverageFunction(kb);
	}
	return func;
}

/**
 * Evaluate the expression.
 * For functions, call evaluate() on the function.
 * For operators, apply the operator to the lhs and rhs values and return the result
 */
public FactObject evaluate() {
  FactObject returnResult = null;
  // An expression whose type is still UNKOWN returns null with error left false.
  if (type == ExpressionType.FUNC) {
	  try {
	    returnResult = func.evaluate();
	    
	  }
	  catch (FunctionException fe) {
		  error = true;
		  errorMessage = fe.getMessage();
		  return null;
	  }
  } 
  else if (type == ExpressionType.OP) {
	  // Figure out the value, then the type, then operate
	  String lhsValue = figureValue(lhs);
	  String rhsValue = figureValue(rhs);
	  FactObject.ValueType lhsType = figureType(lhsValue);
	  FactObject.ValueType rhsType = figureType(rhsValue);
	  // The result type is the lhs type, or DECIMAL where either side is one, as alignTypes shows.
	  FactObject.ValueType resultType = alignTypes(lhsType, rhsType);
	  
	  if (resultType == FactObject.ValueType.DATE) {
		  // Date operations are limited
		  try {
			  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			  Date lhsDate = sdf.parse(lhsValue);
			  Date rhsDate = sdf.parse(rhsValue);
			  if (opType == ExpressionOperatorType.SUB) {
				  // getDaysDiff subtracts its first argument from its second, so this is lhs minus
				  // rhs in whole days, and only SUB yields a value.
				  returnResult = new FactObject(new Integer(EzUtils.getDaysDiff(rhsDate, lhsDate)).toString(), FactObject.ValueType.INTEGER);
			  }			  			
		  }
		  catch (Exception e) {
			  error = true;
			  errorMessage = e.getMessage();
			  return null;				  
		  }
	  }
	  else if (resultType == FactObject.ValueType.INTEGER) {
		  // Both sides must parse as int, and division by zero lands in the catch.
		  try {
			int iLhs = Integer.parseInt(lhsValue);
			int iRhs = Integer.parseInt(rhsValue);
			if (opType == ExpressionOperatorType.ADD) {
				// Long arithmetic, so 2147483647+1 gives 2147483648.
				returnResult = new FactObject(new Long((long) iLhs + iRhs).toString(), FactObject.ValueType.INTEGER);
			}
			else if (opType == ExpressionOperatorType.DIV) {
				// Integer division truncates toward zero: 7/2 gives 3 and -7/2 gives -3.
				returnResult = new FactObject(new Long(iLhs / iRhs).toString(), FactObject.ValueType.INTEGER);
			}
			else if (opType == ExpressionOperatorType.MUL) {
				returnResult = new FactObject(new Long((long) iLhs * iRhs).toString(), FactObject.ValueType.INTEGER);
			}
			else if (opType == ExpressionOperatorType.SUB) {
				returnResult = new FactObject(new Long((long) iLhs - iRhs).toString(), FactObject.ValueType.INTEGER);
			}
			else if (opType == ExpressionOperatorType.EXP) {
				// The long cast cuts fractional powers, so 2^-1 gives 0.
				returnResult = new FactObject(new Long((long)Math.pow(iLhs, iRhs)).toString(), FactObject.ValueType.INTEGER);
			}						
		}
		catch (Exception e) {
			error = true;
			errorMessage = e.getMessage();
			return null;				  
		}
	  }
	  else if (resultType == FactObject.ValueType.DECIMAL) {
		  // Division by zero here gives Infinity or NaN, not an exception.
		  try {
			double dLhs = Double.parseDouble(lhsValue);
			double dRhs = Double.parseDouble(rhsValue);
			if (opType == ExpressionOperatorType.ADD) {
				returnResult = new FactObject(new Double(dLhs + dRhs).toString(), FactObject.ValueType.DECIMAL);
			}
			else if (opType == ExpressionOperatorType.DIV) {
				returnResult = new FactObject(new Double(dLhs / dRhs).toString(), FactObject.ValueType.DECIMAL);
			}
			else if (opType == ExpressionOperatorType.MUL) {
				returnResult = new FactObject(new Double(dLhs * dRhs).toString(), FactObject.ValueType.DECIMAL);
			}
			else if (opType == ExpressionOperatorType.SUB) {
				returnResult = new FactObject(new Double(dLhs - dRhs).toString(), FactObject.ValueType.DECIMAL);
			}
			else if (opType == ExpressionOperatorType.EXP) {
				returnResult = new FactObject(new Double(Math.pow(dLhs, dRhs)).toString(), FactObject.ValueType.DECIMAL);
			}						
		}
		catch (Exception e) {
			error = true;
			errorMessage = e.getMessage();
			return null;				  
		}		  
	  }
	}
	// A STRING result type, or an operator with no branch above, returns null with error false.
	return returnResult;
}



FactObject.ValueType figureType(String val) {
	FactObject.ValueType aType = FactObject.ValueType.STRING;	
	
	// Any '$' makes the value STRING unless it is exactly "$now".
	if (val.contains("$")) {
		// The lhs or rhs is a program variable, e.g. $now.
		if (val.equals("$now")) {
			aType = FactObject.ValueType.DATETIME;
		}
	}
	else {
		  // Make sure not to change the default type
		try {
			// Integer is tried first, so "3" is INTEGER while "3.0" and "1e3" are DECIMAL.
			Integer.parseInt(val);
			aType = FactObject.ValueType.INTEGER;
		} catch (NumberFormatException nfe) {
			try {
			  Double.parseDouble(val);
			  aType = FactObject.ValueType.DECIMAL;
			} catch (NumberFormatException nfe2) {
				// Any other value containing '/' counts as DATE, and its format is checked only
				// when evaluate() parses it.
				if (val.contains("/")) {
					aType = FactObject.ValueType.DATE;
				}									
			}
		}
	}
	return aType;
}

FactObject.ValueType alignTypes(FactObject.ValueType lhsType, FactObject.ValueType rhsType) {
	// An INTEGER lhs with a DECIMAL rhs is DECIMAL, so "2.5*2;" and "2*2.5;" are both DECIMAL.
	FactObject.ValueType resultType = lhsType;
	if (lhsType == FactObject.ValueType.INTEGER && rhsType == FactObject.ValueType.DECIMAL) {
		resultType = FactObject.ValueType.DECIMAL;
	}
	return resultType;
}

String figureValue(String inputVal) {
	String outputVal = inputVal;
	// A null input throws NullPointerException here.
	if (inputVal.contains("$")) {
		// The lhs or rhs is a program variable, e.g. $now.
		if (inputVal.equals("$now")) {
			Date now = new Date();
			// Replaced by today's date in the MM/dd/yyyy form that evaluate parses dates with.
			outputVal = new SimpleDateFormat("MM/dd/yyyy").format(now);
		}
	}
	else if (inputVal.contains("this.")) {
        // The first dot is used, so "this.a.b" looks up the attribute "a.b".
        int dotIdx = inputVal.indexOf('.');
        if (dotIdx >= 0) {
        	String sAttributeName = inputVal.substring(dotIdx+1);
        	// If ec, its thing or the attribute is absent, the text is returned unchanged, and
        	// otherwise the attribute's name field is returned.
        	if (ec != null && ec.thing != null) {
	        	FactObject obj = ec.thing.getAttributeValue(sAttributeName);
	        	if (obj != null) {
	        		outputVal = obj.name;
	        	}
        	}
        }
	}
	return outputVal;
}

}
