package com.wellerix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Utilities for manipulation Strings<br />
 */
public class StringUtils {

    /**
     * Finds the number of occurences of character c in the string s.
     * @param s the String to search
     * @param c the char to search for
     * @return number of occurences of char c.
     */
    public static int countOccurences(String s, char c) {
        int iCount =0;
        int iLength = s.length();

        // After a match, iMark jumps to the match, and the loop increment then moves the search
        // one past it, so each occurrence is counted once; "a,b,,c" with ',' gives 3.
        for(int iMark =0; iMark<iLength; iMark++) {
            int idx = s.indexOf(c, iMark);
            if(idx>=0) {
                iCount++;
                iMark=idx;
            }
            else {
                break;
            }
        }

        return iCount;
    }

    /**
     * Finds a token in a tokenized string array.
     * This only will match a string that exactly matches one of the tokens.
     * @param toks The array to search
     * @param rhs The string to search for
     * @param trim should rhs be trimmed
     * @param ignoreCase should case be ignored
     * @return The index of the token that equals the string, -1 if the token is not found.
     */
    public static int findToken(String[] toks, String rhs, boolean trim, boolean ignoreCase) {
        int idx =-1;

        // Only rhs is trimmed; the tokens are compared exactly as stored, and the first match
        // wins.
        if(trim) {
            rhs = rhs.trim();
        }

        for(int i=0; i<toks.length; i++) {
            if(ignoreCase) {
                if(toks[i].equalsIgnoreCase(rhs)) {
                    idx =i;
                    break;
                }
            }
            else if(toks[i].equals(rhs)) {
                idx =i;
                break;
            }
        }

        return idx;
    }

    /**
     * Returns index of element in the string array which contains the rhs string.
     * @param toks The string array to search String.contains on
     * @param rhs The string to search for
     * @param trim should rhs be trimmed
     * @param ignoreCase should case be ignored
     * @return The index of the token that contains the string, -1 if no token is found
     */
    public static int containsToken(String[] toks, String rhs, boolean trim, boolean ignoreCase) {
        int idx =-1;

        if(rhs==null) {
            return idx;
        }

        // With ignoreCase the token and rhs are both compared in upper case.
        String rhsUc = rhs.toUpperCase();

        if(trim) {
            rhs = rhs.trim();
            rhsUc = rhsUc.trim();
        }

        for(int i=0; i<toks.length; i++) {
            if(ignoreCase) {
                if(toks[i].toUpperCase().contains(rhsUc)) {
                    idx =i;
                    break;
                }
            }
            else if(toks[i].contains(rhs)) {
                idx =i;
                break;
            }
        }

        return idx;
    }

    /**
     * Runs all the strings in a string array through the
     * normalizeXmlValue method.
     * @param vals the string array to xmlize.
     * @return The string with the xml changes made.
     * @see #normalizeXmlValue(String)
     */
    public static String[] normalizeXmlValues(String[] vals) {
        if(vals==null) return null;

        String[] outVals = new String[vals.length];

        for(int i=0; i<vals.length; i++) {
            outVals[i] = normalizeXmlValue(vals[i]);
        }

        return outVals;
    }

    /**
     * Takes a String value and replaces taboo characters with their
     * respective XML notation equivalents.
     * @param value The string to normalize.
     * @return The normalized string.
     */
    public static String normalizeXmlValue(String value) {
        // size grows with each inserted entity so the loop covers the whole lengthened buffer; the
        // inserted letters contain none of the five special characters, so they are walked over
        // and never escaped again. For example "a<b" becomes "a&lt;b".
        StringBuffer buf = new StringBuffer(value);
        int size = buf.length();
        char ch;
        int insertPos = -1;

        for(int i=0; i < size; i++) {
            ch = buf.charAt(i);
            switch(ch) {
                case'&':          // ampersand
                    buf.setCharAt(i, '&');
                    insertPos = i+1;
                    buf.insert(insertPos, "amp;");
                    size = size + 4;
                    break;
                case'<':          // less than
                    buf.setCharAt(i, '&');
                    insertPos = i+1;
                    buf.insert(insertPos, "lt;");
                    size = size + 3;
                    break;
                case'>':          // greater than
                    buf.setCharAt(i, '&');
                    insertPos = i+1;
                    buf.insert(insertPos, "gt;");
                    size = size + 3;
                    break;
                case'"':          // double quote
                    buf.setCharAt(i, '&');
                    insertPos = i+1;
                    buf.insert(insertPos, "quot;");
                    size = size + 5;
                    break;
                case'\'':          // apostrophe
                    buf.setCharAt(i, '&');
                    insertPos = i+1;
                    buf.insert(insertPos, "apos;");
                    size = size + 5;
                    break;
            }
        }

        return buf.toString();
    }

