package ezkb;

import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleCondition implements Serializable 
{
    /**
     * Chooses which part of a fact match reads; the object and both calculated kinds compare
     * through the fact object's own compare, while subject and predicate compare as plain strings.
     */
    public enum LhsType 
    {
        SUBJECT,
        PREDICATE,
        OBJECT,
        CALCULATED_FIELD,
        CALCULATED_VALUE
    };
    
    public enum OperatorType
    {
        EQ, // equals
        NEQ, // not equals
        EQIC, // equals ignore case
        LT, // less than
        GT, // greater than
        LTEQ, // Less than or equals
        GTEQ, // greater than or equals
        CONTAINS, // Contains
        NOTCONTAINS,// Does Not Contain,
        /**
         * For subject and predicate, EMPTY and NOTEMPTY test only the length of the fact's text,
         * so the right-hand value is read but not used.
         */
        EMPTY,
        NOTEMPTY
    }
    
    int groupNumber = -1;
    
    LhsType lhs;
    OperatorType operator;
    Resource rhs;
    /**
     * Only the string constructor, createDisplayString and toString set this, so getDisplayString
     * returns null for a condition read from XML until one of them runs.
     */
    String displayString;
    
    RuleConditionGroup parent;
    
    /**
     * True when the right-hand name contains '?'; such conditions bind or pass facts instead of
     * comparing them.
     */
    boolean hasVariable = false;
    
    /**
     * Read only when lhs is CALCULATED_VALUE; while it is null, match returns false for that case.
     */
    FactObject calculatedValue;
    
    public RuleCondition() {
        
    }
    
    public RuleCondition(int gNum) {
        groupNumber = gNum;
    }
    
    /**
     * The strings must use the spellings convertLHS and convertOperatorType recognise, e.g. "LT
     * EQ" rather than "LTEQ"; any other text silently becomes SUBJECT or EQ. rRHS must be non-null
     * because its name is read here.
     */
    public RuleCondition(String sLHS, String sOperator, Resource rRHS) {
        lhs = convertLHS(sLHS);
        operator = convertOperatorType(sOperator);
        rhs = rRHS;
        this.displayString = sLHS + " " + sOperator + " " + rRHS.toString();
    
        if (rhs.name.contains("?"))
            hasVariable = true;         
    }
    
    public RuleCondition(Element e) throws Exception
    {
        Element lhsElem = EzUtils.findFirstElementByTagName(e, "lhs");
        this.lhs = convertLHS(lhsElem.getTextContent());
        Element opElem = EzUtils.findFirstElementByTagName(e, "operator");
        this.operator = this.convertOperatorType(opElem.getTextContent());
        Element rhsElem = EzUtils.findFirstElementByTagName(e, "rhs");
        Element resourceElem = EzUtils.getFirstChildElement(rhsElem);
        String resourceType = resourceElem.getTagName();
        if (resourceType.equals("subject")) {
            this.rhs = new Subject(resourceElem);
        } else if (resourceType.equals("predicate")) {
            this.rhs = new Predicate(resourceElem);
        } else if (resourceType.endsWith("object")) {
            this.rhs = new FactObject(resourceElem);            
        }
        
        if (rhs.name.contains("?"))
            hasVariable = true;          
    }
    
    public void setParent(RuleConditionGroup rcg) {
        parent = rcg;
    }
    
    public void setCalculatedValue(FactObject val) {
        this.calculatedValue = val;
    }
    
    public RuleConditionGroup getParent() {
        return parent;
    }
    
    /**
     * Uses the canonical spellings from getLhs and getOperatorType, so an unrecognised constructor
     * string such as "Foo" shows here as "Subject".
     */
    public void createDisplayString() {
        this.displayString = getLhs() + " "  + getOperatorType() + " " + rhs.toString();
    }
    
    /**
     * Inverse of convertLHS; the empty string is returned only when lhs is null.
     */
    public String getLhs() {
        String sLhsType = "";
        if (lhs == LhsType.SUBJECT) {
            return "Subject";
        } else if (lhs == LhsType.PREDICATE) {
            return "Predicate";
        } else if (lhs == LhsType.OBJECT) {
            return "Object";
        } else if (lhs == LhsType.CALCULATED_FIELD) {
            return "Calculated Field";
        } else if (lhs == LhsType.CALCULATED_VALUE){
            return "Calculated Value";
        }
        return sLhsType;
    }
    
    /**
     * Inverse of convertOperatorType, giving the spellings stored in XML; LTEQ becomes "LT EQ",
     * and a null operator gives the empty string.
     */
    public String getOperatorType() {
        String sOperatorType = "";
        if (operator == OperatorType.EQ) {
            sOperatorType = "EQ";
        } else if (operator == OperatorType.NEQ) {
            sOperatorType ="NEQ";
        } else if (operator == OperatorType.EQIC) {
            sOperatorType ="EQIC";  
        } else if (operator == OperatorType.LT) {
            sOperatorType ="LT";
        } else if (operator == OperatorType.GT) {
            sOperatorType = "GT";
        } else if (operator == OperatorType.LTEQ) {
            sOperatorType ="LT EQ";
        } else if (operator == OperatorType.GTEQ) {
            sOperatorType ="GT EQ";
        } else if (operator == OperatorType.CONTAINS) {
            sOperatorType ="Contains";    
        }  else if (operator == OperatorType.NOTCONTAINS) {
            sOperatorType ="Not Contain"; 
        }  else if (operator == OperatorType.EMPTY) {
            sOperatorType ="Empty"; 
        }  else if (operator == OperatorType.NOTEMPTY) {
            sOperatorType ="Not Empty"; 
        }        
        return sOperatorType;
    }
    
    /**
     * Unrecognised text, including other capitalisation such as "subject", falls back to SUBJECT
     * rather than failing.
     */
    public LhsType convertLHS(String sLHS) {
        if (sLHS.equals("Subject")) {
            return LhsType.SUBJECT;
        } else if (sLHS.equals("Predicate")) {
            return LhsType.PREDICATE;
        } else if (sLHS.equals("Object")) {
            return LhsType.OBJECT;
        } else if (sLHS.equals("Calculated Field")) {
            return LhsType.CALCULATED_FIELD;
        } else if (sLHS.equals("Calculated Value")) {
            return LhsType.CALCULATED_VALUE;
        } 
        return LhsType.SUBJECT;
    }
    
    /**
     * Unrecognised text falls back to EQ; for example "NOTEMPTY" is not accepted, only "Not
     * Empty".
     */
    public OperatorType convertOperatorType(String sOperator) {
        if (sOperator.equals("EQ")) {
            return OperatorType.EQ;
        } else if (sOperator.equals("NEQ")) {
            return OperatorType.NEQ;
        } else if (sOperator.equals("EQIC")) {
            return OperatorType.EQIC;   
        } else if (sOperator.equals("LT")) {
            return OperatorType.LT;
        } else if (sOperator.equals("GT")) {
            return OperatorType.GT;
        } else if (sOperator.equals("LT EQ")) {
            return OperatorType.LTEQ;
        } else if (sOperator.equals("GT EQ")) {
            return OperatorType.GTEQ;
        } else if (sOperator.equals("Contains")) {
            return OperatorType.CONTAINS; 
        }  else if (sOperator.equals("Not Contain")) {
            return OperatorType.NOTCONTAINS; 
        }  else if (sOperator.equals("Empty")) {
            return OperatorType.EMPTY; 
        }  else if (sOperator.equals("Not Empty")) {
            return OperatorType.NOTEMPTY; 
        }          
        return OperatorType.EQ;
    }      
    
    /**
     * Returns whether fact f passes this condition. The compared text comes from the field named
     * by lhs; for object-type sides the comparison is delegated to f.object.compare with the
     * operator, otherwise the strings are compared directly. Any branch that does not return true
     * falls through to false, as does a null operator. f may be null only when lhs is
     * CALCULATED_VALUE, because that branch replaces it.
     */
    public boolean match(Fact f) throws Exception
    {
        boolean matchResult = false;
        boolean hasDataType = false;
        String fVal = null;
        if (lhs == LhsType.SUBJECT) {
            fVal = f.subject.name;
        } else if (lhs == LhsType.PREDICATE) {
            fVal = f.predicate.name;
        } else if (lhs == LhsType.OBJECT) {
            fVal = f.object.name;
            hasDataType = true;
        } else if (lhs == LhsType.CALCULATED_FIELD) {
            fVal = f.object.name;
            hasDataType = true;
        } else if (lhs == LhsType.CALCULATED_VALUE) {
            if (this.calculatedValue == null)
                return false;
            // Wraps the calculated value in a placeholder fact so the shared f.object.compare
            // calls below test the calculated value instead of the caller's fact.
            f = new Fact(Fact.FactType.GENERAL,"nothing", "nothing", calculatedValue);
            fVal = calculatedValue.name;    
            hasDataType = true;
        }
        String cVal = null;
        // A variable rhs with no value yet matches every fact; once it is bound, its value is
        // compared like a literal. A '?' name on a resource that is not a Variable always passes.
        if (hasVariable) {
            if (rhs instanceof Variable) {
                if (((Variable)rhs).isEmpty())
                    return true;
                else
                    cVal = ((Variable)rhs).getVariableValue();
            } else {
                return true;
            }
        } else {
            cVal = rhs.name;
        }
        if (operator == OperatorType.EQ) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }
            else if (cVal.equals(fVal)) {
                return true;
            }
        } else if (operator == OperatorType.NEQ) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }
            if (cVal.equals(fVal) == false)  {
                return true;
            }
        } else if (operator == OperatorType.CONTAINS) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.contains(cVal)) {
                return true;
            }
        } else if (operator == OperatorType.NOTCONTAINS) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.contains(cVal) == false) {
                return true;
            }             
        } else if (operator == OperatorType.EMPTY) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.length() == 0) {
                return true;
            }            
        } else if (operator == OperatorType.NOTEMPTY) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.length() > 0) {
                return true;
            }            
        } else if (operator == OperatorType.EQIC) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            // Uppercasing both sides makes "abc" and "ABC" equal.
            cVal = cVal.toUpperCase();
            fVal = fVal.toUpperCase();
            if (cVal.equals(fVal)) {
                return true;
            }
        } else if (operator == OperatorType.GT)  {
            // Without a data type the comparison is lexicographic by char code: "b10" LT "b9" is
            // true because '1' (49) sorts before '9' (57).
            if (!hasDataType)
                return ((fVal.compareTo(cVal) > 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.GTEQ)  {
            if (!hasDataType)
                return ((fVal.compareTo(cVal) >= 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.LT)  {            
            if (!hasDataType)
                return ((fVal.compareTo(cVal) < 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.LTEQ)  {          
            if (!hasDataType)
                return ((fVal.compareTo(cVal) <= 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        }
        
        return matchResult;
    }
        
    /**
     * Same comparisons as match, but without calculated sides or variable bindings: lhs kinds
     * other than subject, predicate and object leave fVal null, and any rhs containing '?' returns
     * true whether or not a value is bound.
     */
    public boolean evaluate(Fact f) throws Exception
    {
        boolean matchResult = false;
        boolean hasDataType = false;
        String fVal = null;
        if (lhs == LhsType.SUBJECT) {
            fVal = f.subject.name;
        } else if (lhs == LhsType.PREDICATE) {
            fVal = f.predicate.name;
        } else if (lhs == LhsType.OBJECT) {
            fVal = f.object.name;
            hasDataType = true;
        } 
        if (rhs.name.contains("?")) {
            // If vars then (should) always match.
            return true;
        } 
        String cVal = rhs.name;
        if (operator == OperatorType.EQ) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }
            else if (cVal.equals(fVal)) {
                return true;
            }
        } else if (operator == OperatorType.NEQ) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }
            if (cVal.equals(fVal) == false)  {
                return true;
            }
        } else if (operator == OperatorType.CONTAINS) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.contains(cVal)) {
                return true;
            }
        } else if (operator == OperatorType.NOTCONTAINS) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.contains(cVal) == false) {
                return true;
            }             
        } else if (operator == OperatorType.EMPTY) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.length() == 0) {
                return true;
            }            
        } else if (operator == OperatorType.NOTEMPTY) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            if (fVal.length() > 0) {
                return true;
            }            
        } else if (operator == OperatorType.EQIC) {
            if (hasDataType) {
                return f.object.compare(cVal, operator);
            }            
            cVal = cVal.toUpperCase();
            fVal = fVal.toUpperCase();
            if (cVal.equals(fVal)) {
                return true;
            }
        } else if (operator == OperatorType.GT)  {
            if (!hasDataType)
                return ((fVal.compareTo(cVal) > 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.GTEQ)  {
            if (!hasDataType)
                return ((fVal.compareTo(cVal) >= 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.LT)  {            
            if (!hasDataType)
                return ((fVal.compareTo(cVal) < 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        } else if (operator == OperatorType.LTEQ)  {          
            if (!hasDataType)
                return ((fVal.compareTo(cVal) <= 0 ) ? true : false);
            else
                return f.object.compare(cVal, operator);
        }
        
        return matchResult;
    }
    
    /**
     * Evaluate against an arraylist
     */
    public ArrayList<BoundFact> evaluate(ArrayList<Fact> factSet) throws Exception
    {
        // Keeps list order. With a variable rhs every fact is kept, and the rhs name is recorded
        // as the variable for the subject, predicate or object position named by lhs; a calculated
        // lhs records no binding. Without a variable only facts passing match are kept, so an
        // empty input gives an empty result.
        ArrayList<BoundFact> subset = new ArrayList<>();
        for (int i=0;i<factSet.size();i++) {
            Fact f = factSet.get(i);
            if (hasVariable) {
                BoundFact bf = new BoundFact(f);
                if (lhs == LhsType.SUBJECT) {
                    bf.setSubjectVar(rhs.name);
                } else if (lhs == LhsType.PREDICATE) {
                    bf.setPredicateVar(rhs.name);
                } else if (lhs == LhsType.OBJECT) {
                    bf.setObjectVar(rhs.name);
                }
                subset.add(bf);                
            } else {
                if (match(f)) {
                    subset.add( new BoundFact(f) );
                }
            }
        }
        return subset;
    }    
    
    public boolean valid()
    {
        if ((lhs == null) || (rhs == null)) {
            return false;
        }
        return true;
    }
    
    /**
     * Writes a condition of type "expression" with lhs and operator text and an rhs wrapper around
     * the resource's own element, matching what the Element constructor reads. Returns null when
     * valid() is false.
     */
    public Element toDomElement(Document d)
    {
        Element e = null;
        if (valid()) {
            e = d.createElement("condition");
            e.setAttribute("type", "expression");
            Element lhsElem = d.createElement("lhs");
            lhsElem.setTextContent(this.getLhs());
            e.appendChild(lhsElem);
            Element opElem = d.createElement("operator");
            opElem.setTextContent(this.getOperatorType());
            e.appendChild(opElem);
            Element rhsElem = d.createElement("rhs");
            e.appendChild(rhsElem);
            rhsElem.appendChild(rhs.toDomElement(d));  
            return e;
        }
        return null;
    }
    
    public String getDisplayString()
    {
        return this.displayString;
    }
    
    @Override
    public String toString()
    {
        // Built lazily so that conditions read from XML still print.
        if (displayString == null)
            createDisplayString();
        return displayString;
    }
}
