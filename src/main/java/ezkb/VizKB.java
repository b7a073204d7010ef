/*
 * Keeps the screen layout of knowledge-base graph nodes, as bounding rectangles for things and
 * thing types, in an XML file separate from the knowledge base. Each kind of node is held twice:
 * as a name-to-rectangle hashtable and as a list of GraphNodeBounds. The file constructor fills
 * both from the node elements under the first graph element. The setters adopt a caller's table
 * and rebuild the matching list from it. saveToXml writes only the lists, so edits made to a table
 * returned by a getter reach the file only if that table is passed back through its setter.
 */
package ezkb;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VizKB 
{
	public static final String Version = "0.1";
	public static final String VIZKBML_NAMESPACE = "http://www.vizkbml.example/vizkbml/" + Version;
	public static final String ELEMENT_NAME_NODE = "node";
	public static final String ELEMENT_NAME_GRAPH = "graph";
	
	String kbFileName;
	String kbVersion = "0.0";
	String kbTitle = "Unknown";	
	File kbFile;
	File vkbFile;
	
	/**
	 * Keyed by node name, so a repeated name in the file keeps only the last rectangle here, while
	 * the lists keep every node.
	 */
	Hashtable<String,Rectangle2D> thingTypesGraphBoundsHash = new Hashtable<String,Rectangle2D>();
	Hashtable<String,Rectangle2D> thingGraphBoundsHash = new Hashtable<String,Rectangle2D>();

	ArrayList<GraphNodeBounds> thingTypesBounds = new ArrayList<GraphNodeBounds>();
	ArrayList<GraphNodeBounds> thingBounds = new ArrayList<GraphNodeBounds>();
	
	/**
	 * Leaves both collections empty and keeps the default title and version.
	 */
	public VizKB() { }
	
	public void setKbFile(File kbf)
	{
		kbFile = kbf;
	}
	
	/**
	 * Parses vkbf at once, and parse errors propagate; kbf is only stored and later written as the
	 * filename attribute.
	 */
	public VizKB(File kbf, File vkbf, String kbTitle, String kbVersion) throws Exception
	{
		vkbFile = vkbf;
		kbFile = kbf;
		this.kbTitle = kbTitle;
		this.kbVersion = kbVersion;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs when reading the file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document inputDoc = db.parse(vkbf);
		Element root = inputDoc.getDocumentElement();
	    // Only the first graph element is read, and getElementsByTagName collects node elements at
	    // any depth below it, in document order.
	    Element graphElem = EzUtils.findFirstElementByTagName(root, ELEMENT_NAME_GRAPH);
	    if (graphElem != null)
	    {
	    	NodeList graphNodes = graphElem.getElementsByTagName(ELEMENT_NAME_NODE);
	    	if (graphNodes.getLength() > 0)
	    	{
	    		for (int i=0;i<graphNodes.getLength();i++)
	    		{
					GraphNodeBounds gnb = new GraphNodeBounds((Element)graphNodes.item(i));
					// Nodes of any other type are ignored.
					if (gnb.nodeType == GraphNodeBounds.NodeType.THING)
					{
						thingBounds.add(gnb);
						thingGraphBoundsHash.put(gnb.nodeName, gnb.bounds);
					}
					else if (gnb.nodeType == GraphNodeBounds.NodeType.THINGTYPE)
					{
						thingTypesBounds.add(gnb);
						thingTypesGraphBoundsHash.put(gnb.nodeName, gnb.bounds);
					}
	    		}
	    	}
    	}
	}

	/**
	 * Points vkbFile at the new path; the method always returns true, and failures surface as
	 * exceptions.
	 */
	public boolean saveToXml(String fileName) throws Exception
	{
		boolean success = true;
		
		vkbFile = new File(fileName);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document outDoc = db.newDocument();
		Element root = outDoc.createElement("kb");
		root.setAttribute("xmlns", VIZKBML_NAMESPACE);
		root.setAttribute("version", kbVersion);
		root.setAttribute("title", kbTitle);
		// The filename attribute is written only when a knowledge-base file is known.
		if (kbFile != null) root.setAttribute("filename",kbFile.getAbsolutePath());

		outDoc.appendChild(root);
		
		// With no bounds at all the file holds just the root element.
		if (thingBounds.size() > 0 || thingTypesBounds.size() > 0)
		{
			Element graphElem = outDoc.createElement(ELEMENT_NAME_GRAPH);
			root.appendChild(graphElem);

			// Things are written before thing types; loading sorts them by each node's type, not
			// by position.
			for (int i=0;i<thingBounds.size();i++)
			{
				GraphNodeBounds gnb = thingBounds.get(i);
				Element e = gnb.toDomElement(outDoc);
				graphElem.appendChild(e);
			}
			
			for (int i=0;i<thingTypesBounds.size();i++)
			{
				GraphNodeBounds gnb = thingTypesBounds.get(i);
				Element e = gnb.toDomElement(outDoc);
				graphElem.appendChild(e);
			}
		}
		
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(outDoc);
		StreamResult result = new StreamResult(vkbFile);
		transformer.transform(source, result);
		       
		return success;       
	}

	/**
	 * Keeps the caller's table by reference, and the list follows Hashtable key enumeration order,
	 * so the saved node order can differ from insertion order.
	 */
	public void setThingTypesGraphBoundsHash(Hashtable<String,Rectangle2D> thingTypesGraphBoundsHash)
	{
		this.thingTypesGraphBoundsHash = thingTypesGraphBoundsHash;
		this.thingTypesBounds = new ArrayList<GraphNodeBounds>();
		Enumeration<String> keys = this.thingTypesGraphBoundsHash.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			Rectangle2D bound = this.thingTypesGraphBoundsHash.get(key);
			GraphNodeBounds gnb = new GraphNodeBounds(GraphNodeBounds.NodeType.THINGTYPE,key,bound);
			this.thingTypesBounds.add(gnb);
		}
	}

	public Hashtable<String,Rectangle2D> getThingTypesGraphBoundsHash()
	{
		return this.thingTypesGraphBoundsHash;
	}

	/**
	 * Same rebuild as for thing types, but every entry is tagged THING.
	 */
	public void setThingGraphBoundsHash(Hashtable<String,Rectangle2D> thingGraphBoundsHash)
	{
		this.thingGraphBoundsHash = thingGraphBoundsHash;
		this.thingBounds = new ArrayList<GraphNodeBounds>();
		Enumeration<String> keys = this.thingGraphBoundsHash.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			Rectangle2D bound = this.thingGraphBoundsHash.get(key);
			GraphNodeBounds gnb = new GraphNodeBounds(GraphNodeBounds.NodeType.THING,key,bound);
			this.thingBounds.add(gnb);
		}
	}

	public Hashtable<String,Rectangle2D> getThingGraphBoundsHash()
	{
		return this.thingGraphBoundsHash;
	}
}