    /**
     * If the string starts with a '#' character it removes it.
     * @param s the string to parse
     * @return a string that no longer begins with the '#' character.
     */
    public static String stripPound(String s) {
        // Only one leading '#' is removed, so "##x" becomes "#x".
        if(s.startsWith("#")) {
            return s.substring(1, s.length());
        }
        return s;
    }

    /**
     * Removes quotes around the string.
     * @param s the string to extract from
     * @return The string that no longer has the quotes around it.
     */
    public static String trimQuotes(String s) {
        // The first and last double quotes anywhere in s are used, not just those at the ends: x
        // "a" y gives a. Fewer than two quotes returns s unchanged.
        int iFirstIdx = s.indexOf('\"');
        int iLastIdx = s.lastIndexOf('\"');

        if(iFirstIdx>=0 && iLastIdx>iFirstIdx) {
            return s.substring(iFirstIdx+1, iLastIdx);
        }

        return s;
    }

    /**
     * Extracts the nth field from the buffer
     * @param n the field to extract
     * @param sBuf the buffer to extract from
     * @param delimiter the delimiter for the buffer
     * @return the nth field
     */
    public static String extractNthField(int n, String sBuf, String delimiter) {
        String sOutField =null;
        StringTokenizer st = new StringTokenizer(sBuf, delimiter);

        // n counts from 1: "a,b,c" with n=2 gives "b". n=0 returns null, and so does any n above
        // the token count.
        if(st.countTokens()>=n) {
            for(int i=0; i<n; i++) {
                sOutField = st.nextToken();
            }
        }

        return sOutField;
    }

    /**
     * replaces any null value in the string with the provided pattern
     * @param s string to extract from
     * @param pattern the pattern to replace with
     * @return the string with this pattern
     */
    public static String replaceNull(String s, String pattern) {
        if(s==null) {
            return pattern;
        }

        return s;
    }

    /**
     * Copies all tokens in the string tokenizer to  a String array.
     * @param st The string tokenizer to copy
     * @return The string array of tokens.
     */
    public static String[] copyTokensToArray(StringTokenizer st) {
        // countTokens counts only the tokens not yet consumed, so a partly used tokenizer yields
        // an array of the remaining tokens.
        String[] tokens = new String[st.countTokens()];
        int i =0;

        while(st.hasMoreTokens()) {
            tokens[i] = st.nextToken();
            i++;
        }

        return tokens;
    }

    /**
     * Is the length of the tokens equal to the required length.
     * @param tokenLength The length of the token to check
     * @param reqLength The required length
     * @return true if tok length is same as the required length
     */
    public static boolean isRequiredLength(int tokenLength, int reqLength) {
        if(tokenLength==reqLength) {
            return true;
        }

        return false;
    }

    /**
     * Is the length of the token between min and max length inclusive.
     * @param tokenLength The length of the token to check
     * @param minLength the minimum (inclusive)
     * @param maxLength the max (inclusive)
     * @return true if the length is between the min and max.
     */
    public static boolean isRequiredLength(int tokenLength, int minLength, int maxLength) {
        if(tokenLength>=minLength && tokenLength<=maxLength) {
            return true;
        }

        return false;
    }

    /**
     * is the token/string all digits
     * @param token the string to check
     * @return true if all the characters are 0-9.
     */
    public static boolean isStringNumeric(String token) {
        if (token==null || token.length() <= 0) {
            return false;
        }

        for (int i = 0; i < token.length(); i++) {
            // Character.isDigit also accepts digits from other Unicode scripts, not just 0 to 9.
            if (Character.isDigit(token.charAt(i)) == false) {
                return false;
            }
        }

        return true;
    }

