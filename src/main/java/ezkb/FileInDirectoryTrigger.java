package ezkb;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileInDirectoryTrigger extends Trigger {

  /**
   * Path of the file to watch; when relative, java.io.File resolves it against the working
   * directory.
   */
  String fileName;
  String directoryName;
  
  public FileInDirectoryTrigger(String triggerName, String fileName, String directoryName) { 

    super(triggerName);

    this.fileName = fileName;
    this.directoryName = directoryName;
  }

  public FileInDirectoryTrigger(Element triggerElement, Hashtable<String, Resource> resourceHash) throws Exception {

    // An element with any other name leaves every field unset instead of failing.
    if (triggerElement.getNodeName().equals("trigger")) {
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Throws ParseException if the attribute does not start with this pattern, so a date-only
      // value without the time part fails.
      creationDate = sdf.parse(triggerElement.getAttribute("creationDate"));

      resourceID = UUID.fromString(triggerElement.getAttribute("id"));

      name = triggerElement.getAttribute("name");

      type = translateType(triggerElement.getAttribute("type"));

      fileName = triggerElement.getAttribute("filename");

      directoryName = triggerElement.getAttribute("dir");

      // get rules:
      Element rulesElem = EzUtils.findFirstChildElementByTagName(triggerElement, "rules");
      if (rulesElem != null) {
	NodeList children = rulesElem.getChildNodes();
	// The list is created whenever the element has any child nodes, including whitespace text, so
	// it can end up empty when no rule elements are present.
	if (children.getLength() > 0) rules = new ArrayList<Rule>();

	for (int i=0; i < children.getLength(); i++) {
	  Node child = children.item(i);

	  if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("rule")) {
	    String sRefID = ((Element)child).getAttribute("refID");
	    if (sRefID != null && sRefID.length() > 0) {
	      // References missing from the table are skipped silently, while an entry that is not a
	      // Rule fails the cast with ClassCastException.
	      Rule r = (Rule)resourceHash.get(sRefID);
	      if (r != null) rules.add(r);
	    }
	  }
	}
	hasRules();
      }

      Element actionsElem = EzUtils.findFirstChildElementByTagName(triggerElement, "actions");
      if (actionsElem != null) {
	NodeList children = actionsElem.getChildNodes();
	if (children.getLength() > 0) actions = new ArrayList<KbAction>();

	for (int i=0; i < children.getLength(); i++) {
	  Node child = children.item(i);

	  if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("action")) {
	    String sRefID = ((Element)child).getAttribute("refID");
	    if (sRefID != null && sRefID.length() > 0) {
	      KbAction a = (KbAction)resourceHash.get(sRefID);
	      if (a != null) actions.add(a);
	    }
	  }
	}
	hasActions();
      }


    }
  }
  
  public void execute() throws Exception {
    // Both settings are required, and a blank one is an error, whereas a missing file is only
    // reported through the reply message.
    if (fileName != null && fileName.length() > 0 && directoryName != null && directoryName.length() > 0) {

      File checkForFile = new File(fileName);
      
      if (checkForFile.exists()) {
	// The inherited execution runs before the move, so it has already happened by the time the
	// directory check below can throw.
	super.execute();
	
	// now move the file to the newDir.
	File directoryToMove = new File(directoryName);

	if (directoryToMove.exists() && directoryToMove.isDirectory()) {
	  String directoryPath = directoryToMove.getAbsolutePath();
	  String newFilePath = directoryPath + File.separator + checkForFile.getName();
	  File movedFile = new File(newFilePath);
	  // renameTo reports failure by returning false rather than throwing, hence the explicit
	  // checks.
	  boolean success = checkForFile.renameTo(movedFile);
	  if (!success) {
	    // try again
	    Date now = new Date();
	    long millisNow = now.getTime();
	    // The retry uses a name prefixed with the current epoch milliseconds, e.g. report.txt
	    // becomes 1234-report.txt when the clock reads 1234 ms, so it differs from the first
	    // target name.
	    String newFileName = "" + millisNow + "-" + checkForFile.getName();
	    String newPath2 = directoryPath + File.separator + newFileName;
	    File movedFile2 = new File(newPath2);

	    boolean success2 = checkForFile.renameTo(movedFile2);
	    // The message names the first target path, not the timestamped one that was tried last.
	    if (!success2) throw new Exception("Failed to rename file to: " + newFilePath);
	  }
	}
	else 
	  throw new Exception("Directory:" + directoryName + " either does not exist or is not a directory.");
      }
      else
	setReplyMessage("File: " + fileName + " does not exist.");
    }
    else throw new Exception("FileName and Directory must not be empty for FileInDirectory Trigger.");
  }
  
  public Element toDomElement(Document d) {
    Element e = null;

    // Returns null when valid() is false, so callers must check the result before appending it.
    if (valid()) {

      e = d.createElement("trigger");

      e.setAttribute("id", resourceID.toString());
      e.setAttribute("name", name);
      e.setAttribute("type", translateType(type));
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String creationDateString = sdf.format(creationDate);
      e.setAttribute("creationDate", creationDateString);

      e.setAttribute("filename", fileName);
      e.setAttribute("dir", directoryName);
      

      // Only the IDs of rules and actions are written, so reading back needs the referenced
      // resources already in the table given to the XML constructor.
      if (rules != null && rules.size() > 0) {
	Element rulesElem = d.createElement("rules");
	e.appendChild(rulesElem);

	for (int i=0; i < rules.size(); i++) {
	  Rule r = rules.get(i);
	  Element ruleElem = d.createElement("rule");
	  ruleElem.setAttribute("refID", r.resourceID.toString());
	  rulesElem.appendChild(ruleElem);
	}
      }

      if (actions != null && actions.size() > 0) {
	Element actionsElem = d.createElement("actions");
	e.appendChild(actionsElem);
	for (int i=0; i < actions.size(); i++) {
	  KbAction a = actions.get(i);
	  Element actionElem = d.createElement("action");
	  actionElem.setAttribute("refID", a.resourceID.toString());
	  actionsElem.appendChild(actionElem);
	}
      }
    }
    return e;
    
  }
}
