package ezkb;

import com.wellerix.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportAction extends KbAction
{
	/**
	 * Parsed case-insensitively by convertImportFileType; only CSV leads to records being read in
	 * execute.
	 */
	ImportWizardDialog.ImportFileTypeEnum importFileType;
	/**
	 * NEW builds a type from the file header, EXISTING imports into a type already in the
	 * knowledge base; execute uses NEW anyway when the knowledge base is empty.
	 */
	ImportWizardDialog.ImportMappingActionEnum importMappingActionType;
	
	String importFileName;
	String kbFileName;
	String importTypeName;
	/**
	 * Each entry is a source field, then ImportWizardDialog.ARROW_TOKEN, then a target of the form
	 * type:name, and execute splits every entry that way. It is null unless set or read from
	 * mapping child elements.
	 */
	ArrayList<String> mappings;
	
	File importFile;
	/**
	 * Source field names whose values identify each Thing. They are filled anew from the mappings
	 * on each execute and stay in this field afterwards.
	 */
	ArrayList<String> thingIDFieldNames = null;
	
	public ImportAction()
	{
		super();
		this.type = ActionType.IMPORT;
		this.displayString = "IMPORT";
		this.name = "Import Action";
	}
	
	public ImportAction(Element e)
	{
		this.name = "Import Action";
		this.displayString = "IMPORT";
		
		String actionID = e.getAttribute("id");
		if (actionID != null && actionID.length() > 0)
		{
			this.resourceID = UUID.fromString(actionID);
		}

		// Taken from the element rather than fixed to IMPORT; an unrecognised type string becomes
		// ADD in convertActionType.
		this.type = convertActionType(e.getAttribute("type"));
		this.name = e.getAttribute("name");
		
		this.importFileName = e.getAttribute("importFileName");
		this.importFileType = convertImportFileType(e.getAttribute("importFileType"));
		this.importMappingActionType = convertImportMappingAction(e.getAttribute("importMappingActionType"));
		this.kbFileName = e.getAttribute("kbFileName");
		this.importTypeName = e.getAttribute("importTypeName");
				
		// Only element children named mapping count, so text nodes between them are skipped.
		// mappings stays null when there is no mapping child at all, and a mapping with an empty
		// name is not added.
		NodeList children = e.getChildNodes();
		for (int i = 0; i<children.getLength(); i++)
		{
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				String sNodeName = n.getNodeName();
				
				if (sNodeName.equals("mapping"))
				{
					if (this.mappings == null)
					{
						this.mappings = new ArrayList<String>();
					}
					String sMappingName = ((Element) n).getAttribute("name");
					if (sMappingName != null && sMappingName.length()>0)
					{
						this.mappings.add(sMappingName);
					}					
				}
			}
		}		
	}
	
	/**
	 * Null and unrecognised strings both give NEW, so a missing attribute imports as a new type; a
	 * string equal, ignoring case, to EXISTING.toString() gives EXISTING.
	 */
	public ImportWizardDialog.ImportMappingActionEnum convertImportMappingAction(String s)
	{
		if (s == null) return ImportWizardDialog.ImportMappingActionEnum.NEW;
		
		if (s.equalsIgnoreCase(ImportWizardDialog.ImportMappingActionEnum.EXISTING.toString()))
		{
			return ImportWizardDialog.ImportMappingActionEnum.EXISTING;
		}
		else if (s.equalsIgnoreCase(ImportWizardDialog.ImportMappingActionEnum.NEW.toString()))
		{
			return ImportWizardDialog.ImportMappingActionEnum.NEW;
		}
		
		return ImportWizardDialog.ImportMappingActionEnum.NEW;
	}
	
	/**
	 * Compares the string with each enum value's toString ignoring case; null or anything else
	 * gives CSV.
	 */
	public ImportWizardDialog.ImportFileTypeEnum convertImportFileType(String s)
	{
		if (s == null) return ImportWizardDialog.ImportFileTypeEnum.CSV;
		
		if (s.equalsIgnoreCase(ImportWizardDialog.ImportFileTypeEnum.CSV.toString()))
		{
			return ImportWizardDialog.ImportFileTypeEnum.CSV;
		}
		else if (s.equalsIgnoreCase(ImportWizardDialog.ImportFileTypeEnum.OWL.toString()))
		{
			return ImportWizardDialog.ImportFileTypeEnum.OWL;
		}
		else if (s.equalsIgnoreCase(ImportWizardDialog.ImportFileTypeEnum.RDF.toString()))
		{
			return ImportWizardDialog.ImportFileTypeEnum.RDF;
		}
		else if (s.equalsIgnoreCase(ImportWizardDialog.ImportFileTypeEnum.XSD.toString()))
		{
			return ImportWizardDialog.ImportFileTypeEnum.XSD;
		}
		
		return ImportWizardDialog.ImportFileTypeEnum.CSV;
	}

	public void setImportFileName(String importFileName) {
		this.importFileName = importFileName;
	}

	public void setKbFileName(String kbFileName) {
		this.kbFileName = kbFileName;
	}

	public void setImportTypeName(String importTypeName) {
		this.importTypeName = importTypeName;
	}

	public void setMappings(ArrayList<String> mappings) {
		this.mappings = mappings;
	}

	public void setImportFileType(ImportWizardDialog.ImportFileTypeEnum type) 
	{
		this.importFileType = type;
	}
	
	public void setImportMappingActionType(ImportWizardDialog.ImportMappingActionEnum actionType)
	{
		this.importMappingActionType = actionType;
	}
	
	
	/**
	 * Runs the import in two passes over importFileName. It throws if the context is missing or
	 * not ALL, if the header has no comma, or if no usable type name is given; console messages
	 * report the record count and the progress.
	 */
	@Override
	public void execute() throws Exception
	{
		if (this.context == null || this.context.contextType != ActionContext.ContextType.ALL)
		{
			throw new Exception("Invalid context.");
		}
		
		
		// Creating facts and the type (if necessary)
		String[] headerToks = null;
		int numRecords = 0;
		
		importFile = new File(this.importFileName);
		FileReader fr = null;
		try
		{	
			fr = new FileReader(importFile);
			BufferedReader br = new BufferedReader(fr);	        
			String line = br.readLine();					

			// The names of the attributes are on the first line only, without surrounding quotes
			// as the wizard's mappings name them. An empty file has no line at all.
			if (line != null && line.indexOf(",")>=0)
			{					
				headerToks = StringUtils.tokenizePreserveDoubleQuotes(line, ",");
				for (int i = 0; i < headerToks.length; i++)
				{
					headerToks[i] = StringUtils.trimQuotes(headerToks[i]);
				}
			}
			else
			{
				// A single-column header or an empty file ends the import here, with the message
				// both on the console and in the exception.
				this.context.console.writeToConsole("ERROR: Header line should contain comma separated field names.");
				throw new Exception("Header line should contain comma separated field names.");
			}

			// Count the actual number of records for the progress output
			while (br.readLine() != null)
			{
				// Counts physical lines after the header, blank lines included.
				numRecords++;
			}

			fr.close();
			
			// Only a warning; the import goes on whatever the count.
			if (numRecords > 100000)
			{
				this.context.console.writeToConsole("The number of records to process (" + numRecords + ") may exceed available memory.");
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			if (fr != null)
			{
				fr.close();
			}
		}
		
		ThingType tt = null;
		ImportWizardDialog.ImportMappingActionEnum mappingActionType = importMappingActionType;
		if (this.context.kb.isEmpty() ||  
				importMappingActionType == ImportWizardDialog.ImportMappingActionEnum.NEW)
		{
			mappingActionType = ImportWizardDialog.ImportMappingActionEnum.NEW;
			// A new type needs a name; a null or empty one throws before anything is added to the
			// knowledge base.
			if (this.importTypeName != null && this.importTypeName.length() > 0)
			{
				tt = new ThingType(this.importTypeName);
			}
			else
			{
				throw new Exception("Invalid Import Type Name");
			}

			// If there are no pre-existing types, then every attribute is assumed to be a characteristic
			tt.setAttributeNames(headerToks);
			
			// Update the attribute types (characteristic, relation, static)
			if (mappings != null && mappings.size() > 0)
			{
				for (int i = 0; i < this.mappings.size(); i++)
				{
					String sMapStr = this.mappings.get(i);
					// The target keeps everything up to and including its first colon as the type
					// part. Example: a target "x:y" gives type "x:" and name "y"; with no colon
					// the type part is empty and the name is the whole target.
					String[] half = sMapStr.split(ImportWizardDialog.ARROW_TOKEN);
					String strSource = half[0];
					
					int colonPos = half[1].indexOf(':');
					String strTargetType = half[1].substring(0, colonPos + 1);
					String strTargetName = half[1].substring(colonPos + 1);
															
				    // Make a note of any attributes taged as RELATION or STATIC
					if (strTargetType.equals(ImportWizardDialog.TYPE_TOKEN))
					{
						// Only mappings whose type part equals TYPE_TOKEN change an attribute's
						// kind, with the target name passed as the kind for that source column.
						tt.setAttributeType(strSource, strTargetName);
					}
				}				
			}						
		}
		else
		{
			if (importTypeName != null && importTypeName.length() > 0)
			{
				// The existing type must report characteristics; a null list is taken as a type
				// without attributes and stops the import.
				ArrayList<Attribute> atts = this.context.kb.getThingTypeCharacteristics(importTypeName);
				if (atts == null)
				{
					throw new Exception("The type <" + importTypeName + "> has no attributes.");
				}
				
				// Looks up the type's resource, then its subject by resource ID. With a subject,
				// the ThingType object the knowledge base holds is reused, or rebuilt from the
				// subject's facts; without one, a fresh type is built from the characteristics
				// alone.
				Resource thingResource = this.context.kb.getThingType(importTypeName);
				Subject thingSubject = this.context.kb.getSubject(thingResource.resourceID.toString());
				if (thingSubject != null)
				{
					tt = this.context.kb.getThingTypeAsObject(importTypeName);
					if (tt == null)
					{
						tt = new ThingType(thingSubject, this.context.kb.getFactsForSubject(thingSubject));
					}
				}
				else
				{
					tt = new ThingType(importTypeName);
					tt.subject = new Subject(importTypeName);
					
					for (int i = 0; i<atts.size(); i++)
					{
						Attribute att = atts.get(i);
						if (att.isStatic() == false)
						{
							tt.addAttribute(att, false);	
						}
						else
						{
							// The flag given to addAttribute always equals att.isStatic().
							tt.addAttribute(att,true);
						}
					}
				}
			}
			else
			{
				// EXISTING mode without a type name cannot go on.
				throw new Exception("Must select an existing type to import to.");
			}
		}
		
		if (tt == null)
		{
			return;
		}
		
		// write stats...
		this.context.console.writeToConsole("Importing " + numRecords + " records...");
		
		// Progress is reported every onePercent records, each time adding percentIncrement to the
		// running percentage. Example: 300 records give onePercent 3 and increment 1; 50 records
		// give 0, raised to 1, with increment 100 / 50 = 2, so each record adds 2%. With zero
		// records the increment is infinite, but the record loop never runs.
		int onePercent = numRecords/100;
		double dPercent = 0; 
		double percentIncrement = 1;
		
		if (onePercent == 0)
		{
			onePercent = 1;
			
			double dNumRecords = Double.valueOf(numRecords);
			percentIncrement = 100 / ((dNumRecords/100) * 100) ;
		}
		
		int processedRecords = 0;
		int iPercent = 0;
		
		if (mappingActionType == ImportWizardDialog.ImportMappingActionEnum.NEW)
		{			
			// A new type gets its facts created only if it has none, then is added to the
			// knowledge base before any record is read.
			if (!tt.hasFacts())
			{
				tt.createFacts();
			}
				
			this.context.kb.addThingType(tt);				
		}
		
		// the identifier fields of an earlier run are dropped
		thingIDFieldNames = null;
		// If no mapping names an identifier field, thingIDFieldNames stays null and is passed to
		// Thing as null.
		if (mappings != null && mappings.size() > 0)
		{
			for (int i = 0; i < this.mappings.size(); i++)
			{
				String sMapStr = this.mappings.get(i);
				String[] half = sMapStr.split(ImportWizardDialog.ARROW_TOKEN);
				String strSource = half[0];
				
				int colonPos = half[1].indexOf(':');
				String strTargetType = half[1].substring(0, colonPos + 1);
				String strTargetName = half[1].substring(colonPos + 1);
				
				
				// Identifier fields are chosen by target name. NEW uses MAPPING_FIELD_THING_ID_LABEL,
				// and EXISTING uses importTypeName + "." + IDENTIFIER_TOKEN. Several source fields
				// may qualify.
				if (mappingActionType == ImportWizardDialog.ImportMappingActionEnum.NEW)		
				{
					// Create a special indicator for the field that each Thing will be identified with.						
					if (strTargetType.equals(ImportWizardDialog.FIELD_TOKEN) &&
							strTargetName.equals(ImportWizardDialog.MAPPING_FIELD_THING_ID_LABEL))
					{					
						if (thingIDFieldNames == null)
						{
							thingIDFieldNames = new ArrayList<String>();						
						}
						thingIDFieldNames.add(strSource);		
					}				
				}			
				else
				{
					// Create a special indicator for the field that each Thing will be identified with.						
					if (strTargetType.equals(ImportWizardDialog.FIELD_TOKEN) &&
							strTargetName.equals(this.importTypeName + "." + ImportWizardDialog.IDENTIFIER_TOKEN))
					{						
						if (thingIDFieldNames == null)
						{
							thingIDFieldNames = new ArrayList<String>();						
						}
						thingIDFieldNames.add(strSource);										
					}				
				}						
			}
		}
						
		
		// Only CSV records are read. OWL and XSD reach an empty branch and RDF matches neither, so
		// for those types a NEW import adds the type but no Things and prints no success message.
		if (importFileType == ImportWizardDialog.ImportFileTypeEnum.CSV)
		{
			// Add the actual thing values for each record
			try
			{	
				fr = new FileReader(importFile);
				BufferedReader br = new BufferedReader(fr);
				
				// The names of the attributes are on the first line only
				String line = br.readLine();
							
				// Each line is split by StringUtils.tokenizeToHeader against the header tokens;
				// the result is trimmed only when non-null, so a null result reaches the Thing
				// constructor unchanged.
				while ((line = br.readLine()) != null)
				{
					String[] thingVals = StringUtils.tokenizeToHeader(headerToks, line, br, ",", true, "-");
					if (thingVals != null)
					{
						thingVals = StringUtils.trimArray(thingVals);
					}
					
					Thing t = null;
					// NEW passes the values in header order, the same order used for the new
					// type's attribute names.
					if (mappingActionType == ImportWizardDialog.ImportMappingActionEnum.NEW)
					{													
						// Create a new Thing
						t = new Thing(tt, thingVals, thingIDFieldNames);										
					}
					else
					{
						// Use the mappings to find the matching values one at a time and not depend on them being in the correct order.
						String[] mappingsArray = new String[mappings.size()];
						// The array is rebuilt from mappings for every record, so EXISTING mode
						// needs mappings to be non-null here.
						for (int j = 0; j<mappings.size(); j++)
						{
							mappingsArray[j] = mappings.get(j);
						}
						
						t = new Thing(tt, headerToks, thingVals, thingIDFieldNames, mappingsArray);
					}
										
					// add the thing to the knowledge base
					if (t.attributeValues != null && t.attributeValues.size() > 0)
					{
						// Records that yield no attribute values still count for progress but are
						// not added.
						this.context.kb.addThing(t);
					}
							
					processedRecords++;							
					
					// Report the progress
					if (processedRecords%onePercent == 0)
					{											
						dPercent += percentIncrement;
						iPercent = (int) Math.round(dPercent);
						if (iPercent > dPercent)
						{
							dPercent = iPercent;
						}
						
						if (iPercent <= 100)
						{
							this.context.console.writeToConsole(iPercent + "% Complete");
						}
					}							
				}				
				fr.close();
			}
			catch (Exception e)
			{
				throw e;
			}
			finally
			{
				fr.close();
			}
			
			// Printed only after the CSV pass ends without an exception.
			this.context.console.writeToConsole("Success!  Import completed successfully.");
		}
		else if (importFileType == ImportWizardDialog.ImportFileTypeEnum.OWL || importFileType == ImportWizardDialog.ImportFileTypeEnum.XSD)
		{
			// Not implemented yet
		}				
	}

	/**
	 * Writes the attributes the Element constructor reads back, plus one mapping child per entry.
	 * The two enum fields are written with toString, which the case-insensitive parsers accept; no
	 * mapping children are written when mappings is null.
	 */
	@Override
	public Element toDomElement(Document d)
	{
		Element e = null;
		
		if (valid())
		{
			e = d.createElement("action");
            e.setAttribute("id", resourceID.toString());
			e.setAttribute("type", this.getActionType());
			if (this.name != null && this.name.length() > 0)
			{
				e.setAttribute("name", this.name);
			}
			
			// Specific to this action
			e.setAttribute("importFileName", this.importFileName);
			e.setAttribute("importFileType", this.importFileType.toString());
			e.setAttribute("importMappingActionType", this.importMappingActionType.toString());
			
			e.setAttribute("kbFileName", this.kbFileName);
			e.setAttribute("importTypeName", this.importTypeName);		
			
			if (this.mappings != null)
			{
				for (int i = 0; i < this.mappings.size(); i++)
				{
					Element mappingElem = d.createElement("mapping");
					mappingElem.setAttribute("name", this.mappings.get(i));
					e.appendChild(mappingElem);
				}
			}
		}
		else
		{
			e = null;
		}
		
		return e;
	}

}