    /**
     * Tokenizes a String based on a String delineator.<br>
     *
     * @param input The String to tokenize.
     * @param delim the String that marks the end of a token
     * @return An array of the tokenized string.
     */
    public static String[] tokenize (String input, String delim) {
        Vector v = new Vector();
        // StringTokenizer treats each character of delim as a separate delimiter and returns no
        // empty tokens, so "a,,b" with "," gives {"a","b"}.
        StringTokenizer t = new StringTokenizer(input, delim);
        String cmd[] = null;

        while (t.hasMoreTokens())
            v.addElement(t.nextToken());
        cmd = new String[v.size()];
        v.copyInto(cmd);

        return cmd;
    }

    /**
     * Tokenizes a String based on a String delineator but preserves the quote in the quoted section.
     *
     * @param input The String to tokenize.
     * @param delim the String that marks the end of a token
     * @return An array of the tokenized string.
     */
    public static String[] tokenizePreserveQuotes(String input, String delim) {
        Vector v = new Vector();
        QuotedStringTokenizer t = new QuotedStringTokenizer(input, delim);
        String cmd[] = null;

        while (t.hasMoreTokens())   v.addElement(t.nextToken());
        cmd = new String[v.size()];
        v.copyInto(cmd);

        return cmd;
    }

    /**
     * Tokenizes a String based on a String delineator but preserves the quote in the quoted section.
     * Single quotes are escaped with a backslash first so that only double quotes delimit quoted sections.
     *
     * @param input The String to tokenize.
     * @param delim the String that marks the end of a token
     * @return An array of the tokenized string.
     */
    public static String[] tokenizePreserveDoubleQuotes(String input, String delim) {
          // escape single quote occurrences
        StringBuffer transformSB = null;
        int singleQuoteIdx = -1;
        int numberCharsInserted = 0;
        int currentPos = 0;
        boolean scanMore = true;
        while (scanMore) {
            singleQuoteIdx = input.indexOf('\'',currentPos);
            if (singleQuoteIdx < 0) {
                scanMore = false;
            }
            else {
                if (transformSB == null) {
                    transformSB = new StringBuffer(input);
                }
                // skip quotes that are already escaped with a backslash
                if (singleQuoteIdx == 0 || input.charAt(singleQuoteIdx-1) != '\\') {
                    // The insert position adds numberCharsInserted because singleQuoteIdx is found
                    // in the unchanged input while transformSB has already grown by one backslash
                    // for each earlier quote; for "a'b'c" the second quote is at 3 in input but at
                    // 4 in the buffer.
                    transformSB.insert(singleQuoteIdx+numberCharsInserted,'\\');
                    numberCharsInserted++;
                }
                currentPos = singleQuoteIdx+1;
            }
        }

        // transformSB is only built once a single quote is found, so input is replaced only when a
        // backslash was actually inserted.
        if (numberCharsInserted > 0) {
            input = transformSB.toString();
        }

        Vector v = new Vector();
        QuotedStringTokenizer t = new QuotedStringTokenizer(input, delim);
        String cmd[] = null;
        String tok  = null;

        while (t.hasMoreTokens()) {
            tok = t.nextToken();
            // Tokens that come back null are dropped, so the array may be shorter than the number
            // of delimited sections.
            if (tok != null) v.addElement(tok);
        }
        cmd = new String[v.size()];
        v.copyInto(cmd);

        return cmd;
    }


