/*
 * Holds a named, typed fact operand that can be built from another resource, from explicit fields,
 * or from an XML element, and written back to XML as a string or as a DOM element. The value type
 * is stored as an enum and mapped to and from fixed text labels without regard to case, and any
 * label it does not recognise becomes STRING. An element with a refID carries only an identifier
 * and a type, while a full element carries the name as text and, unless the object is flagged as a
 * value, an id. compare parses both this object's name and a supplied string according to the
 * type, then applies a rule operator.
 */
package ezkb;

import static ezkb.RuleCondition.OperatorType.CONTAINS;
import static ezkb.RuleCondition.OperatorType.EMPTY;
import static ezkb.RuleCondition.OperatorType.EQ;
import static ezkb.RuleCondition.OperatorType.EQIC;
import static ezkb.RuleCondition.OperatorType.GT;
import static ezkb.RuleCondition.OperatorType.GTEQ;
import static ezkb.RuleCondition.OperatorType.LT;
import static ezkb.RuleCondition.OperatorType.LTEQ;
import static ezkb.RuleCondition.OperatorType.NEQ;
import static ezkb.RuleCondition.OperatorType.NOTCONTAINS;
import static ezkb.RuleCondition.OperatorType.NOTEMPTY;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ezkb.RuleCondition.OperatorType;

public class FactObject extends  Resource implements XMLPersistence  {

    /**
     * Text labels for each value type, used in the XML type attribute; setValueType and
     * convertValueType match them ignoring case, and typeToString returns them unchanged, so any
     * change here alters both reading and writing.
     */
    public static final String VALUE_TYPE_STRING = "String";
    public static final String VALUE_TYPE_INTEGER = "Integer";
    public static final String VALUE_TYPE_DECIMAL = "Decimal";
    public static final String VALUE_TYPE_BOOLEAN = "Boolean";
    public static final String VALUE_TYPE_DATE = "Date";
    public static final String VALUE_TYPE_TIME = "Time";
    public static final String VALUE_TYPE_DATETIME = "DateTime";
    public static final String VALUE_TYPE_LATLON = "Lat/Lon";
    public static final String VALUE_TYPE_LATITUDE = "Latitude";
    public static final String VALUE_TYPE_LONGITUDE = "Longitude";
    public static final String VALUE_TYPE_URL = "URL";
    public static final String VALUE_TYPE_FILE = "File";
    public static final String VALUE_TYPE_IMAGE = "Image";
    public static final String VALUE_TYPE_AUDIO = "Audio";
    public static final String VALUE_TYPE_VIDEO = "Video";
    public static final String VALUE_TYPE_THING = "Thing";
    public static final String VALUE_TYPE_THINGTYPE = "ThingType";
    public static final String VALUE_TYPE_CALCULATED = "Calculated";
    public static final String VALUE_TYPE_CODE =      "Code";





    /**
     * The in-memory form of the labels above; each constant has exactly one label, and
     * typeToString covers all nineteen.
     */
    public enum  ValueType {STRING, INTEGER, DECIMAL, BOOLEAN, DATE, TIME, DATETIME, LATLON, LATITUDE, LONGITUDE, URL, FILE, IMAGE, AUDIO, VIDEO, THING, THINGTYPE, CALCULATED, CODE };
    boolean isValue;

    public boolean isValue() {
        return isValue;
    }

    /**
     * The initializer runs after the super constructor call and before any constructor body, so a
     * copy made in a body overrides this default.
     */
    ValueType type = ValueType.STRING;

    public ValueType getType() {
        return type;
    }

    /**
     * isValue and type are copied only when r is itself a FactObject; for any other Resource the
     * object keeps isValue false and type STRING.
     */
    public FactObject(Resource r) {
        super(r);
        if (r instanceof FactObject) {
            FactObject parent = (FactObject) r;
            this.isValue = parent.isValue;
            this.type = parent.type;
        }
    }




    /**
     * The copy reads obj's fields directly, so a null obj throws NullPointerException.
     */
    public FactObject(FactObject obj) {
        super(obj);
        this.type = obj.type;
        this.isValue = obj.isValue;
    }
    /**
     * Sets only the name, leaving type at STRING and isValue false; any other state comes from the
     * superclass's no-argument constructor.
     */
    public FactObject(String s) {
        this.name = s;
    }

