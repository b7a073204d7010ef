package com.wellerix.util;

/**
 * Splits a string at the delimiter characters that stand outside quotes, like StringTokenizer.
 * A quoted section (single or double quotes) keeps its quotes in the token. A quote preceded by a
 * backslash is no quote, and the escaping backslash does not stay in the token.
 */
public class QuotedStringTokenizer {
    String input;
    String delim;
    int pos = 0;

    public QuotedStringTokenizer(String input, String delim) {
        this.input = input;
        this.delim = delim;
    }

    public boolean hasMoreTokens() {
        // Delimiters between tokens are skipped, so empty sections give no token.
        while (pos < input.length() && delim.indexOf(input.charAt(pos)) >= 0)
            pos++;
        return pos < input.length();
    }

    /**
     * Returns null when no token is left.
     */
    public String nextToken() {
        if (!hasMoreTokens())
            return null;

        StringBuffer token = new StringBuffer();
        char quote = 0;
        while (pos < input.length()) {
            char c = input.charAt(pos);
            if (c == '\\' && pos + 1 < input.length() && (input.charAt(pos + 1) == '"' || input.charAt(pos + 1) == '\'')) {
                token.append(input.charAt(pos + 1));
                pos += 2;
                continue;
            }
            if (quote == 0 && delim.indexOf(c) >= 0)
                break;
            if (quote == 0 && (c == '"' || c == '\''))
                quote = c;
            else if (c == quote)
                quote = 0;
            token.append(c);
            pos++;
        }
        return token.toString();
    }
}
