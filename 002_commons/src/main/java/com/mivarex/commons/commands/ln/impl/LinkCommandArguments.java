/*
 * Holds the link command's options and emits them as tokens. Flags and valued options come first,
 * then the element path and the link path as plain positional tokens.
 */
package com.mivarex.commons.commands.ln.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

public final class LinkCommandArguments extends CommandArgumentsWithXmlOutputOption {

    private boolean sLink;

    private String listAllLinkElements;

    private String path;

    private String elementPath;

    private String linkPath;

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
        List<String> res = new ArrayList<String>();
        if (sLink) {
            res.add("-s");
        }
        // Each valued option is emitted only when its value is non-null, as the flag followed by
        // the value in the next token.
        if (null != listAllLinkElements) {
            res.add("-i");
            res.add(listAllLinkElements);
        }
        if (null != path) {
            res.add("-p");
            res.add(path);
        }

        // Example: symbolic on, path "/x", element "a" and link "b" give [-s, -p, /x, a, b]. A
        // null element path leaves the link path alone as the last token.
        if (null != elementPath) {
            res.add(elementPath);
        }
        if (null != linkPath) {
            res.add(linkPath);
        }

        return res;
    }

    public boolean isSLink() {
        return sLink;
    }

    public void setSLink(boolean sLink) {
        this.sLink = sLink;
    }

    public String getListAllLinkElements() {
        return listAllLinkElements;
    }

    public void setListAllLinkElements(String listAllLinkElements) {
        this.listAllLinkElements = listAllLinkElements;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getElementPath() {
        return elementPath;
    }

    public void setElementPath(String elementPath) {
        this.elementPath = elementPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

}