    /**
     * A null t is stored as given; typeToString then returns null and compare matches none of its
     * type branches.
     */
    public FactObject(String name, ValueType t) {
        this.name = name;
        this.type = t;
    }


    /**
     * Gives the same result as the four-argument form called with STRING.
     */
    public FactObject(String name, UUID oID, Date oDate) {
        this.name = name;
        this.resourceID = oID;
        this.creationDate = oDate;
        this.type = ValueType.STRING; // default
    }

    public FactObject(String name, UUID oID, Date oDate, ValueType ftype) {
        this.name = name;
        this.resourceID = oID;
        this.creationDate = oDate;
        this.type = ftype;
    }


    public FactObject(Element e) throws Exception {
        // A reference element supplies only an identifier; its text content is never read here, so
        // the name is left unset.
        if (e.hasAttribute("refID")) {
            this.reference = true;
            this.resourceID = UUID.fromString(e.getAttribute("refID"));
            // With no type attribute, a reference keeps the default STRING type.
            if (e.hasAttribute("type")) {
                this.setValueType(e.getAttribute("type"));
            }
        } else {

            // No hasAttribute check is made here, so an absent or unrecognised type attribute
            // falls through setValueType to STRING.
            this.setValueType(e.getAttribute("type"));
            // Value objects are written without an id, so reading one back leaves resourceID as
            // the superclass left it.
            if (e.hasAttribute("id")) {
                this.resourceID = UUID.fromString(e.getAttribute("id"));
            }
            // getTextContent joins the text of all descendant nodes, so nested markup inside the
            // element is flattened into the name.
            this.name = e.getTextContent();
        }
    }

    public void setValue(boolean aValue) {
        this.isValue = aValue;
    }

