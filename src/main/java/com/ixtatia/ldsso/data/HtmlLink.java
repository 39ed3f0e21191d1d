package com.ixtatia.ldsso.data;

/**
 * One link found in a legal document: its target, its visible text and the whole matched tag.
 */
public class HtmlLink {

    private String link;
    private String linkText;
    private String htmlTag;

    public HtmlLink(String link, String linkText, String htmlTag){
        this.link = link;
        this.linkText = linkText;
        this.htmlTag = htmlTag;
    }

    public String getLink(){
        return link;
    }

    public String getLinkText(){
        return linkText;
    }

    public String getHtmlTag(){
        return htmlTag;
    }

    /**
     * The type a link to a legal document names in its last path segment, e.g. "TERMS_OF_USE" or
     * "file:///android_asset/TERMS_OF_USE"; null for any other link.
     */
    public LegalInfoType getLegalInfoType(){
        String name = link.substring(link.lastIndexOf('/') + 1);
        for (LegalInfoType legalInfoType : LegalInfoType.values()) {
            if (legalInfoType.name().equals(name)) {
                return legalInfoType;
            }
        }
        return null;
    }
}
