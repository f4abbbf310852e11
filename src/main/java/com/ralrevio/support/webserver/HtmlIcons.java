/*
 * Text labels for the small buttons on the web pages, kept as string constants so that pages use
 * the same label for the same action. The private constructor means the class is never
 * instantiated.
 */
package com.ralrevio.support.webserver;

/**
 * Symbols used as the labels of the web pages' small buttons.
 */
public final class HtmlIcons {

    public static final String Delete24 = "\uD83D\uDDD1";
    public static final String Download24 = "\u2B07";
    public static final String Eye24 = "\uD83D\uDC41";
    public static final String Home24 = "\uD83C\uDFE0";
    public static final String Info24 = "\u2139";
    public static final String Json24 = "{ }";
    public static final String Refresh24 = "\uD83D\uDD04";
    public static final String Skull24 = "\uD83D\uDC80";
    public static final String Touch24 = "\u261D";

    private HtmlIcons() {
    }
}
