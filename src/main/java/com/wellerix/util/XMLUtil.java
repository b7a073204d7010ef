/*
 * Prints the structure of a DOM tree to standard output, with a prefix string carried through the
 * calls as indentation. displayDocumentInfo prints the document node and then its DOCTYPE, passing
 * each entity to displayEntityInfo and each notation to displayNodeInfo. displayChildren walks the
 * tree depth first and calls displayNodeInfo for every node. displayNodeInfo builds each node's
 * block from mapNodeTypeToString and displayAttributeInfo. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.wellerix.util;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 Utility methods for printing DOM node information.
 **/
public class XMLUtil {

    /**
     * Turns a DOM node type constant into its constant's name for printing; any value outside the
     * twelve listed cases, such as 0, gives "Unknown".
     */
    static String mapNodeTypeToString(final short nodeType) {
        switch(nodeType) {
            case Node.ELEMENT_NODE:
                return "ELEMENT_NODE";
            case Node.ATTRIBUTE_NODE:
                return "ATTRIBUTE_NODE";
            case Node.TEXT_NODE:
                return "TEXT_NODE";
            case Node.CDATA_SECTION_NODE:
                return "CDATA_SECTION_NODE";
            case Node.ENTITY_REFERENCE_NODE:
                return "ENTITY_REFERENCE_NODE";
            case Node.ENTITY_NODE:
                return "ENTITY_NODE";
            case Node.PROCESSING_INSTRUCTION_NODE:
                return "PROCESSING_INSTRUCTION_NODE";
            case Node.COMMENT_NODE:
                return "COMMENT_NODE";
            case Node.DOCUMENT_NODE:
                return "DOCUMENT_NODE";
            case Node.DOCUMENT_TYPE_NODE:
                return "DOCUMENT_TYPE_NODE";
            case Node.DOCUMENT_FRAGMENT_NODE:
                return "DOCUMENT_FRAGMENT_NODE";
            case Node.NOTATION_NODE:
                return "NOTATION_NODE";
        }

        return "Unknown";
    }

    /**
     * Prints an element's attributes as "[i] name = value" lines under a count header. It prints
     * nothing for non-element nodes, or when the map is null or empty, so callers can pass any
     * node.
     */
    static void displayAttributeInfo(String prefix, Node node) {
        Node attribute;

        if(node.getNodeType()!=Node.ELEMENT_NODE) {
            return;
        }

        NamedNodeMap attributes = node.getAttributes();

        if(null==attributes || attributes.getLength()==0) {
            return;
        }

        System.out.println(prefix+"has "+ attributes.getLength()+" attributes");
        System.out.println(prefix+attributes.toString());

        for(int i=0; i<attributes.getLength(); i++) {
            attribute = attributes.item(i);
            System.out.print(prefix+"["+i+"] "+attribute.getNodeName());
            System.out.println(" = " + attribute.getNodeValue());
        }
    }

    /**
     * Prints one node's name, numeric and named type, value and attributes, then a single line
     * listing its children's names; for an element with one child b this is "Children(1):"
     * followed by " [0] b". It does not descend into the children, which is left to
     * displayChildren.
     */
    static void displayNodeInfo(String prefix, Node node) {
        System.out.println(prefix+"----------------");
        System.out.println(prefix+"name:" + node.getNodeName());
        System.out.println(prefix+"type:" + "(" + node.getNodeType() + ")" + mapNodeTypeToString(node.getNodeType()));
        System.out.println(prefix+"value:" + node.getNodeValue());

        displayAttributeInfo(prefix, node);

        // Text nodes return here, so their block ends after the attribute step with no children
        // line.
        if(node.getNodeType()==Node.TEXT_NODE) {
            return;
        }

        NodeList children = node.getChildNodes();
        System.out.println(prefix+"Children("+ children.getLength()+"):");

        if(children.getLength()>0) {
            {
                System.out.print(prefix+"    ");
                for(int i=0; i<children.getLength(); i++) {
                    Node child = children.item(i);
                    System.out.print(" ["+i+"] " +child.getNodeName());
                }

                System.out.println();
            }
        }
    }

