package ezkb;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Elements must come from doc; the caller attaches the returned element.
 */
public interface XMLPersistence {

	/**
	 * Returns an DOM representation of this object for storing
	 * in an XML file.
	 * @param doc The DOM Document where all DOM elements belong.
	 * @return The DOM representation.
	 */
	Element toDomElement(Document doc);

}
