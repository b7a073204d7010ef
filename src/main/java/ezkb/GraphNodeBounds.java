/*
 * Saved position and size of a named graph node, read from and written to a "node" XML element.
 */
package ezkb;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GraphNodeBounds implements XMLPersistence {

  public enum NodeType { THING, THINGTYPE };
  String nodeName;
  NodeType nodeType;
  Rectangle2D bounds;

  public GraphNodeBounds(NodeType type, String nodeName, Rectangle2D bounds) {
    nodeType = type;
    this.nodeName = nodeName;
    this.bounds = bounds;
  }

  public GraphNodeBounds(Element e) throws Exception {
    
    // A null element leaves every field null.
    if (e != null) {
      nodeName = e.getAttribute("name");
      String sNodeType = e.getAttribute("type");
      // Only the exact text THING selects THING, and any other or missing value gives THINGTYPE.
      if (sNodeType.equals(NodeType.THING + "")) 
	nodeType = NodeType.THING;
      else 
	nodeType = NodeType.THINGTYPE;
      
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;

      String sX = null;
      String sY = null;
      String sWidth = null;
      String sHeight = null;
      
      sX = e.getAttribute("x");
      if (sX != null && sX.length() > 0) x = (int)Double.parseDouble(sX);
      
      sY = e.getAttribute("y");
      if (sY != null && sY.length() > 0) y = (int)Double.parseDouble(sY);
      
      sWidth = e.getAttribute("width");
      if (sWidth != null && sWidth.length() > 0) width = (int)Double.parseDouble(sWidth);
      
      sHeight = e.getAttribute("height");
      if (sHeight != null && sHeight.length() > 0) height = (int)Double.parseDouble(sHeight);
      
      // Always an integer Rectangle, even when the bounds given to the other constructor held
      // fractional values.
      bounds = new Rectangle(x, y, width, height);
    }
  }

  public Element toDomElement(Document d) {
    Element node = null;

    node = d.createElement("node");

    node.setAttribute("name", nodeName);
    node.setAttribute("type", nodeType + "");
    node.setAttribute("x", bounds.getX() + "");
    node.setAttribute("y", bounds.getY() + "");
    node.setAttribute("height", bounds.getHeight() + "");
    node.setAttribute("width", bounds.getWidth() + "");

    return node;
  }
}
