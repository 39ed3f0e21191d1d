package com.ixtatia.ldsso.util;

import android.text.Html;

import com.ixtatia.ldsso.data.HtmlLink;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A HtmlAnalyzer allows to analyze a given html string for links in it.
 */
public class HtmlAnalyzer {

    /**
     * Search for all <a> HTML tags in a given HTML string and convert them to an {@link HtmlLink} object
     * @param htmlString the HTML string to be searched for links
     * @return An {@link ArrayList} of all {@link HtmlLink} objects found
     */
    public ArrayList<HtmlLink> getHtmlLinkList(String htmlString) {
        ArrayList<HtmlLink> htmlLinkList = new ArrayList<>();

        // Matching is case-insensitive. Group 1 holds the tag attributes. Group 2 holds the link
        // text up to the first closing tag, and it cannot span a line break. A <br> directly after
        // the link is included in the whole match, so removing the match also removes the line
        // break.
        Pattern anchorTagRegex = Pattern.compile("(?i)<a ([^>]+)>(.+?)</a>(<br([^>]+)?>)?");
        Matcher anchorTagMatcher = anchorTagRegex.matcher(htmlString);
        while (anchorTagMatcher.find()) {
            String anchorString = anchorTagMatcher.group(1);
            String anchorText = getLinkText(anchorTagMatcher.group(2));
            // Only double-quoted href values are found. Each href in one tag adds its own entry.
            Matcher hrefMatcher = Pattern.compile("href=\\\"(.*?)\\\"").matcher(anchorString);
            while (hrefMatcher.find()) {
                htmlLinkList.add(new HtmlLink(hrefMatcher.group(1), anchorText, anchorTagMatcher.group(0)));
            }
        }

        return htmlLinkList;
    }

    /**
     * Get the free text within an <a> HTML tag
     * @param linkText the text to be stripped of the HTML tags
     * @return The free text in the <a> tags
     */
    protected String getLinkText(String linkText) {
        // Html.fromHtml drops the markup and decodes entities, leaving only the visible text.
        return  Html.fromHtml(linkText).toString();
    }

    /**
     * <p>
     * Checks if a given link is a link to an email address or a phone number.
     * </p>
     * <p>
     * This is for instance used to search for these links inside the legal info html content
     * </p>
     * @param linkUrl The link url to check
     * @param linkText The link free text
     * @return True if we expect this is a link to a provider, false if it is a link to a legal info document
     */
    public boolean isProviderLink(String linkUrl, String linkText) {
        // A tel link always counts. A mailto link only counts when its visible text contains "@".
        return linkUrl.contains("tel:") || (linkUrl.contains("mailto:") && linkText.contains("@"));
    }
}
