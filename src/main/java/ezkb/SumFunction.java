package ezkb;

import java.util.ArrayList;

/**
 * SUM over one characteristic of every thing of a thing type, looked up in the KnowledgeBase
 * passed in.
 */
public class SumFunction extends Function {
	KnowledgeBase context;
	
	public SumFunction(KnowledgeBase kb)
	{
		super("SUM");
		this.context = kb;
		Parameter p1 = new Parameter();
		p1.name = "Thing Type Variable";
		p1.type = FactObject.ValueType.STRING;
		paramSpecs = new ArrayList<Parameter>();
		paramSpecs.add(p1);
	}
	
	@Override
	public int getExpectedParamCount()
	{
		return 1;
	}
	
	
	// One parameter
	// A characteristic of a thing-type
	// This fcn computes the SUM of the characteristic value across all things
	// and then returns this value
	// param1:  thing-type "." characteristic(of-thing-type)
	@Override
	public FactObject evaluate() throws FunctionException 
	{
		FactObject returnValue = null;
		Double sum = null;
		
		if (this.params.size() < 1)
		{
			throw new FunctionException(this, "The SUM function requires 1 paramater.");
		}
		
		
		// get the thing and attribute to compare
		Parameter p = this.params.get(0);
		if (p != null)
		{
			// A non-String parameter value throws ClassCastException here.
			String sParam = (String) p.value;
			if (sParam != null && sParam.length() > 0)
			{
				int dotIdx = -1;
				// The index must be above zero, so a leading dot is rejected. The split is at the
				// first dot, so "Car.engine.size" gives type "Car" and field "engine.size".
				if ((dotIdx = sParam.indexOf(".")) > 0)
				{
					String sThingType = sParam.substring(0, dotIdx);
					String sAttributeName = sParam.substring(dotIdx + 1);
					if (context != null) 
					{
						if (context.hasThingTypeCharacteristic(sThingType, sAttributeName))
						{
							ArrayList<Resource> things = context.getThingsOfThingType(sThingType);
							if (things != null)
							{
								double total = 0.0;
								for (int i = 0; i < things.size(); i++)
								{
									Resource thingResource = things.get(i);
									
									// the attribute value of this thing, as a FactObject
									FactObject obj = context.getThingAttributesValue(thingResource, sAttributeName);
									// Things without the attribute are skipped, but one
									// non-numeric value makes the whole result null.
									if (obj != null) {
										if (obj.type == FactObject.ValueType.INTEGER || obj.type == FactObject.ValueType.DECIMAL)
										{
											// Each value is parsed as a double, so it keeps its
											// full precision in the double total.
											double fVal = Double.parseDouble(obj.name);
											total = total + fVal;
											sum = new Double(total);
										}
										else
										{
											return null;
										}
									}
								}
								
								// sum stays null when no thing has a value, and null is returned
								// then. Values "2" and "3" return DECIMAL "5.0".
								if (sum != null)
								{
									returnValue = new FactObject(sum.toString(), FactObject.ValueType.DECIMAL);
								}								
								
								return returnValue;
							}
							else
							{
								throw new FunctionException(this, "");
							}
						}
						else
						{
							throw new FunctionException(this, "This characteristic(" + sParam + ") does not exist in the KB");
						}
					}
					else
					{
						throw new FunctionException(this, "The Function Context cannot be null.");
					}
				}
				else
				{
					throw new FunctionException(this, "Parameter format must be <ThingType>.<fieldName>");
				}
			}
			else
			{
				throw new FunctionException(this, "Parameter is invalid.");
			}			
		}
		else
		{	
			throw new FunctionException(this, "The SUM function paramater was null.");
		}
	}

}