    /**
     * Prints an entity's public id, system id and notation name, then its node block. Each child
     * gets its own block at a fixed eight-space indent, whatever prefix was passed in.
     */
    static void displayEntityInfo(String prefix, Entity entity) {
        System.out.println(prefix+"Entity information");
        System.out.println(prefix+"     public id:"+entity.getPublicId());
        System.out.println(prefix+"     system id:"+entity.getSystemId());
        System.out.println(prefix+"     notation name:"+entity.getNotationName());

        displayNodeInfo(prefix, entity);

        NodeList children = entity.getChildNodes();
        if(children.getLength()==0) {
            System.out.println(prefix+"     Has 0 children");
        }
        else {
            System.out.println(prefix+"     Children("+children.getLength()+")");
        }

        for(int i=0; i<children.getLength(); i++) {
            // The children are the entity's replacement text: text, elements and the like.
            Node child = children.item(i);
            System.out.println("    child("+i+")");
            displayNodeInfo("        ", child);
        }
    }

    /**
     * Prints the document node's block and then its DOCTYPE name, entity count and notation count,
     * followed by a block for each entity and each notation.
     */
    public static void displayDocumentInfo(Document document) {
        DocumentType docTypeInfo = document.getDoctype();

        System.out.println(" ");
        System.out.println("Document Type Information");
        System.out.println("----------------");
        System.out.println("name:" + document.getNodeName());
        System.out.println("type:" + "(" + document.getNodeType() + ")" + mapNodeTypeToString(document.getNodeType()));
        System.out.println("value:" + document.getNodeValue());

        System.out.println("    Properties");
        // getDoctype returns null when the document declares no DOCTYPE.
        if(docTypeInfo == null) {
            System.out.println("    no DOCTYPE");
            // Without a DOCTYPE there are no entities or notations to list, so printing stops
            // after this line.
            return;
        }
        System.out.println("    Name Property:" + docTypeInfo.getName());

        NamedNodeMap entities = docTypeInfo.getEntities();
        System.out.println("    contains " + entities.getLength() + " entities");
        NamedNodeMap notations = docTypeInfo.getNotations();

        if(notations != null) {
            System.out.println("    contains " + notations.getLength() + " notations");
        }
        else {
            System.out.println("    contains (null) notations");
        }

        if(entities!=null && entities.getLength()>0) {
            System.out.println("    Entities");
            Entity entity;

            for(int i=0; i<entities.getLength(); i++) {
                // Each entity is cast and printed in its own try, so an exception on one entity
                // prints a message and the loop goes on to the next.
                try {
                    entity = (Entity) entities.item(i);
                    System.out.println("    Entity("+i+")");

                    displayEntityInfo("        ", entity);
                }
                catch(Exception e) {
                    System.out.println("exception! "+e);
                }
            }
        }

        if(notations!=null && notations.getLength()>0) {
            System.out.println("    Notations");

            for(int i=0; i<notations.getLength(); i++) {
                Node node = notations.item(i);
                System.out.println("    Notation("+i+")");
                displayNodeInfo("        ",node);
            }
        }
    }

    /**
     * Recurses depth first and adds four spaces to the prefix at each level. With prefix "", the
     * top-level children print at "" and their children at "    ".
     */
    public static void displayChildren(String prefix, Node parent) {
        NodeList children = parent.getChildNodes();

        if(children==null || children.getLength()==0) {
            return;
        }

        for(int i=0; i<children.getLength(); i++) {
            // An exception on one child prints its stack trace and skips that child's subtree; the
            // loop then goes on to the next sibling.
            try {
                Node node = children.item(i);
                displayNodeInfo(prefix, node);
                displayChildren(prefix+"    ", node);
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
