package com.ixtatia.ldsso.util;

import com.ixtatia.ldsso.data.HtmlLink;

/**
 * A simple HTML helper class to augment HTML strings or remove links from them.
 */
public class HtmlModifier {

    private HtmlAnalyzer htmlAnalyzer;

    /**
     * Constructor, injecting the html analyzer to use
     * @param htmlAnalyzer The analyzer used to find links
     */
    public HtmlModifier(HtmlAnalyzer htmlAnalyzer) {
        this.htmlAnalyzer = htmlAnalyzer;
    }

    /**
     * Remove all links your HTML string except provider links, which includes links to valid e-mail addresses or a phone number.
     * @param html The given HTML string
     * @return The same HTML content, but with every html tag for a non-provider link removed.
     */
    public String getHtmlWithoutLinks(String html) {
        // A null input is returned unchanged.
        if(html != null) {
            // Plain text replace removes every identical occurrence of the whole match at once,
            // including the link text and any trailing <br>.
            for (HtmlLink htmlLink : htmlAnalyzer.getHtmlLinkList(html))
                if (!htmlAnalyzer.isProviderLink(htmlLink.getLink(), htmlLink.getLinkText()))
                    html = html.replace(htmlLink.getHtmlTag(), "");
        }

        return html;
    }

    /**
     * Add a body to a given HTML string. This is a helper function to show the given HTML string as page in a web view.
     * @param html The HTML content to wrap
     * @return The given HTML string, but with an added body section.
     */
    public String addHtmlAndBodyTags(String html){
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body ontouchstart=\"\">");
        // StringBuilder appends a null html as the text "null".
        sb.append(html);
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * Adds the given HTML string meta data to controls how the html is shown
     * @param html The given html string to augment. This html string has to have a HEAD section
     * @param targetDensityDpi The given target device density.
     * @return The same html string, but with meta data added in the html HEAD section used to show it properly on web views.
     */
    public String getHtmlWithViewportString(String html, int targetDensityDpi) {
        if(html != null) {
            // Only an html containing exactly one lowercase "<head>" yields two parts. With no
            // "<head>" or several, html is returned unchanged. The same holds when "<head>" ends
            // the string, because split drops the trailing empty part.
            String[] splitWithDelimiter = html.split("<head>");
            if (splitWithDelimiter.length == 2)
                html = splitWithDelimiter[0] +
                        "<head><meta name=\"viewport\" content=\"target-densitydpi=" + String.valueOf(targetDensityDpi) + "\" />" +
                        splitWithDelimiter[1];
        }
        return html;
    }
}
