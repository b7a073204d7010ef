package ezkb;

import java.util.ArrayList;

/**
 * Averages all of the values of a particular attribute or value
 * for all things of a thing type.  The String parameter is
 * the thingType.attributName or thingType.attributeValue name.
 */
public class AverageFunction extends Function
{
    KnowledgeBase context;
    
    public AverageFunction(KnowledgeBase kb)
    {
        // Registers under the name "AVG" with a single string parameter spec.
        super("AVG");
        context = kb;

        Parameter p1 = new Parameter();
        p1.name = "Thing Type Variable";
        p1.type = FactObject.ValueType.STRING;
        this.paramSpecs = new ArrayList<Parameter>();
        this.paramSpecs.add(p1);
    }
    
    public int getExpectedParamCount()
    {
        return 1;
    }
    
    public FactObject evaluate() throws FunctionException
    {
        FactObject returnValue = null;       
        Double avg = null;
        int sumCount = 0;
        double total = 0;
        
        // Only the first parameter is used; any extra parameters are ignored.
        if(this.params.size() < 1)
            throw new FunctionException(this, "The AVG function requires 1 paramater.");
        
        Parameter p = this.params.get(0);
        if(p != null)
        {
            // The parameter value must be a String, or the cast throws ClassCastException.
            String sParam = (String)p.value;
            if(sParam != null && sParam.length() > 0)
            {
                // Parse the param for the two pieces: thingType and the attribute/value
                int dotIdx = -1;
                // The index must be above 0, so a leading dot is rejected. The split is at the
                // first dot: "Car.price" gives "Car" and "price", and "a.b.c" gives "a" and "b.c".
                if((dotIdx = sParam.indexOf(".")) > 0)
                {
                    // Extract the thingType and attribute
                    //  1. See if the thingType.attribute already exists in the KB
                    //  2. Get a list of Things that are of this thingType
                    //  3. Get a list of attributes of this thingType and search for this attribute
                    //  4. Count the number found 
                    String sThingType = sParam.substring(0, dotIdx);
                    String sAttributeName = sParam.substring(dotIdx+1);
                    
                    if(context != null)
                    {
                        if(context.hasThingTypeCharacteristic(sThingType, sAttributeName))
                        {
                            // Look through the KB and find all things that have this attributeName
                            ArrayList<Resource> things = context.getThingsOfThingType(sThingType);
                            if(things != null)
                            {
                                Resource thingResource;
                                FactObject o;
                                for(int i = 0; i < things.size(); i++ )
                                {
                                    thingResource = things.get(i);
                                    o = context.getThingAttributesValue( thingResource, sAttributeName );	// Direct char value search
                                    // Things without this attribute are skipped and not counted.
                                    if(o != null )
                                    {
                                        // Increment and sum the value
                                        if(o.type == FactObject.ValueType.INTEGER || o.type == FactObject.ValueType.DECIMAL)
                                        {
                                            sumCount++;
                                            // Each value is parsed as a double, so it keeps its
                                            // full precision in the sum.
                                            double fVal = Double.parseDouble(o.name);
                                            total+=fVal;
                                        }
                                        else
                                            return null;
                                    }
                                }
                                
                                // Example: the values 2, 3 and 7 give 12 / 3 = 4.0, returned as
                                // the DECIMAL "4.0". With no values found, the result stays null.
                                if(sumCount > 0)
                                {
                                    avg = Double.valueOf(total / sumCount);
                                    returnValue = new FactObject(avg.toString(), FactObject.ValueType.DECIMAL);
                                }        
                            }
                            else 
                                throw new FunctionException(this, "");
                        }
                        else
                            throw new FunctionException(this, "This characteristic(" + sParam + ") does not exist in the KB");
                    }
                    else
                        throw new FunctionException(this, "The Function Context cannot be null.");
                }
                else
                    throw new FunctionException(this, "Parameter format must be <ThingType>.<fieldName>");
            }
            else
                throw new FunctionException(this, "Parameter is invalid.");
        }
        else
            throw new FunctionException(this, "The AVG function paramater was null.");
        
        // A null result means no values were found.
        return returnValue;
    }
}