    /**
     * Tokenizes a line into one value per header token, optionally honouring
     * double quoted values that may span several lines.
     *
     * @param headerToks The header tokens; one value is produced for each.
     * @param line  the line pending parsing
     * @param br the reader to pull additional lines from
     * @param delim the String that marks the end of a token
     * @param allowQuotedValues does the delimiter only count when not in double quotes.
     * @param emptyValue what info is put in the array when a value is empty.
     * @return An array of the tokenized string matching the header size.
     * @throws IOException if there are problems reading
     */
    public static String[] tokenizeToHeader(String[] headerToks, String line, BufferedReader br, String delim, boolean allowQuotedValues, String emptyValue) throws IOException {
        if (headerToks == null) {
            return null;
        }

        String[] values = new String[headerToks.length];

        int tokCount = 0;
        int startQuoteIdx = 0;
        int endQuoteIdx = 0;
        int delimIdx = 0;
        int lineIdx = 0;
        int delimLength = delim.length();

        // lineIdx is the read position in the current line and may equal line.length(), which
        // means everything has been consumed; the loop stops once one value per header token has
        // been filled.
        while (tokCount < headerToks.length && lineIdx <= line.length()) {
            delimIdx = line.indexOf(delim, lineIdx);
            if (delimIdx >= 0) {
                // value if there is one
                if ((delimIdx - lineIdx) > 0) {
                    // could be quoted...
                    if (allowQuotedValues) {
                        startQuoteIdx = line.indexOf("\"", lineIdx);
                        if (startQuoteIdx >= 0 && startQuoteIdx < delimIdx) {
                            endQuoteIdx = line.indexOf("\"", startQuoteIdx + 1);
                            if (endQuoteIdx >= 0) {
                                values[tokCount] = line.substring(startQuoteIdx + 1, endQuoteIdx);
                                lineIdx = endQuoteIdx + 1;
                                delimIdx = line.indexOf(delim, endQuoteIdx);
                                if (delimIdx < 0) {
                                    // With no delimiter after the closing quote, delimIdx is set
                                    // so that lineIdx + delimLength below lands on line.length();
                                    // for a 10 character line and a 1 character delimiter,
                                    // delimIdx becomes 9 and lineIdx becomes 10.
                                    delimIdx = line.length() - delimLength;
                                }
                            }
                            else {
                                // need to read more lines to build up token...
                                StringBuffer tokBuf = new StringBuffer(line.substring(startQuoteIdx + 1));
                                endQuoteIdx = -1;
                                while (endQuoteIdx < 0) {
                                    line = br.readLine();
                                    if (line == null) {
                                        throw new IOException("Parse Error: the input ends inside a quoted value.");
                                    }
                                    lineIdx = 0;
                                    delimIdx = 0;
                                    startQuoteIdx = -1;
                                    endQuoteIdx = line.indexOf("\"", startQuoteIdx + 1);
                                    if (endQuoteIdx >= 0) {
                                        tokBuf.append(line.substring(startQuoteIdx + 1, endQuoteIdx));
                                        lineIdx = endQuoteIdx + 1;
                                        delimIdx = line.indexOf(delim, endQuoteIdx);
                                        if (delimIdx < 0) {
                                            delimIdx = line.length() - delimLength;
                                        }
                                    }
                                    else {
                                        tokBuf.append(line);
                                    }
                                }
                                values[tokCount] = tokBuf.toString();
                            }
                        }
                        else {
                            values[tokCount] = line.substring(lineIdx, delimIdx);
                        }
                    }
                    else {
                        values[tokCount] = line.substring(lineIdx, delimIdx);
                    }
                    lineIdx = delimIdx + delimLength;
                }
                else {
                    // When the value is empty, only one character is skipped, so this step assumes
                    // a one character delimiter.
                    values[tokCount] = emptyValue;
                    lineIdx++;
                }
                tokCount++;
                continue;
            }
            else {
                // no more delims...but is this the last token?
                if (tokCount == headerToks.length - 1) {
                    if (lineIdx < line.length()) {
                        values[tokCount] = line.substring(lineIdx, line.length());
                    }
                    else {
                        values[tokCount] = emptyValue;
                    }
                    tokCount++;
                }
                else {
                    // no more delims, but not at the end of headers, maybe we have a carraige return in
                    // the middle of a quoted value:

                    String lastTok = line.substring(lineIdx);

                    if (lastTok == null  || lastTok.length() == 0) {
                    // hmmmm, possibly the last value is empty or not quoted...either way, break out and
                    // let the caller handle it.
                        break;
                    }
                    else {
                        if (allowQuotedValues) {
                            startQuoteIdx = line.indexOf("\"", lineIdx);
                            if (startQuoteIdx >= 0 && startQuoteIdx < line.length()) {
                                endQuoteIdx = line.indexOf("\"", startQuoteIdx + 1);
                                if (endQuoteIdx >= 0) {
                                    values[tokCount] = line.substring(startQuoteIdx + 1, endQuoteIdx);
                                    lineIdx = endQuoteIdx + 1;
                                }
                                else {
                                    // need to read more lines to build up token...probably rest of line
                                    StringBuffer tokBuf = new StringBuffer(line.substring(startQuoteIdx + 1));
                                    endQuoteIdx = -1;
                                    while (endQuoteIdx < 0) {
                                        line = br.readLine();
                                        if (line == null) {
                                            throw new IOException("Parse Error: the input ends inside a quoted value.");
                                        }
                                        lineIdx = 0;
                                        delimIdx = 0;
                                        startQuoteIdx = -1;
                                        // startQuoteIdx is -1 here, so the closing quote search
                                        // starts at column 0, as in the loop above.
                                        endQuoteIdx = line.indexOf("\"", startQuoteIdx + 1);
                                        if (endQuoteIdx >= 0) {
                                            tokBuf.append(line.substring(startQuoteIdx + 1, endQuoteIdx));
                                            lineIdx = endQuoteIdx + 1;
                                            delimIdx = line.indexOf(delim, endQuoteIdx);
                                        }
                                        else {
                                            tokBuf.append(line);
                                        }
                                    }
                                    values[tokCount] = tokBuf.toString();
                                    // TODO - SEE IF WE NEED TO READ MORE/...
                                    if (delimIdx >= 0) {
                                        lineIdx = delimIdx + delimLength;
                                        tokCount++;
                                        continue;
                                    }
                                }
                            }
                            else {
                                values[tokCount] = lastTok;
                            }
                        }
                        if (lastTok.length() > 0) {
                            lineIdx = line.length();
                        }
                        // A quoted value stored above goes into its slot without its quotes.
                        if (values[tokCount] != null) {
                            lastTok = values[tokCount];
                        }
                        // lineIdx is always set to the line end just above, so the last value goes
                        // into the current slot and every remaining slot gets emptyValue.
                        if (lineIdx == line.length()) {
                            // fill the remaining values with the last token, then empty values
                            while (tokCount < headerToks.length) {
                                if (lastTok != null && lastTok.length() > 0) {
                                    values[tokCount] = lastTok;
                                    lastTok = null;
                                }
                                else {
                                    values[tokCount] = emptyValue;
                                }
                                tokCount++;
                            }
                        }
                        else {
                            String lastError = "Parse Error: Not at the end of line but no more tokens.";
                            throw new IOException(lastError);
                        }
                    }
                }
            }
            // assume there is really no next value unless there is a delimiter
            lineIdx = line.length();
        }// end main while loop

        // A null return tells the caller the line ran out before every header token had a value.
        if (tokCount < headerToks.length) {
            return null;
        }
        else {
            return values;
        }
    }

