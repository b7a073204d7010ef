package ezkb;

import javax.swing.ImageIcon;

/**
 * Wraps a graph node or relation, either newly entered by name or backed by an existing Resource.
 */
public class GraphItemWrapper {

    public enum Type { NODE, RELATION };
    public enum NodeType { THINGTYPE, THING };
    
    String sName = "Default";
    boolean isNew;
    boolean showNodeAttributes; // flag to determine whether or not to show the attributes associated with the node (as html)
    Type type;
    NodeType nodeType;
    
    // reference to a resource on graph, or a newly entered node...
    Resource r;

    // REFERENCE TO THE OBJECT represented by the wrapper?
    ThingType thingTypeRef;
    Thing thingRef;
    
    // for indication of graph resource:
    boolean thing;
    boolean thingType;
    
    ImageIcon imageIcon;

    public boolean isThing() { return thing; }
    public boolean isThingType() { return thingType; }
    
    public void setNodeType(NodeType nt) { 

      nodeType = nt; 
    }

    /**
     * Keeps thingType and thing mutually exclusive and in step with nodeType.
     */
    public void setThingTypeRef(ThingType tt) { 

      thingTypeRef = tt; 
	
      thingType = true;
      thing = false;

      setNodeType(NodeType.THINGTYPE); 
    }

    public void setImageIcon(ImageIcon img) {

      imageIcon = img;
    }

    public ImageIcon getImageIcon() {
	
      return imageIcon;
    }

    /**
     * Mirrors setThingTypeRef: the flags stay mutually exclusive and nodeType follows.
     */
    public void setThingRef(Thing t) { 
	
      thingRef = t; 
      thing = true;
      thingType = false;

      setNodeType(NodeType.THING); 
    }
    
    public String getName() { return sName; }

    /**
     * Returns the plain name unless this is a NODE with showNodeAttributes set; then it returns
     * HTML that a Swing label renders as a list.
     */
    public String getDisplayName() {

      // if showNodeAttributes flag is off, then simply return the name of the node...
      String sDisplayName = sName;

      // But, add the attributes on node if the Type is NODE and the showNodeAttributes flag is on...
      if (type == Type.NODE && showNodeAttributes) {

	if (nodeType == NodeType.THINGTYPE) {

	  if (thingTypeRef != null && thingTypeRef.getAttributeCount() > 0) {
	    StringBuffer sAttributeBuffer = new StringBuffer();

	    for (int i=0; i < thingTypeRef.getAttributeCount(); i++) {
	      Attribute att = thingTypeRef.getAttribute(i);
		
	      if (att != null) {
		sAttributeBuffer.append("<li> " + att.getName() + " - " + att.getType() + "</li>");
	      }
 
	      // Rebuilt on every pass, so the final value holds all attributes.
	      sDisplayName = "<html><center><u>" + sName + "</u></center><ul>" + sAttributeBuffer.toString() + "</ul></html>";
	    }
	  }

	}

        else if (nodeType == NodeType.THING) {

	  // A thing is expanded only when it has attributes of its own; the attributes listed come
	  // from its ThingType, and their values are looked up by name.
	  if (thingRef != null && thingRef.getAttributeCount() > 0) {
	    
	    ThingType tt = thingRef.thingType;
	    if (tt != null && tt.getAttributeCount() > 0) {
	      StringBuffer sAttributeBuffer = new StringBuffer();
	      
	      for (int i=0; i < tt.getAttributeCount(); i++) {
		Attribute att = tt.getAttribute(i);
		
		if (att != null) {
		  FactObject attValue=  thingRef.getAttributeValue(att.getName());
		  String sAttValue = null;
		  if (attValue != null) {
		    sAttValue = attValue.name;
		  }

		  // just to ensure things don't get too long:
		  if (sAttValue != null && sAttValue.length() > 35) sAttValue = EzUtils.breakUpString(sAttValue, "<br>", 35);

		  if (sAttValue != null) sAttributeBuffer.append("<li> " + att.getName() + " - " + sAttValue + "</li>");
		  else sAttributeBuffer.append("<li> " + att.getName() + " - (EMPTY)</li>");
		}
		
		sDisplayName = "<html><center><u>" + sName + " (Type:" + tt.name + ")</u></center><ul>" + sAttributeBuffer.toString() + "</ul></html>";
	      }
	    }
	  }
	  
	}
      }

      return sDisplayName;
    }

    /**
     * A name-only wrapper has no Resource and is marked new.
     */
    public GraphItemWrapper(String sName, Type type) {	

      this.isNew = true;
      this.sName = sName;
      this.type = type;
    }

    public GraphItemWrapper(String sName, Type type, boolean bShowAttributes) {

      this(sName, type);

      this.showNodeAttributes = bShowAttributes;
    }
    
    /**
     * r must not be null; the name is copied once, so a later rename of r is not reflected.
     */
    public GraphItemWrapper(Resource r, Type type) {

      this.isNew = false;
      this.r = r;
      this.sName = r.name;
      this.type = type;
    }

    public GraphItemWrapper(Resource r, Type type, boolean bShowAttributes) {

      this(r, type);

      this.showNodeAttributes = bShowAttributes;
    }
    
    /**
     * Lists and trees that call toString show the display form, including the HTML.
     */
    public String toString() { return getDisplayName(); }
  }
