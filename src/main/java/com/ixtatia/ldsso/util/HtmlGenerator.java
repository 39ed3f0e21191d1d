package com.ixtatia.ldsso.util;

/**
 * Generates HTML snippets for the legal info pages.
 */
public class HtmlGenerator {

    /**
     * A head section linking the given style sheet, e.g. "style.css" from the assets.
     */
    public String generateCSSLink(String fileName) {
        return "<head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + fileName + "\" /></head>";
    }
}