    /**
     * joins all the tokens together with the delimiter separating them
     * This reverses the tokenize methods.
     * @param sArray Array of strings to join
     * @param delim The delimiter to place between the strings
     * @return The combined string
     */
    public static String unTokenize(String[] sArray, String delim) {
        // Null or empty arrays and null or empty delimiters return null rather than an empty
        // string.
        if(sArray==null || delim==null || delim.length()==0 || sArray.length==0) {
           return null;
        }

        StringBuffer sBuf = new StringBuffer();
        for(int i=0; i<sArray.length; i++) {
            sBuf.append(sArray[i]);
            if(i<sArray.length-1) {
                sBuf.append(delim);
            }
        }

        return sBuf.toString();
    }

    /**
     * joins all the tokens together with the delimiter separating them
     * This reverses the tokenize methods. If there is a delimiter within a
     * string then this method will wrap that string in double quotes.
     * Note that quoting modifies the elements of the passed array.
     *
     * @param sArray Array of strings to join
     * @param delim The delimiter to place between the strings
     * @param quoting Should quoting be added?
     * @return The combined string
     */
    public static String unTokenize(String[] sArray, String delim, boolean quoting) {
        if(sArray==null || delim==null || delim.length()==0 || sArray.length==0) {
           return null;
        }

        if(quoting) {
            for(int i=0; i<sArray.length; i++) {
                // Elements of sArray are replaced in place, so the caller's array keeps the quotes
                // afterwards; {"a,b","c"} with "," joins to "a,b" in double quotes followed by
                // ",c".
                if(sArray[i].indexOf(delim)>=0) {
                    sArray[i] = "\"" + sArray[i] + "\"";
                }
            }
        }

        return unTokenize(sArray, delim);
    }

