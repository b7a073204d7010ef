package ezkb;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleConditionGroup extends RuleCondition {

	public static final String LOGICAL_OPERATOR_TRIPLE = "TRIPLE";
	public static final String LOGICAL_OPERATOR_AND = "AND";
	public static final String LOGICAL_OPERATOR_OR = "OR";
	/**
	 * The string constants above are the text forms of these values, used when reading and writing
	 * the operator element.
	 */
	public enum LogicalOperator {AND, OR, TRIPLE};	
	
	/**
	 * Stays AND unless a constructor converts another operator string.
	 */
	LogicalOperator groupOperator = LogicalOperator.AND;
	RuleCondition lhs;
	RuleCondition rhs;
	/**
	 * Stamped onto each child's groupNumber by setLHS and setRHS, and written as the groupNumber
	 * attribute; the group's own groupNumber is a separate field.
	 */
	int childrensGroupNumber;
	
	boolean isTriple = false;
	boolean isCalculatedField = false;
	
	public RuleConditionGroup()
	{
		super();
	}
	
	public RuleConditionGroup(int groupNumber, String sGroupOperator)
	{
		super(-1);
		this.groupOperator = convertGroupOperator(sGroupOperator);
		this.childrensGroupNumber = groupNumber;
	}
	
	public RuleConditionGroup(Element e) throws Exception
	{
		// new Integer throws NumberFormatException when the attribute text is not a decimal
		// integer, so such an element cannot be loaded.
		this.childrensGroupNumber = new Integer(e.getAttribute("groupNumber"));
		Element opElem = EzUtils.findFirstChildElementByTagName(e, "operator");
		if (opElem == null)
		{
			throw new Exception("Cannot find the first child Operator Element!");
		}
		this.groupOperator = convertGroupOperator(opElem.getTextContent());
		
		// Only the first two condition children are used, as lhs then rhs; with fewer than two,
		// both stay null and valid() returns false.
		ArrayList<Element> conditions = EzUtils.getChildElementsByTagName(e,"condition");
		if (conditions.size() >= 2)
		{
			// The type attribute picks the class (triple, group or expression), so nested elements
			// recurse through these constructors.
			String sLhsType = conditions.get(0).getAttribute("type");
			if (sLhsType.equals("triple"))
			{
				lhs = new RuleConditionTriple(conditions.get(0));
			}
			else if (sLhsType.equals("group"))
			{
				lhs = new RuleConditionGroup(conditions.get(0));
			}
			else if (sLhsType.equals("expression"))
			{
				lhs = new RuleCondition(conditions.get(0));
			}
			// Links the child back to this group; a variable in the child then marks the whole
			// group.
			lhs.setParent(this);
			
			if (lhs.hasVariable)
				hasVariable = true;
						
			String sRhsType = conditions.get(1).getAttribute("type");
			if (sRhsType.equals("triple"))
			{
				rhs = new RuleConditionTriple(conditions.get(1));
			}
			else if (sRhsType.equals("group"))
			{
				rhs = new RuleConditionGroup(conditions.get(1));
			}
			else if (sRhsType.equals("expression"))
			{
				rhs = new RuleCondition(conditions.get(1));
			}
			rhs.setParent(this);
			
			if (rhs.hasVariable)
				hasVariable = true;
		}
		
	}
	
	public String getLogicalOperator()
	{
		// TRIPLE is the fallback, so each value yields a string that convertGroupOperator reads
		// back to the same value.
		if (groupOperator == LogicalOperator.AND)
			return LOGICAL_OPERATOR_AND;
		else if (groupOperator == LogicalOperator.OR)
			return LOGICAL_OPERATOR_OR;
		else
			return LOGICAL_OPERATOR_TRIPLE;	
	}
		
	public LogicalOperator convertGroupOperator(String sOp)
	{
		// Trimmed but case-sensitive: " OR " gives OR, while "or" or any unknown text falls
		// through to TRIPLE.
		sOp = sOp.trim();
		if (sOp.equals(LOGICAL_OPERATOR_AND))
			return LogicalOperator.AND;
		else if (sOp.equals(LOGICAL_OPERATOR_OR))
			return LogicalOperator.OR;
		else if (sOp.equals(LOGICAL_OPERATOR_TRIPLE))
			return LogicalOperator.TRIPLE;
		else
			return LogicalOperator.TRIPLE;
	}
	
		
	
	public void setLHS(RuleCondition rc)
	{
		if (rc == null)
			return;
		// A non-group condition counts as holding a variable when its rhs name contains "?", e.g.
		// "?x". Groups, and triples as a subclass of them, only pass on their own flag. In either
		// case the flag is set on this group too.
		if (!(rc instanceof RuleConditionGroup) && rc.rhs.name.contains("?"))
		{
			rc.hasVariable = true;
			this.hasVariable = true;
		}
		else if (rc.hasVariable)
			hasVariable = true;
		
		lhs = rc;
		// Children take this group's childrensGroupNumber, not its own groupNumber.
		lhs.groupNumber = this.childrensGroupNumber;
		lhs.setParent(this);
		
		// The display string reads both sides, so it is built only once both exist.
		if (rhs!=null)
			createDisplayString();
	}
	
	public void setRHS(RuleCondition rc)
	{
		if (!(rc instanceof RuleConditionGroup) && rc.rhs.name.contains("?"))
		{
			rc.hasVariable = true;
			this.hasVariable = true;
		}
		else if (rc.hasVariable)
			hasVariable = true;
		
		rhs = rc;
		rhs.groupNumber = this.childrensGroupNumber;
		rhs.setParent(this);
		
		if (lhs!=null)
			createDisplayString();
	}
	
	
	@Override
	public boolean match(Fact f) throws Exception
	{
		boolean matchResult = false;
		
		// Both sides always run, since & and | do not short-circuit. E.g. under OR, lhs true and
		// rhs false gives true, yet rhs.match is still called. TRIPLE yields false.
		boolean lhsMatch = this.lhs.match(f);
		boolean rhsMatch = this.rhs.match(f);
		
		if (this.groupOperator == LogicalOperator.AND)
			matchResult = lhsMatch & rhsMatch;
		else if (this.groupOperator == LogicalOperator.OR)
			matchResult = lhsMatch | rhsMatch;
		else
			matchResult = false;
		
		return matchResult;
	}
	
	/**
	 * Chains two filters: lhs keeps facts from factSet, then rhs keeps facts from those survivors,
	 * so the result holds only facts passing both sides; groupOperator is not read. A triple side
	 * uses its own list match, and any other side is tested fact by fact.
	 */
	public ArrayList<Fact> match(ArrayList<Fact> factSet) throws Exception
	{
		ArrayList<Fact> subset = new ArrayList<Fact>();
		ArrayList<Fact> lhsFacts = new ArrayList<Fact>();
		
		if (lhs instanceof RuleConditionTriple)
		{
			// if the lhs is triple
			lhsFacts = ((RuleConditionTriple) lhs).match(factSet);
		}
		else
		{
			// not a triple
			for (int i=0; i < factSet.size(); i++)
			{
				Fact f = factSet.get(i);
				if (lhs.match(f))
				{
					lhsFacts.add(f);
				}
			}
		}
		
		// test rhs
		if (rhs instanceof RuleConditionTriple)
		{
			// rhs is a triple
			subset = ((RuleConditionTriple) rhs).match(lhsFacts);
		}
		else
		{
			// rhs is not a triple
			for (int i=0; i < lhsFacts.size(); i++)
			{
				Fact f = lhsFacts.get(i);
				if (rhs.match(f))
				{
					subset.add(f);
				}
			}
		}		
		return subset;
	}
	
	
	@Override
	public ArrayList<BoundFact> evaluate(ArrayList<Fact> factSet) throws Exception
	{
		ArrayList<BoundFact> subset = new ArrayList<BoundFact>();
		ArrayList<BoundFact> lhsFacts = new ArrayList<BoundFact>();
		
		int rhsFactCount = 0;
		
		// For each bound fact from a triple lhs, the rhs is bound to that fact's variables and run
		// against the whole factSet. The rhs matches are added first, followed by the lhs fact.
		// The lhs fact is added only if the rhs matched at least once. Any other rhs is matched
		// against the lhs fact alone.
		if (lhs instanceof RuleConditionTriple)
		{
			// if the lhs is triple
			lhsFacts = ((RuleConditionTriple) lhs).evaluate(factSet);
			
			BoundRuleConditionTriple lhsBrct = null;
			BoundRuleConditionTriple rhsBrct = null;
			for (int i=0; i < lhsFacts.size(); i++)
			{
				Fact f = lhsFacts.get(i);
				lhsBrct = ((RuleConditionTriple) lhs).bind((BoundFact) f);					
				
				// test rhs in conjunction with lhs variable
				if (f instanceof BoundFact)
				{
					if (rhs instanceof RuleConditionTriple)
					{
						// rhs is also RuleConditionTriple
						rhsBrct = ((RuleConditionTriple) rhs).bind((BoundFact) f);
						// Reset for each lhs fact, so rhs matches found for an earlier lhs fact
						// cannot let this one through. E.g. if the bound rhs matches 3 facts,
						// subset gains those 3 and then the lhs fact; with 0 matches, nothing is
						// added.
						rhsFactCount = 0;
						for (int j=0; j < factSet.size(); j++)
						{
							Fact f2 = factSet.get(j);
							if (rhsBrct.match(f2))
							{
								rhsFactCount++;
								subset.add(rhsBrct.generateBoundFact(f2));
							}
						}
						
						if (rhsFactCount > 0)
							subset.add(lhsBrct.generateBoundFact(f));						
					}
					else if (rhs.match(f))
					{
						// rhs is an expression or a plain group: it tests the lhs fact itself
						subset.add(lhsBrct.generateBoundFact(f));
					}
				}
			}
		}
		else
		{
			// not a triple
			lhsFacts = lhs.evaluate(factSet);
			
			// rhs is declared RuleCondition, so this test fails only when rhs is null, and the
			// method then returns null rather than a list.
			if (rhs instanceof RuleCondition)
			{
				for (int i=0; i < lhsFacts.size(); i++)
				{
					BoundFact bf = lhsFacts.get(i);
					if (rhs.match(bf))
					{
						subset.add(bf);
					}
				}
			}
			else
			{
				return null;
			}
		}	
		
		return subset;
	}
	
	
	@Override
	public boolean evaluate(Fact f) throws Exception
	{
		boolean matchResult = false;
		
		// Gives the same result as match(Fact): both sides run, then AND or OR combines them.
		boolean lhsMatch = this.lhs.match(f);
		boolean rhsMatch = this.rhs.match(f);
		
		if (this.groupOperator == LogicalOperator.AND)
			matchResult = lhsMatch & rhsMatch;
		else if (this.groupOperator == LogicalOperator.OR)
			matchResult = lhsMatch | rhsMatch;
		else
			matchResult = false;
		
		return matchResult;
	}	
	
	
	@Override
	public boolean valid()
	{
		if (lhs != null && rhs != null)
			return true;
		else
			return false;
	}

	
	@Override
	public Element toDomElement(Document d)
	{
		Element e = null;
		if (this.valid())
		{
			// Children are written as lhs, operator, rhs; the reading constructor finds the
			// operator by its tag name and the two sides by their condition tags.
			e = d.createElement("condition");
			e.setAttribute("type", "group");
			e.setAttribute("groupNumber", ""+this.childrensGroupNumber);
			
			Element lhsElem = lhs.toDomElement(d);
			e.appendChild(lhsElem);
			
			Element opElem = d.createElement("operator");
			opElem.setTextContent(getLogicalOperator());
			e.appendChild(opElem);
			
			Element rhsElem = rhs.toDomElement(d);
			e.appendChild(rhsElem);
			return e;
		}
		else
			return null;		
	}
	
	
	@Override
	public void createDisplayString ()
	{
		// E.g. children "a" and "b" under OR give "(a OR b)"; each child builds its own text
		// through toString, so nested groups add inner parentheses.
		displayString = "(" + lhs.toString() + " " + getLogicalOperator() + " " + rhs.toString() + ")";
	}
	
	@Override
	public String toString()
	{
		// Rebuilt on every call so the text follows later changes to either side.
		this.createDisplayString();
		return displayString;
	}
	
}
