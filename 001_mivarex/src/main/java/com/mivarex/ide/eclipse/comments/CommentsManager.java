/*
 * Keeps a most-recent-first list of up to ten comment strings in one shared instance and stores it
 * as an XML file in the plug-in's state location. addComment puts new text at the front of the
 * list. saveCommentHistory writes each entry as a comment element with &, < and > escaped.
 * loadCommentHistory parses that file and replaces the in-memory list, so call it before adding
 * comments or the history from earlier sessions is discarded.
 */
package com.mivarex.ide.eclipse.comments;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CommentsManager {
	
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
    /**
     * Caps the list size; addComment removes the entry at index COMMENT_HISTORY_MAX_SIZE-1 when
     * the list is full.
     */
    private static final int    COMMENT_HISTORY_MAX_SIZE = 10;    
    private static final String COMMENT_HISTORY_FILE     = "commentHistory.xml";

    /**
     * Index 0 holds the newest comment and the last index holds the oldest.
     */
    private List commentHistoryList = new ArrayList();
    private static CommentsManager instance = new CommentsManager();
    
    private CommentsManager() {} 
    
    public static CommentsManager getInstance() {
        return instance;
    }

    public void saveCommentHistory() {
        
        File commentHistoryFile = EclipsePlugin.getDefault().getStateLocation().append(COMMENT_HISTORY_FILE).toFile();

        PrintStream printStream       = null;
        
        try {
            
            // Opening a FileOutputStream truncates the file, so each save replaces the whole
            // stored history, written as UTF-8.
            printStream = new PrintStream(new FileOutputStream(commentHistoryFile), false, "UTF-8");

            printStream.println("<commentHistory>");

            // Entries are written in list order, so the newest comment comes first in the file.
            for(int i=0; i<commentHistoryList.size(); i++){
                String currentEntry = commentHistoryList.get(i).toString();
                printStream.print("<comment>");
                printStream.print(escapeXml(currentEntry));
                printStream.println("</comment>");
            }

            printStream.println("</commentHistory>");

            printStream.flush();
            printStream.close();
        } 
        catch (IOException e) {
            // the history is simply not persisted
        }
    }

    /**
     * Replaces only &, < and > with entities, which is enough for text inside an element; for
     * example "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeXml(String text) {
        StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '<') {
                buffer.append("&lt;");
            } else if (c == '>') {
                buffer.append("&gt;");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public void loadCommentHistory() { 

        File commentHistoryFile = EclipsePlugin.getDefault().getStateLocation().append(COMMENT_HISTORY_FILE).toFile();

        // With no saved file the current list is kept as it is.
        if (!commentHistoryFile.exists()) {
            return;
        }

        BufferedInputStream    inputStream      = null;
        SAXParser              saxParser   	    = null;
        CommentHistoryParser   commentParser    = null;

        try {
            inputStream = new BufferedInputStream( new FileInputStream(commentHistoryFile) );
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // External general and parameter entities are switched off before the parser is built,
            // so entity references in the file are not loaded from outside it.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser = parserFactory.newSAXParser();
            commentParser = new CommentHistoryParser();
			saxParser.parse(new InputSource(inputStream), commentParser);
			// The parsed list replaces the current one only after parsing completes; any exception
			// leaves the earlier list in place.
			commentHistoryList = commentParser.getCommentHistoryList();
			inputStream.close();
        } 
        catch (SAXException e) {
            // an unreadable history file leaves the current history unchanged
		} catch (ParserConfigurationException e) {
		} catch (IOException e) {
		} finally {
			// Closes the stream again when parsing threw before the close inside the try.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
        
    }

    /**
     * Adds a comment at the front unless an equal string is already present; a present string
     * keeps its position. When the list already holds ten entries, the one at the last index is
     * removed before that check.
     */
    public void addComment(String comment) {
    	
        if ( commentHistoryList.size() == COMMENT_HISTORY_MAX_SIZE ) {
        	commentHistoryList.remove(COMMENT_HISTORY_MAX_SIZE-1);
        }
        
        if ( !commentHistoryList.contains(comment) ) {
        	commentHistoryList.add(0, comment);
        }
    }

    /**
     * Returns the field itself, so changes made by callers are what saveCommentHistory writes.
     */
    public List getCommentHistoryList() { 
        return commentHistoryList; 
    }
}
