package ezkb;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EzUtils {

	/**
	 * Finds the first DOM element with the given tag name.
	 * 
	 * @param tagname
	 * @return
	 */
	public static Element findFirstElementByTagName(Element parent,
			String tagname) {
		// Searches all descendants in document order, not just direct children, and returns null
		// when none match.
		NodeList nl = parent.getElementsByTagName(tagname);
		if (nl.getLength() > 0) {
			return (Element) nl.item(0);
		} else
			return null;
	}

	/**
	 * Finds the first Child Element with the given tag name.
	 * 
	 * @param tagname
	 * @return
	 */
	public static Element findFirstChildElementByTagName(Element parent,
			String tagname) {
		Element firstChildByTagName = null;
		// Looks at direct children only, and names compare exactly, so case and prefix must match.
		NodeList nl = parent.getChildNodes();
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if ((n.getNodeType() == Node.ELEMENT_NODE)
						&& (n.getNodeName().equals(tagname))) {
					firstChildByTagName = ((Element) n);
					break;					
				}
			}
		}

		return firstChildByTagName;
	}

	/**
	 * Finds the first Child Node ELEMENT and returns it.
	 * 
	 * @param parent
	 * @return
	 */
	public static Element getFirstChildElement(Element parent) {
		NodeList nl = parent.getChildNodes();
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				// Text and comment nodes are skipped, and null is returned when there is no
				// element child.
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					return (Element) n;
				}
			}
		}
		return null;
	}

	/**
	 * Finds all Child Elements with the given tag name.
	 * 
	 * @param tagname
	 * @return
	 */
	public static ArrayList<Element> getChildElementsByTagName(Element parent,
			String tagname) {
		// Never null: the list is empty when nothing matches, and otherwise keeps document order.
		ArrayList<Element> elems = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if ((n.getNodeType() == Node.ELEMENT_NODE)
						&& (n.getNodeName().equals(tagname))) {
					elems.add((Element) n);
				}
			}
		}

		return elems;
	}

	/**
	 * Returns the stack trace for the given exception or error.
	 * 
	 * @param t
	 * @return
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		pw.close();
		return sw.toString();
	}

	/**
	 * Returns the key that matches a property value.
	 * 
	 * @param keyPrefix
	 * @param propValue
	 * @param props
	 * @return
	 */
	public static String getPropertyKeyWithValue(String keyPrefix, String propValue,
			Properties props) {
		String key = null;
		// Only keys starting with keyPrefix are looked at. Includes default properties, and when
		// several keys share the value, enumeration order decides which one is returned. Null is
		// returned when none matches.
		Enumeration propNames = props.propertyNames();
		while (propNames.hasMoreElements()) {
			String pName = (String) propNames.nextElement();
			String pValue = props.getProperty(pName);
			if (pName.startsWith(keyPrefix) && pValue.equals(propValue)) {
				key = pName;
				break;
			}
		}
		return key;
	}

	/**
	 * Returns true if the property values exist for a mapping.
	 * 
	 * @param srcProperty
	 * @param tgtProperty
	 * @param srcValue
	 * @param props
	 * @return
	 */
	public static boolean hasPropertyMapping(String srcProperty,
			String tgtProperty, String srcValue, Properties props) {
		boolean status = false;
		String srcPropertyKey = null;
		// containsValue sees only this table, so a value held only in defaults never matches.
		if (props.containsValue(srcValue)) {
			// Find the source key that matches the value to give the property position
			srcPropertyKey = getPropertyKeyWithValue(srcProperty, srcValue, props);
			// See if there is a 'mapping' for this position
			String[] toks = (srcPropertyKey == null) ? null : srcPropertyKey.split("-");
			if (toks != null) {
				if (toks.length == 2) {
					int mappingNumber = -1;
					try {
						mappingNumber = Integer.parseInt(toks[1]);
					} catch (NumberFormatException nfe) {
						return false;
					}
					String mappingKey = tgtProperty + mappingNumber;
					if (props.containsKey(mappingKey)) {
						// Mapping exists
						status = true;
					}
				}
			}
		}
		return status;
	}

	/**
	 * Returns the Property Mapping value.
	 * 
	 * @param srcProperty
	 * @param tgtProperty
	 * @param srcValue
	 * @param props
	 * @return
	 */
	public static Object getPropertyMapping(String srcProperty,
			String tgtProperty, String srcValue, Properties props) {
		Object mappedValue = null;
		String srcPropertyKey = null;
		if (props.containsValue(srcValue)) {
			// Find the source key that matches the value to give the property position
			srcPropertyKey = getPropertyKeyWithValue(srcProperty, srcValue, props);
			// See if there is a 'mapping' for this position
			String[] toks = (srcPropertyKey == null) ? null : srcPropertyKey.split("-");
			if (toks != null) {
				if (toks.length == 2) {
					int mappingNumber = -1;
					try {
						mappingNumber = Integer.parseInt(toks[1]);
					} catch (NumberFormatException nfe) {
						return null;
					}
					String mappingKey = tgtProperty + mappingNumber;
					if (props.containsKey(mappingKey)) {
						// Mapping exists
						mappedValue = props.get(mappingKey);
					}
				}
			}
		}
		return mappedValue;
	}

	/**
	 * Returns the highest mapping number for an index-based
	 * collection of mappings in a properties object.
	 * 
	 * @param mappingProperty
	 * @param props
	 * @return Highest index for the mapping.
	 */
	public static int getHighestMappingNumber(String mappingProperty,
			Properties props) {
		// Look through all the properties and find the mapping number that has
		// the specified mapping property.
		int highestMappingNumber = 1;
		// Iterate through all the properties, try to find the next highest
		// number, starting from 1
		Enumeration propNames = props.propertyNames();
		// The floor is 1, so the result is never below 1, and keys "src-2" and "src-5" give 5.
		while (propNames.hasMoreElements()) {
			String pName = (String) propNames.nextElement();
			// This is a substring match, so any key containing mappingProperty is considered.
			if (pName.contains(mappingProperty)) {
				String[] toks = pName.split("-");
				if (toks != null) {
					if (toks.length == 2) {
						// Extract the number and see if this is a higher
						// mapping property number.
						int mappingNumber = -1;
						try {
							mappingNumber = Integer.parseInt(toks[1]);
							if (mappingNumber > highestMappingNumber) {
								highestMappingNumber = mappingNumber;
							}
						} catch (NumberFormatException nfe) {
							// A matching key with a non-numeric suffix is skipped.
						}
					}
				}
			}
		}
		return highestMappingNumber;
	}

	/**
	 * Returns true if a new property mapping was created.
	 * 
	 * @param srcProperty
	 * @param tgtProperty
	 * @param srcValue
	 * @param props
	 * @return
	 */
	public static boolean createPropertyMapping(String srcProperty,
			String tgtProperty, String srcValue, String tgtValue,
			Properties props) {
		boolean status = true;
		int highestMappingNumber = getHighestMappingNumber(srcProperty, props);
		// With no existing keys this yields 2, so srcProperty "src-" writes "src-2". srcProperty
		// must end in "-" for the lookups above to split the key into two parts.
		highestMappingNumber++;
		String srcMappingProperty = srcProperty + highestMappingNumber;
		props.setProperty(srcMappingProperty, srcValue);
		String tgtMappingProperty = tgtProperty + highestMappingNumber;
		// Always returns true, and setProperty replaces any value already under these keys.
		props.setProperty(tgtMappingProperty, tgtValue);
		return status;
	}
	
	/**
	 * Returns true if the Enumeration has the String element.
	 * @param enumeration
	 * @param item
	 * @param contains
	 * @return
	 */
	public static boolean existsIn(Enumeration enumeration, String item, boolean contains) {
		// Advances the enumeration, so it cannot be reused from the start.
		while (enumeration.hasMoreElements()) {
			String sMatch = (String)enumeration.nextElement();
			if (contains) {
			  if (sMatch.contains(item)) {
				  return true;
			  }
			}
			else {
				if (sMatch.equals(item)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the number of days between two dates.
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static int getDaysDiff(Date date1, Date date2) {
		long date1Millis = date1.getTime();
		long date2Millis = date2.getTime();
		long millisDiff = date2Millis - date1Millis;
		// Truncates toward zero, so 36 hours gives 1, and the result is negative when date2 is
		// earlier.
		long daysDiff = millisDiff / 86400000; // 86400000 millis in a day
		return (int)daysDiff;
	}
	
	/**
	 * Returns a quoted string, replacing all quotes,
	 * if any with the replaceOfQuoteChar.
	 * @param s
	 * @param replaceQuoteChar
	 * @return
	 */
	public static String quoteString(String s, char replaceQuoteChar) {
		// Inner quotes are replaced, not escaped, so a"b with replaceQuoteChar ' becomes "a'b".
		String quotedString = s;
		// Quote the Field
		if (quotedString.contains("\"")) {
			// Replace double-quotes with something else
			quotedString = quotedString.replace('"', replaceQuoteChar);
		}
		quotedString = "\"" + quotedString + "\"";		
		return quotedString;
	}
	
	/**
	 * Breaks up el larga String into readable chunks
	 * if the string is longer than the specified break point.
	 * @param s
	 * @param breakPoint
	 * @return Broken up string.
	 */
	public static String breakUpString(String s, String breakString, int breakPoint) {
		if (s == null) {
			return null;
		}
		StringBuffer sReturnBuffer = new StringBuffer(s);
		// Breaks go at the first space at or after each multiple of breakPoint in the original
		// string, and addedChars shifts those positions into the growing buffer.
		int addedChars = 0;                    
		int lastBreakPoint = -1;
		// A breakPoint of 1 or less returns the text unchanged.
		if (breakPoint > 1) {
			for (int i=breakPoint;i<s.length();i+=breakPoint) {	
				int cleanBreakPoint = i;
				if (s.charAt(i) != ' ') {
					// Break at the next space or not at all
					cleanBreakPoint = s.indexOf(' ', i);	                			
				}
				// When no space follows this point, or a word longer than breakPoint took this
				// space at an earlier point, no break is inserted for it.
				if (cleanBreakPoint > lastBreakPoint) {
					lastBreakPoint = cleanBreakPoint;
					// "aaaa bbbb cccc" with breakPoint 4 and "\n" gives "aaaa\n bbbb\n cccc", and
					// the space stays after each break.
					sReturnBuffer.insert(cleanBreakPoint + addedChars, breakString);
					addedChars += breakString.length();
				}            			
			}
		}
		return sReturnBuffer.toString();
	}

}
