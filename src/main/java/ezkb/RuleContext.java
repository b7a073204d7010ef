/*
 * Extends ActionContext with a list of bound facts held in subset.
 */
package ezkb;

import java.util.ArrayList;

public class RuleContext extends ActionContext
{
	ArrayList<BoundFact> subset;
}
