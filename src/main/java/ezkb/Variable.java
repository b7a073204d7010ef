package ezkb;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Variable extends FactObject {

	/**
	 * Fact position of the value; the get methods and containerTypeToString branch on it.
	 */
	RuleCondition.LhsType containerType;
	String varName;
	
	public Variable(String variableName, String sData, ValueType dType, RuleCondition.LhsType cType)
	{
		super(sData);
		this.varName=variableName;
		this.type=dType;
		this.containerType=cType;
	}
	
	public Variable(String variableName, Resource r, ValueType dType, RuleCondition.LhsType cType)
	{
		super(r);
		this.varName=variableName;
		this.type=dType;
		this.containerType=cType;
	}
	
	public Variable(String variableName, Subject s)
	{
		this(variableName,s.name,ValueType.STRING,RuleCondition.LhsType.SUBJECT);
	}
	
	/**
	 * Subject and predicate values are always typed STRING, while an object keeps its own type.
	 */
	public Variable(String variableName, Predicate p)
	{
		this(variableName,p.name,ValueType.STRING,RuleCondition.LhsType.PREDICATE);
	}

	public Variable(String variableName, FactObject o)
	{
		this(variableName,o.name,o.type,RuleCondition.LhsType.OBJECT);
	}

	public String getVariableName()
	{
		return varName;
	}

	/**
	 * Any other container type, including null, gives an empty string.
	 */
	public String containerTypeToString()
	{
		String sContainerType = "";
		if (containerType == RuleCondition.LhsType.SUBJECT) sContainerType = "Subject";
		else if (containerType == RuleCondition.LhsType.PREDICATE) sContainerType = "Predicate";
		else if (containerType == RuleCondition.LhsType.OBJECT) sContainerType = "Object";
		return sContainerType;
	}
		
	public void makeValueEmpty()
	{
		this.name = "";
	}
	
	public String getVariableValue()
	{
		return this.name;
	}

	public void setValue(String sData)
	{
		this.name = sData;
	}
	
	/**
	 * Both null and "" count as empty, so makeValueEmpty leaves the variable empty.
	 */
	public boolean isEmpty()
	{
		return ((name == null) || (name != null && name.length() == 0));
	}

	/**
	 * Matches by variable name only and returns the first hit in list order, or null if none; this
	 * variable's own name must be non-null.
	 */
	public Variable match(ArrayList<Variable> vars)
	{
		Variable match = null;
		for (int i=0;i<vars.size();i++)
		{
			Variable v = vars.get(i);
			if (this.varName.equals(v.varName))
			{
				match = v;
				break;
			}
		}
		return match;
	}
	
	public Subject getSubject()
	{
		Subject subj = null;
		if (this.containerType == RuleCondition.LhsType.SUBJECT)
		{
			// The resource keeps the inherited id and creation date but carries the currently
			// bound value.
			Resource r = new Resource(this.resourceID,this.name,this.creationDate);
			subj = new Subject(r);
		}
		return subj;
	}

	public Predicate getPredicate()
	{
		Predicate pred = null;
		if (this.containerType == RuleCondition.LhsType.PREDICATE)
		{
			Resource r = new Resource(this.resourceID,this.name,this.creationDate);
			pred = new Predicate(r);
		}
		return pred;
	}

	public FactObject getObject(KnowledgeBase kb)
	{
		FactObject obj = null;
		if (this.containerType == RuleCondition.LhsType.OBJECT)
		{
			Resource r = new Resource(this.resourceID,this.name,this.creationDate);
			obj = new FactObject(r);
			obj.type = this.type;
			// A STRING value is refined against kb; thing types are checked first, so a name that
			// is both a thing type and a thing becomes THINGTYPE.
			if (obj.type == ValueType.STRING)
			{
				if (kb.hasThingType(obj.name)) obj.type = ValueType.THINGTYPE;
				else if (kb.hasThing(obj.name)) obj.type = ValueType.THING;
			}
		}
		return obj;
	}
	
	public boolean valid()
	{
		if (name == null || varName == null) return false;
		else return true;
	}

	/**
	 * Returns null when the value or variable name is missing.
	 */
	public Element toDomElement(Document doc)
	{
		Element e = null;
		if (valid())
		{
			e = doc.createElement("condition");
			e.setAttribute("type", this.typeToString());
			e.setAttribute("name", this.name);
			e.setAttribute("containerType", this.containerTypeToString());
			e.setAttribute("varName", this.varName);
		}
		else return null;
		return e;
	}
}