    /**
     * Splits a String into fixed length fields.<br>
     * @param input The String to tokenize
     * @param lengths the length of each field; -1 takes the rest of the input
     * @param trim should the tokens be trimmed?
     * @return An array of the tokenized string.
     */
    public static String[] fixedLengthTokenize (String input, int[] lengths, boolean trim) {
        String[] toks = null;

        if(lengths==null || lengths.length<=0) {
            return toks;
        }

        toks = new String[lengths.length];
        int start =0;

        for(int i=0; i<lengths.length; i++) {
            // A length of -1 takes the rest of the input and returns at once, leaving any later
            // entries null. For "abcdefgh" with {3,2,-1} the result is "abc","de","fgh". A length
            // running past the input makes substring throw StringIndexOutOfBoundsException.
            if(lengths[i]==-1) {
                toks[i] = input.substring(start, input.length());
                if(trim) toks[i] = toks[i].trim();
                return toks;
            }
            else {
                toks[i] = input.substring(start, start+lengths[i]);
                if(trim) toks[i] = toks[i].trim();
            }

            start+= lengths[i];
        }

        return toks;
    }

    /**
     * This method trims whitespace from strings in an array (in place)
     */
    public static String[] trimArray(String[] tokArray){
    	// strings is the same array as tokArray, so the elements are trimmed in place and the
    	// argument itself is returned.
    	String[] strings = tokArray;
    	if (tokArray != null){
    		for (int i=0;i<tokArray.length;i++){
    			strings[i] = tokArray[i].trim();
    		}
    	}
    	return strings;
    }

    /**
     * Splits a String into fixed length fields.<br>
     * @param input The String to tokenize
     * @param lengths the length of each field; -1 takes the rest of the input
     * @param trim should the tokens be trimmed?
     * @param pad should empty tokens be replaced by padStr?
     * @param padStr the replacement for empty tokens
     * @return An array of the tokenized string.
     */
    public static String[] fixedLengthTokenize2 (String input, int[] lengths, boolean trim, boolean pad, String padStr) {
        String[] toks = null;

        if(lengths==null || lengths.length<=0) {
            return toks;
        }

        toks = new String[lengths.length];
        int start =0;

        for(int i=0; i<lengths.length; i++) {
            // Same splitting as fixedLengthTokenize; padding is checked after trimming, so a field
            // of only spaces counts as empty when trim is true.
            if(lengths[i]==-1) {
                toks[i] = input.substring(start, input.length());
                if(trim) toks[i] = toks[i].trim();
                if (toks[i].length() == 0 && pad) toks[i] = padStr;
                return toks;
            }
            else {
                toks[i] = input.substring(start, start+lengths[i]);
                if(trim) toks[i] = toks[i].trim();
                if (toks[i].length() == 0 && pad) toks[i] = padStr;
            }

            start+= lengths[i];
        }

        return toks;
    }

    static long lCount;

    /**
     * Returns an unique String id
     * @param sPattern Any string to include in the id
     * @param iMaxLength The maximum length of the string.
     * @return the unique id.
     */
    public static String uniqueId(String sPattern, int iMaxLength) {
        StringBuffer sb = new StringBuffer();
        sb.append("ID.");
        sb.append(System.currentTimeMillis()); sb.append(".");

        // Every Counter construction increments the shared static lCount, and the id adds the new
        // object's hash code to that count; the result looks like
        // ID.<millis>.<number>.[pattern].<user name>.
        class Counter {
            public Counter() {
                lCount++;
            }
        }

        Counter tmp = new Counter();

        long l = tmp.hashCode()+lCount;
        sb.append(l); sb.append(".");

        if(sPattern!=null) sb.append("["+sPattern+"].");
        sb.append(System.getProperty("user.name")+".");

        // Truncation can cut into any part, including the user name; iMaxLength of 0 or less keeps
        // the full id.
        if(iMaxLength>0 && sb.length()>iMaxLength) sb.setLength(iMaxLength);

        return sb.toString();
    }
}