    /**
     * Matching ignores case, so "lat/lon" and "LAT/LON" both give LATLON; a null argument throws
     * NullPointerException from the first equalsIgnoreCase call.
     */
    public void setValueType(String valueTypeString){
        if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_STRING)){
            this.type = ValueType.STRING;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_INTEGER)){
            this.type = ValueType.INTEGER;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DECIMAL)){
            this.type = ValueType.DECIMAL;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_BOOLEAN)){
            this.type = ValueType.BOOLEAN;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DATE)){
            this.type = ValueType.DATE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_TIME)){
            this.type = ValueType.TIME;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DATETIME)){
            this.type = ValueType.DATETIME;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LATLON)){
            this.type = ValueType.LATLON;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LATITUDE)){
            this.type = ValueType.LATITUDE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LONGITUDE)){
            this.type = ValueType.LONGITUDE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_URL)){
            this.type = ValueType.URL;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_FILE)){
            this.type = ValueType.FILE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_IMAGE)){
            this.type = ValueType.IMAGE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_AUDIO)){
            this.type = ValueType.AUDIO;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_VIDEO)){
            this.type = ValueType.VIDEO;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_THING)){
            this.type = ValueType.THING;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_THINGTYPE)){
            this.type = ValueType.THINGTYPE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_THING)){
            this.type = ValueType.THING;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_CALCULATED)){
            this.type = ValueType.CALCULATED;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_CODE)){
            this.type = ValueType.CODE;
        }
        else {
            // Any unlisted label, including a misspelling, silently becomes STRING rather than
            // raising an error.
            this.type = ValueType.STRING;
        }


    }
    /**
     * Does the same mapping as setValueType but returns the result without changing any object,
     * which lets callers convert a label before an object exists.
     */
    public static ValueType convertValueType(String valueTypeString){
        // The default is reassigned on every path, so the returned value is always set by one of
        // the branches below.
        ValueType vType = ValueType.STRING;
        if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_STRING)){
            vType = ValueType.STRING;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_INTEGER)){
            vType = ValueType.INTEGER;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DECIMAL)){
            vType = ValueType.DECIMAL;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_BOOLEAN)){
            vType = ValueType.BOOLEAN;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DATE)){
            vType = ValueType.DATE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_TIME)){
            vType = ValueType.TIME;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_DATETIME)){
            vType = ValueType.DATETIME;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LATLON)){
            vType = ValueType.LATLON;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LATITUDE)){
            vType = ValueType.LATITUDE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_LONGITUDE)){
            vType = ValueType.LONGITUDE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_URL)){
            vType = ValueType.URL;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_FILE)){
            vType = ValueType.FILE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_IMAGE)){
            vType = ValueType.IMAGE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_AUDIO)){
            vType = ValueType.AUDIO;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_VIDEO)){
            vType = ValueType.VIDEO;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_THING)){
            vType = ValueType.THING;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_THINGTYPE)){
            vType = ValueType.THINGTYPE;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_CALCULATED)){
            vType = ValueType.CALCULATED;
        }
        else if (valueTypeString.equalsIgnoreCase(VALUE_TYPE_CODE)){
            vType = ValueType.CODE;
        }
        else {
            vType = ValueType.STRING;
        }


        return vType;
    }
 
    /**
     * Inverse of convertValueType: for example LATLON gives "Lat/Lon", and passing that back
     * through convertValueType gives LATLON again.
     */
    public String typeToString(){
        if (type == ValueType.DATE){
            return VALUE_TYPE_DATE;
        }
        else if (type == ValueType.DECIMAL){
            return VALUE_TYPE_DECIMAL;
        }
        else if (type == ValueType.BOOLEAN){
            return VALUE_TYPE_BOOLEAN;
        }
        else if (type == ValueType.FILE){
            return VALUE_TYPE_FILE;
        }
        else if (type == ValueType.INTEGER){
            return VALUE_TYPE_INTEGER;
        }
        else if (type == ValueType.LATLON){
            return VALUE_TYPE_LATLON;
        }
        else if (type == ValueType.LATITUDE){
            return VALUE_TYPE_LATITUDE;
        }
        else if (type == ValueType.LONGITUDE){
            return VALUE_TYPE_LONGITUDE;
        }
        else if (type == ValueType.THINGTYPE){
            return VALUE_TYPE_THINGTYPE;
        }
        else if (type == ValueType.URL){
            return VALUE_TYPE_URL;
        }
        else if (type == ValueType.STRING){
            return VALUE_TYPE_STRING;
        }
        else if (type == ValueType.AUDIO){
            return VALUE_TYPE_AUDIO;
        }
        else if (type == ValueType.CALCULATED){
            return VALUE_TYPE_CALCULATED;
        }
        else if (type == ValueType.DATETIME){
            return VALUE_TYPE_DATETIME;
        }
        else if (type == ValueType.IMAGE){
            return VALUE_TYPE_IMAGE;
        }
        else if (type == ValueType.THING){
            return VALUE_TYPE_THING;
        }
        else if (type == ValueType.TIME){
            return VALUE_TYPE_TIME;
        }
        else if (type == ValueType.VIDEO){
            return VALUE_TYPE_VIDEO;
        }
        else if (type == ValueType.CODE){
            return VALUE_TYPE_CODE;
        }
        else {
            // Each of the nineteen enum constants has a branch above, so this is reached only when
            // type is null.
            return null;
        }



    }

    public String toXml() {
        return "<object id='" + resourceID.toString() + "'  type='" + typeToString() +"'>" + name + "</object>";
    }

    @Override
    public Element toDomElement(Document d) {
        // The element is created by d but not appended; attaching it to a parent is left to the
        // caller.
        Element e = d.createElement("object");
        // A reference is written with refID and type but no text, matching the constructor branch
        // that does not read a name.
        if (reference) {
            e.setAttribute("refID", resourceID.toString());
            e.setAttribute("type", typeToString());
        }
        else {
             // Value objects omit the id, so they are identified only by their text and type when
             // read back.
             if (!isValue) {
                 e.setAttribute("id", resourceID.toString());
             }
                 // setTextContent escapes markup characters in the name through the DOM.
                 e.setAttribute("type", typeToString());
                 e.setTextContent(name);

        }

        return e;

    }

    // Compares this object's value (its name) against sValue using op, interpreted by the value type.
    public boolean compare(String sValue, OperatorType op)throws Exception {
        // Every operator a branch does not handle leaves this false; the types with no matching
        // logic throw instead of returning.
        boolean match;
        match = false;
        // For every ordering operator in the branches below, this object's name is the left
        // operand and sValue the right, so GT means name > sValue.
        if (this.type == ValueType.DATE) {
            // SimpleDateFormat is lenient by default, so a text such as "13/01/2020" rolls over
            // into the next year rather than failing; a new formatter per call avoids sharing its
            // mutable state.
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            try {
                // Each parsed date is midnight in the default time zone, so EQ compares calendar
                // days; for example, name "03/05/2021" with sValue "03/04/2021" makes GT true
                // because date2 is after date.
                Date date = formatter.parse(sValue);
                Date date2 = formatter.parse(this.name);
                if (op == EQ) {
                    if (date.equals(date2)) {
                        match = true;
                    }
                } else if (op == NEQ) {
                    if (!date.equals(date2)) {
                        match = true;
                    }
                } else if (op == GT) {
                    if (date2.after(date)) {
                        match = true;
                    }
                } else if (op == GTEQ) {
                    if (date2.after(date) || date2.equals(date)) {
                        match = true;
                    }
                } else if (op == LT) {
                    if (date2.before(date)) {
                        match = true;
                    }
                } else if (op == LTEQ) {
                    if (date2.before(date) || date2.equals(date)) {
                        match = true;
                    }
                } else{
                    match = false;
                }
            } catch (java.lang.Exception e) {

                // A ParseException from either text, or any other failure in this block, is
                // absorbed and reported as no match.
                match = false;
            }
        } else if (this.type == ValueType.DECIMAL) {
            try{
                // Float.equals compares bit patterns, so EQ treats 0.0 and -0.0 as different and
                // NaN as equal to itself, unlike the == operator.
                Float fValid = new Float(sValue);
                Float fValid2 = new Float(this.name);
                if (op == EQ) {
                    if (fValid.equals(fValid2)) {
                        match = true;
                    }
                } else if (op == NEQ) {
                    if (!fValid.equals(fValid2)) {
                        match = true;
                    }
                } else if (op == GT) {
                    // Example: name "2.5" with sValue "1.5" gives compareTo > 0, so GT is true.
                    if(fValid2.compareTo(fValid) > 0) {
                        match = true;
                    }

                } else if (op == GTEQ) {
                    if(fValid2.compareTo(fValid) >= 0) {
                        match = true;
                    }

                } else if (op == LT) {
                    if(fValid2.compareTo(fValid) < 0) {
                        match = true;
                    }

                } else if (op == LTEQ) {
                    if(fValid2.compareTo(fValid) <= 0) {
                        match = true;
                    }

                }
                else{
                    match = false;
                }


            }catch (java.lang.Exception e) {
                match = false;
                // Only a malformed number is turned into false; any other exception from the
                // parsing or comparison is rethrown to the caller.
                if (!(e instanceof NumberFormatException)) {
                    throw e;
                }
            }
        } else if (this.type == ValueType.FILE) {
            try {
                // Every operator is treated as an equality test of the two pathnames here;
                // File.equals compares the abstract pathnames without touching the file system,
                // and case sensitivity follows the host platform.
                File fValid = new File(sValue);
                File fValid2 = new File(this.name);
                if (fValid.equals(fValid2)) {
                    match = true;
                }
            } catch (java.lang.Exception e) {
                match = false;
            }
        } else if (this.type == ValueType.INTEGER) {

            try {
                // A value outside the int range, such as "3000000000", throws
                // NumberFormatException and yields false instead of overflowing.
                Integer iValid = new Integer(sValue);
                Integer iValid2 = new Integer(this.name);
                if (op == EQ) {
                    if (iValid.equals(iValid2)) {
                        match = true;
                    }
                } else if (op == NEQ) {
                    if (!iValid.equals(iValid2)) {
                        match = true;
                    }
                } else if (op == GT) {
                    if(iValid2.compareTo(iValid) > 0) {
                        match = true;
                    }

                } else if (op == GTEQ) {
                    if(iValid2.compareTo(iValid) >= 0) {
                        match = true;
                    }

                } else if (op == LT) {
                    if(iValid2.compareTo(iValid) < 0) {
                        match = true;
                    }

                } else if (op == LTEQ) {
                    if(iValid2.compareTo(iValid) <= 0) {
                        match = true;
                    }

                } else{
                    match = false;
                }

            } catch (java.lang.Exception e) {
                match = false;
                // As in the DECIMAL branch, only NumberFormatException is absorbed.
                if (!(e instanceof NumberFormatException)) {
                    throw e;
                }
            }
        } else if (this.type == ValueType.LATLON) {
            // Matching on the LATLON type always ends in this exception, so rules on such facts
            // must handle it.
            throw new java.lang.Exception("LATLON matching not currently supported.");
        } else if (this.type == ValueType.LATITUDE) {
            // Uses the same comparisons as DECIMAL, except that every exception here, not only a
            // number format error, becomes false.
            try {
                Float fValid = new Float(sValue);
                Float fValid2 = new Float(this.name);
                if (op == EQ) {
                    if (fValid.equals(fValid2)) {
                        match = true;
                    }
                } else if (op == NEQ) {
                    if (!fValid.equals(fValid2)) {
                        match = true;
                    }
                } else if (op == GT) {
                    if(fValid2.compareTo(fValid) > 0) {
                        match = true;
                    }

                } else if (op == GTEQ) {
                    if(fValid2.compareTo(fValid) >= 0) {
                        match = true;
                    }

                } else if (op == LT) {
                    if(fValid2.compareTo(fValid) < 0) {
                        match = true;
                    }

                } else if (op == LTEQ) {
                    if(fValid2.compareTo(fValid) <= 0) {
                        match = true;
                    }

                } else{
                    match = false;
                }

            } catch (java.lang.Exception e) {
                match = false;
            }
        } else if (this.type == ValueType.LONGITUDE) {
            // Same logic as LATITUDE, with all exceptions absorbed as no match.
            try {
                   Float fValid = new Float(sValue);
                   Float fValid2 = new Float(this.name);
                   if (op == EQ) {
                       if (fValid.equals(fValid2)) {
                           match = true;
                       }
                   } else if (op == NEQ) {
                       if (!fValid.equals(fValid2)) {
                           match = true;
                       }
                   } else if (op == GT) {
                       if(fValid2.compareTo(fValid) > 0) {
                       match = true;
                       }

                   } else if (op == GTEQ) {
                       if(fValid2.compareTo(fValid) >= 0) {
                       match = true;
                       }

                   } else if (op == LT) {
                       if(fValid2.compareTo(fValid) < 0) {
                       match = true;
                       }

                   } else if (op == LTEQ) {
                       if(fValid2.compareTo(fValid) <= 0) {
                       match = true;
                       }

                   } else{
                       match = false;
                   }

            } catch (java.lang.Exception e) {
                match = false;
            }
        } else if (this.type == ValueType.STRING) {
            // A null name makes any of the string operations below throw NullPointerException,
            // which is not caught in this branch.
            String sValue2 = this.name;
            // An empty sValue is contained in every string, so CONTAINS is then true and
            // NOTCONTAINS false.
            if (op == CONTAINS) {
                if (sValue2.contains(sValue)) {
                    match = true;
                }
            }
            else if (op == NOTCONTAINS) {
                if (!sValue2.contains(sValue)) {
                    match = true;
                }
            }
            else if (op == EMPTY){
                // EMPTY and NOTEMPTY test only this object's name and ignore sValue.
                if (sValue2.length() == 0){
                    match = true;
                }
            }
            else if (op == NOTEMPTY){
                if (sValue2.length() != 0){
                    match = true;
                }
            }
            else if (op == EQ) {
                if (sValue2.equals(sValue)) {
                    match = true;
                }
            } else if (op == NEQ) {
                if (!sValue2.equals(sValue)) {
                    match = true;
                }
            } else if (op == EQIC) {
                if (sValue2.equalsIgnoreCase(sValue)) {
                    match = true;
                }
            } else if (op == GT) {
                // String.compareTo orders by UTF-16 code units, so uppercase letters sort before
                // lowercase; for example "Zebra" LT "apple" is true.
                if(sValue2.compareTo(sValue) > 0) {
                    match = true;
                }

            } else if (op == GTEQ) {
                if(sValue2.compareTo(sValue) >= 0) {
                    match = true;
                }

            } else if (op == LT) {
                if(sValue2.compareTo(sValue) < 0) {
                    match = true;
                }

            } else if (op == LTEQ) {
                if(sValue2.compareTo(sValue) <= 0) {
                    match = true;
                }

            } else{
                match = false;
            }

        } else if (this.type == ValueType.THINGTYPE) {
            // THINGTYPE and THING accept only the three equality operators; any ordering or
            // containment operator gives false.
            String sValue2 = this.name;
            if (op == EQ) {
                if (sValue2.equals(sValue)) {
                    match = true;
                }
            }
            else if (op == NEQ) {
                if (!sValue2.equals(sValue)) {
                    match = true;
                }
            }
            else if (op == EQIC) {
                if (sValue2.equalsIgnoreCase(sValue)) {
                    match = true;
                }
            }
            else{
                match = false;
            }
        } else if (this.type == ValueType.THING) {
            String sValue2 = this.name;
            if (op == EQ) {
                if (sValue2.equals(sValue)) {
                    match = true;
                }
            }
            else if (op == NEQ) {
                if (!sValue2.equals(sValue)) {
                    match = true;
                }
            }
            else if (op == EQIC) {
                if (sValue2.equalsIgnoreCase(sValue)) {
                    match = true;
                }
            }
            else{
                match = false;
            }
        } else if (this.type == ValueType.URL) {

            if (sValue.startsWith("http") || sValue.startsWith("HTTP")) {
                String sValue2 = this.name;
                if (op == EQ) {
                    if (sValue2.equals(sValue)) {
                        match = true;
                    }
                }
                else if (op == NEQ) {
                    if (!sValue2.equals(sValue)) {
                        match = true;
                    }
                }
                else if (op == EQIC) {
                    if (sValue2.equalsIgnoreCase(sValue)) {
                        match = true;
                    }
                }
                else{
                    match = false;
                }
            }
            else{
               match = false;

            }

        } else if(this.type == ValueType.BOOLEAN) {

            try {
                // new Boolean(String) yields true only for "true" in any case and false for
                // anything else without throwing, so name "TRUE" against sValue "yes" is true
                // against false, which makes EQ false and NEQ true.
                Boolean bValid = new Boolean(sValue);
                Boolean bValid2 = new Boolean(this.name);
                // Only EQ and NEQ are evaluated; every other operator keeps the initial false.
                if (op == EQ) {
                    if (bValid.equals(bValid2)) {
                        match = true;
                    }
                } else if (op == NEQ) {
                    if (!bValid.equals(bValid2)) {
                        match = true;
                    }
                }
            }

            catch (java.lang.Exception e) {
                match = false;
            }

        } else if(this.type == ValueType.AUDIO) {
            // AUDIO, CALCULATED, DATETIME, IMAGE, TIME and VIDEO each throw a plain Exception
            // naming the type, which the caller must catch.
            throw new java.lang.Exception("This Data Type: " + ValueType.AUDIO + " Not currently supported for matching.");

        } else if(this.type == ValueType.CALCULATED) {
            throw new java.lang.Exception("This Data Type: " + ValueType.CALCULATED + " Not currently supported for matching.");
        } else if(this.type == ValueType.CODE) {
            // CODE uses exactly the same operators and ordering rules as STRING.
            String sValue2 = this.name;
            if (op == CONTAINS) {
                if (sValue2.contains(sValue)) {
                    match = true;
                }
            }
            else if (op == NOTCONTAINS) {
                if (!sValue2.contains(sValue)) {
                    match = true;
                }
            }
            else if (op == EMPTY){
                if (sValue2.length() == 0){
                    match = true;
                }
            }
            else if (op == NOTEMPTY){
                if (sValue2.length() != 0){
                    match = true;
                }
            }
            else if (op == EQ) {
                if (sValue2.equals(sValue)) {
                    match = true;
                }
            } else if (op == NEQ) {
                if (!sValue2.equals(sValue)) {
                    match = true;
                }
            } else if (op == EQIC) {
                if (sValue2.equalsIgnoreCase(sValue)) {
                    match = true;
                }
            } else if (op == GT) {
                if(sValue2.compareTo(sValue) > 0) {
                    match = true;
                }

            } else if (op == GTEQ) {
                if(sValue2.compareTo(sValue) >= 0) {
                    match = true;
                }

            } else if (op == LT) {
                if(sValue2.compareTo(sValue) < 0) {
                    match = true;
                }

            } else if (op == LTEQ) {
                if(sValue2.compareTo(sValue) <= 0) {
                    match = true;
                }

            } else{
                match = false;
            }
        } else if(this.type == ValueType.DATETIME) {
            throw new java.lang.Exception("This Data Type: " + ValueType.DATETIME + " Not currently supported for matching.");
        } else if(this.type == ValueType.IMAGE)  {
            throw new java.lang.Exception("This Data Type: " + ValueType.IMAGE + " Not currently supported for matching.");
        } else if(this.type == ValueType.TIME)  {
            throw new java.lang.Exception("This Data Type: " + ValueType.TIME + " Not currently supported for matching.");
        } else if(this.type == ValueType.VIDEO)  {
            throw new java.lang.Exception("This Data Type: " + ValueType.VIDEO + " Not currently supported for matching.");

        }
        // If type matches no branch, as when it is null, the method falls through to here and
        // returns false.
        return match;
    }


}
