package ezkb;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleConditionFieldGroup extends RuleConditionGroup {

    public enum FieldType
    {
        THINGTYPE,
        THING
    };
    
    KnowledgeBase kb;
    FieldType fieldType;
    
    /**
     * Both constructors mark the group as a calculated field with a variable, whatever the
     * operator or XML says.
     */
    public RuleConditionFieldGroup(KnowledgeBase kb, int groupNumber, String sGroupOperator)
    {
        super(groupNumber, sGroupOperator);
        this.kb = kb;
        this.isCalculatedField = true;
        this.hasVariable = true;
    }
    
    public RuleConditionFieldGroup(KnowledgeBase kb, Element e) throws Exception
    {
        // The parent reads the XML first and kb is attached afterwards, so nothing run inside
        // super(e) can use it.
        super(e);
        this.kb = kb;
        this.isCalculatedField = true;
        this.hasVariable = true;        
    }
    
    
    /**
     * setFieldType
     * Set Field Type
    */
    public void setFieldType(FieldType ft)
    {
        fieldType = ft;
    }
    
    public FieldType getFieldType() {
        return fieldType;
    }
    
    @Override
    public ArrayList<BoundFact> evaluate(ArrayList<Fact> factSet) throws Exception
    {
        ArrayList<BoundFact> results = new ArrayList<BoundFact>();
        
        // Both the lhs condition and its right-hand resource are needed, since that resource's ID
        // names the object to look up.
        if ((lhs == null) || (lhs.rhs == null))
            return results;
                
        Resource calculatedFieldResource = lhs.rhs;
        // Look up the calculated field object.
        FactObject obj = kb.getObject(calculatedFieldResource.resourceID.toString());
                            
        if (obj != null) {                                      
            String characteristicName = null;
            String sCalculatedFormula = null;
            // A calculated field is written as Characteristic=Formula;
            // without '=' there is no formula to evaluate.
            String sCalculatedField = obj.name;
            // Splits at the first '=', so "X=A=B" gives characteristic "X" and formula "A=B"; a
            // name without '=' leaves the formula null, and nothing is evaluated.
            int iEqualIdx = sCalculatedField.indexOf("=");                                      
            if (iEqualIdx >= 0) {
                characteristicName = sCalculatedField.substring(0,iEqualIdx);
                sCalculatedFormula = sCalculatedField.substring(iEqualIdx+1);
            } else {
                characteristicName = obj.name;
            }
                                               
            if ((sCalculatedFormula != null) && (sCalculatedFormula.length() > 0)) {
                // The formula is parsed in a knowledge-base-only context; a parse error or a null
                // result ends evaluation with no result.
                ExpressionContext ec = new ExpressionContext(ExpressionContext.ContextType.KBONLY);
                ec.kb = kb;
                Expression expr = Expression.parse(ec, sCalculatedFormula);
                if (expr.error == false) {
                    FactObject result = expr.evaluate();
                    if (result != null) {
                        String sValue = result.toString();
                        // match is called below with no fact, so the value must be stored on rhs
                        // first for it to be tested.
                        rhs.setCalculatedValue(result);
                        if (rhs.match(null)) {
                            // Matched If Statement. Lets create the boundfact.
                            Fact f = new Fact(Fact.FactType.GENERAL,obj.name + ",VALUE[" + sValue +"]", "matched", rhs.getDisplayString(), FactObject.ValueType.STRING);
                            BoundFact calculatedFact = new BoundFact(f);
                            results.add(calculatedFact);
                        }
                    }                                                               
                }
            } 

        }
                
        return results;
    }      
    
    @Override
    public Element toDomElement(Document d)
    {
        Element e = null;
        if (valid()) {
            e = d.createElement("condition");
            e.setAttribute("type", "fieldGroup");
            // The group number written is childrensGroupNumber, and lhs and rhs append their own
            // elements directly rather than inside lhs/rhs wrappers.
            e.setAttribute("groupNumber", "" + childrensGroupNumber);
            Element lhsElem = lhs.toDomElement(d);
            e.appendChild(lhsElem);
            Element opElem = d.createElement("operator");
            opElem.setTextContent(this.getLogicalOperator());
            e.appendChild(opElem);
            Element rhsElem = rhs.toDomElement(d);
            e.appendChild(rhsElem);  
            return e;
        }
        return null;        
    }    
}
