package ezkb;

import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Subject extends Resource implements XMLPersistence 
{
	Predicate predicateRef; 
	
	public Subject(Resource r)
	{
		super(r);
	}
	
	public Subject(String s)
	{
		this.name = s;
	}
	
	public Subject(String s, UUID sID, Date sDate)
	{
		this.name = s;
		this.resourceID = sID;
		this.creationDate = sDate;
	}
	
	public Subject(Element e) throws Exception
	{
		if (e.hasAttribute("refID")) {
			this.reference = true;
			// UUID.fromString throws IllegalArgumentException when the attribute text is not a
			// valid UUID.
			this.resourceID = UUID.fromString(e.getAttribute("refID"));
		}
		else
		{
			this.reference = false;
			this.resourceID = UUID.fromString(e.getAttribute("id"));
			this.name = e.getTextContent();
		}
	}
	
	public String toXml() 
	{		
		return "<subject id='"+this.resourceID.toString()+"'>" + name + "</subject>";		
	}
	
	@Override
	public Element toDomElement(Document d)
	{
		Element e = d.createElement("subject");
		if (this.reference)
		{
			e.setAttribute("refID", this.resourceID.toString());
		}
		else
		{
			e.setAttribute("id", this.resourceID.toString());
			e.setTextContent(this.name);
		}
		return e;
	}
}
