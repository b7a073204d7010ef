package ezkb;

import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Extends the core FactObject class and adds additional properties
 * that are specific to attributes.
 */
public class Attribute extends FactObject
{
    // This attribute is static meaning its value cannot be changed
    boolean staticProperty;
    
    // The boolean setting whether this attribute can be inherited
    boolean inherited;
    
    /**
     * Set the staticProperty boolean for this attribute.
     */
    public void setStatic(boolean b)
    {
    	staticProperty = b;
    }

    /**
     * Checks to see if this attribute is static or not
     * 
     * @return boolean Flag of whether this attribute is static or not
     */
    public boolean isStatic()
    {
    	return staticProperty;
    }

    /**
     * Set the inherited boolean for this attribute.
     */
    public void setInherited(boolean b)
    {
    	inherited = b;
    }

    /**
     * Checks to see if this attribute is inherited or not
     * 
     * @return boolean Flag of whether this attribute is inherited or not
     */
    public boolean isInherited()
    {
    	return inherited;
    }

    /** Constructor */
    public Attribute(Attribute attribute, boolean keepResourceID)
    {
        this((FactObject) attribute, keepResourceID);
        if(keepResourceID)
            this.resourceID = attribute.resourceID;
    }

    /** Constructor */
    public Attribute(FactObject obj, boolean keepResourceID)
    {
        // Only name, type and isValue are copied; staticProperty and inherited start false.
        super(obj.name, obj.type);
        this.isValue = obj.isValue;
        if(keepResourceID)
            this.resourceID = obj.resourceID;
    }

    /** Constructor */
	public Attribute(Resource r)
	{
		super(r);
	}
	
    /** Constructor */
	public Attribute(String s) 
	{
		super(s);
	}
	
    /** Constructor */
	public Attribute(String name, ValueType t) 
	{
		super(name, t);
	}
	
    /** Constructor */
	public Attribute(String name, UUID oID, Date oDate)
	{
		super(name, oID, oDate);
	}
	
    /** Constructor */
	public Attribute(String name, UUID oID, Date oDate, ValueType ftype)
	{
		super(name, oID, oDate, ftype);
	}

    /** Constructor */
    public Attribute(Element e) throws Exception
    {
        // The element is parsed by FactObject alone. staticProperty and inherited are not read
        // from it here, so they stay false.
        super(e);
    }
}
