/*
 * Tests a subject, predicate and object condition, kept in lhs, mhs and rhs, against the same
 * fact. A fact matches only when all three accept it. The class reuses the group's fields and
 * setters and adds mhs. It reads and writes a DOM condition of type triple with three child
 * conditions and no operator element. evaluate turns each matching fact into a bound fact through
 * BoundRuleConditionTriple, and bind lets a group bind this triple to another fact's variables.
 */
package ezkb;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleConditionTriple extends RuleConditionGroup {
	
	RuleCondition mhs;
	
	public RuleConditionTriple(int groupNumber, String sGroupOperator)
	{
		super(groupNumber, sGroupOperator);
		isTriple = true;
	}

	
	/**
	 * Reads no operator element, so groupOperator keeps its AND default. Only the first three
	 * condition children are used, as subject, predicate and object; with fewer than three, all
	 * stay unset and valid() is false.
	 */
	public RuleConditionTriple(Element e) throws Exception
	{
		this.isTriple = true;
		this.childrensGroupNumber = new Integer(e.getAttribute("groupNumber"));
							
		ArrayList<Element> conditions = EzUtils.getChildElementsByTagName(e,"condition");
		if (conditions.size() >= 3)
		{
			String sLhsType = conditions.get(0).getAttribute("type");
			if (sLhsType.equals("triple"))
			{
				this.lhs = new RuleConditionTriple(conditions.get(0));
			}
			else if (sLhsType.equals("group"))
			{
				this.lhs = new RuleConditionGroup(conditions.get(0));
			}
			else if (sLhsType.equals("expression"))
			{
				this.lhs = new RuleCondition(conditions.get(0));
			}

			if (lhs.hasVariable)
				hasVariable = true;
			
			String sMhsType = conditions.get(1).getAttribute("type");
			if (sMhsType.equals("triple"))
			{
				this.mhs = new RuleConditionTriple(conditions.get(1));
			}
			else if (sMhsType.equals("group"))
			{
				this.mhs = new RuleConditionGroup(conditions.get(1));
			}
			else if (sMhsType.equals("expression"))
			{
				this.mhs = new RuleCondition(conditions.get(1));
			}

			if (mhs.hasVariable)
				hasVariable = true;
			
			String sRhsType = conditions.get(2).getAttribute("type");
			if (sRhsType.equals("triple"))
			{
				this.rhs = new RuleConditionTriple(conditions.get(2));
			}
			else if (sRhsType.equals("group"))
			{
				this.rhs = new RuleConditionGroup(conditions.get(2));
			}
			else if (sRhsType.equals("expression"))
			{
				this.rhs = new RuleCondition(conditions.get(2));
			}

			if (rhs.hasVariable)
				hasVariable = true;		
		}
		
	}
	
	
	/**
	 * setLHS rebuilds the display string once rhs exists, and the triple's version reads mhs, so
	 * setPredicate must run before the second of setSubject and setObject.
	 */
	public void setSubject(RuleCondition rc)
	{
		setLHS(rc);
	}	
	
	/**
	 * Uses the same variable detection as setLHS and sets the group number, but sets neither the
	 * parent nor the display string.
	 */
	public void setPredicate(RuleCondition rc)
	{
		if (!(rc instanceof RuleConditionGroup) && rc.rhs.name.contains("?"))
		{
			rc.hasVariable = true;
			this.hasVariable = true;
		}
		else if (rc.hasVariable)
			hasVariable = true;		
			
		this.mhs = rc;
		mhs.groupNumber = this.childrensGroupNumber;
			
	}
	
	public void setObject(RuleCondition rc)
	{
		setRHS(rc);
	}
	
	
	@Override
	public void createDisplayString ()
	{
		// E.g. parts "a", "b" and "c" give "(a,b,c)".
		displayString = "(" + lhs.toString() + "," + mhs.toString() + "," + rhs.toString() + ")";
	}
	
	
	@Override
	public boolean match(Fact f) throws Exception
	{
		boolean matches = false;
		
		boolean lhsMatch = false;
		boolean mhsMatch = false;
		boolean rhsMatch = false;
		
		lhsMatch = this.lhs.match(f);
		// Short-circuits: the predicate is tested only if the subject matched, and the object only
		// if both did. E.g. a subject miss returns false without calling mhs or rhs.
		if (lhsMatch)
		{
			mhsMatch = this.mhs.match(f);
			if (mhsMatch)
			{
				rhsMatch = this.rhs.match(f);
				if (rhsMatch)
				{
					matches = true;
				}
			}
		}
		
		return matches;
	}
	
	
	@Override
	public ArrayList<Fact> match(ArrayList<Fact> factSet) throws Exception
	{
			ArrayList<Fact> subset = new ArrayList<Fact>();
			
			for (int i=0; i < factSet.size(); i++)
			{
				Fact f = factSet.get(i);
				if (this.match(f))
				{
					subset.add(f);
				}
			}
			
			return subset;
	}
	
	
	
	/**
	 * Once a BoundFact appears, its binding stays in brct and is used for later plain facts too;
	 * before that, facts are tested with this unbound triple. Each matching fact is wrapped in a
	 * new BoundRuleConditionTriple and its bound fact collected.
	 */
	@Override
	public ArrayList<BoundFact> evaluate(ArrayList<Fact> factSet) throws Exception
	{
		ArrayList<BoundFact> subset = new ArrayList<BoundFact>();
		BoundRuleConditionTriple brct = null;
		for (int i=0; i < factSet.size(); i++)
		{
			Fact f = factSet.get(i);
			if (f instanceof BoundFact)
			{
				brct = this.bind((BoundFact) f);
				// A failed binding ends the whole evaluation with null rather than an empty list.
				if (brct == null)
					return null;
			}
			
			boolean matches = (brct == null ? this.match(f) : brct.match(f));
			if (matches)
			{
				BoundRuleConditionTriple brct2 = new BoundRuleConditionTriple(this, f); 
				subset.add(brct2.getBoundFact());
			}
		}
		
		return subset;
	}
	
	
	public BoundRuleConditionTriple bind(BoundFact bf)
	{
		BoundRuleConditionTriple brct = new BoundRuleConditionTriple(this, bf);
		
		return brct;
	}
	
	
	@Override
	public boolean valid()
	{
		if (lhs != null && mhs != null && rhs != null)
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
			// Subject, predicate and object are written in the order in which the reading
			// constructor takes the condition children.
			e = d.createElement("condition");
			e.setAttribute("type", "triple");
			e.setAttribute("groupNumber", ""+this.childrensGroupNumber);
			
			Element lhsElem = lhs.toDomElement(d);
			e.appendChild(lhsElem);
			
			Element mhsElem = mhs.toDomElement(d);
			e.appendChild(mhsElem);
			
			Element rhsElem = rhs.toDomElement(d);
			e.appendChild(rhsElem);
			return e;
		}
		else
			return null;		
	}
	
	
	@Override
	public String toString()
	{
		this.createDisplayString();
		return displayString;
	}

	

}
