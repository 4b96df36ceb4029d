package com.installshield.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Splits a command line into its words: words are separated by white space, and double quotes
 * group white space into a word ("a b" and x="a b" are one word each; the quotes are dropped).
 */
public class CommandLineTokenizer implements Enumeration {
    private Vector tokens = new Vector();
    private int next = 0;

    /**
     * A null line gives no words.
     */
    public CommandLineTokenizer(String line) {
        if (line == null) {
            return;
        }
        StringBuffer word = new StringBuffer();
        boolean inWord = false;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote starts a word even if nothing follows it, so "" yields an empty word; a
            // quote left open runs to the end of the line.
            if (c == '"') {
                quoted = !quoted;
                inWord = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inWord) {
                    tokens.addElement(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            tokens.addElement(word.toString());
        }
    }

    public boolean hasMoreElements() {
        return next < tokens.size();
    }

    /**
     * Returns the words in line order, each as a String.
     */
    public Object nextElement() {
        if (next >= tokens.size()) {
            throw new NoSuchElementException();
        }
        return tokens.elementAt(next++);
    }

    /**
     * Joins words with spaces, quoting the words that are empty or hold white space, so that a
     * CommandLineTokenizer gives the same words back. A null array gives "".
     */
    public static String createSpaceDelimitedString(String[] words) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; words != null && i < words.length; i++) {
            // A null word is written as "" and so comes back as an empty word.
            String word = words[i] == null ? "" : words[i];
            if (i > 0) {
                result.append(' ');
            }
            boolean quote = word.length() == 0;
            for (int j = 0; !quote && j < word.length(); j++) {
                quote = Character.isWhitespace(word.charAt(j));
            }
            if (quote) {
                result.append('"').append(word).append('"');
            } else {
                result.append(word);
            }
        }
        return result.toString();
    }
}
