package com.mivarex.ide.eclipse.comments;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the comment history file written by CommentsManager:
 * &lt;commentHistory&gt;&lt;comment&gt;text&lt;/comment&gt;...&lt;/commentHistory&gt;.
 * Each comment element gives one entry, in file order, with its text as written.
 */
public class CommentHistoryParser extends DefaultHandler {

    private static final String COMMENT_ELEMENT = "comment";

    private List commentHistoryList = new ArrayList();

    /**
     * Text of the comment being read, or null outside a comment element. A parser may report the
     * text of one element in several pieces, so they are joined here.
     */
    private StringBuilder currentComment = null;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (COMMENT_ELEMENT.equals(qName)) {
            currentComment = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (currentComment != null) {
            currentComment.append(ch, start, length);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void endElement(String uri, String localName, String qName) {
        if (COMMENT_ELEMENT.equals(qName) && currentComment != null) {
            commentHistoryList.add(currentComment.toString());
            currentComment = null;
        }
    }

    /**
     * The comments read, in file order (CommentsManager saves the newest first).
     * @return list of String
     */
    public List getCommentHistoryList() {
        return commentHistoryList;
    }
}
