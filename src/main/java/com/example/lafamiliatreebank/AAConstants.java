/*
 * Holds shared string constants: three intent extra keys, a reminder title and text about checking
 * a planted tree, and a host name string.
 */
package com.example.lafamiliatreebank;

public class AAConstants {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_ID = "id";
    public static final String TITLE = "OH! IT'S TIME";
    public static final String TEXT = "Kindly visit and check the tree you've planted a month ago.";
    public static final String IPCONFIG = "treebank.example";
}
