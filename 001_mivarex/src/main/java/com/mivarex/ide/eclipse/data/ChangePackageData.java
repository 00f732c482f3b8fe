/*
 * Decides whether change-package support is on for a depot and stream by checking the validation
 * conditions of a Doc against the stream hierarchy, and prepares the matching issue query and its
 * display columns. The constructor runs fixed steps: it reads the owner field id, then runs
 * setIsEnable, which walks each If and evaluates its nested AND/OR tree through compareCondition
 * and compareTerm. On the first true If that has a query action, setIsEnable writes that If's
 * queryIssue to a temporary XML file. The column list then comes from the first If's query, and
 * checkForQueryColumns adds an issue number column when the object is enabled but has no columns.
 * Callers read the results through the getters.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.FieldDataUtils;
import com.mivarex.common.process.StreamProcess;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.Stream;
import com.mivarex.commons.commands.response.xml.getconfig.AND;
import com.mivarex.commons.commands.response.xml.getconfig.Actions;
import com.mivarex.commons.commands.response.xml.getconfig.Doc;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.commons.commands.response.xml.getconfig.If;
import com.mivarex.commons.commands.response.xml.getconfig.OR;
import com.mivarex.commons.commands.response.xml.getconfig.QueryIssue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class ChangePackageData
{
    /**
     * These are the operators accepted as the second token of a condition term; compareTerm
     * matches them case-insensitively, and any other operator gives false.
     */
    private static final String equalsCondition       = "==";
    private static final String notEqualsCondition    = "!=";
    private static final String isInHierarchyCondition= "isInHierarchy";
    private static final String isNotInHierarchyCondition= "isNotInHierarchy";

    protected String           _depotName        = "";
    protected String           _streamName       = "";
    protected boolean          _enabled          = false;
    protected List<Field>        _columnNames      = new ArrayList<Field>();
    
    protected boolean queryContainsCurrentDate = false;
    /**
     * Holds the path of the temporary query file; it stays null when no true If carries a
     * queryIssue or marshalling fails, and isQueryValid then returns false.
     */
    protected String  accuWorkIssueQueryPath = null;
    
    private String issueOwnerFieldId = null;
    
    private Doc _doc;
    private ShowElement _user;

    /**
     * This field name is put at the front of the column list and matched case-insensitively
     * against query field names.
     */
    private static final String issueNumberKey = "issueNum";

	@Deprecated
    public ChangePackageData(Doc doc, String depotName, String streamName, ShowElement userData)
    {
    	// The deprecated form passes a null session to every call that takes one.
    	this(null, doc, depotName, streamName, userData);
    }
    
    public ChangePackageData(Session session, 
                             Doc doc, 
                             String depotName, 
                             String streamName, 
                             ShowElement userData)
    {
        // Fields are assigned before the Doc-dependent steps because setIsEnable reads _doc and
        // _user instead of its parameters.
        _doc = doc;
        _depotName = depotName;
        _streamName = streamName;
        _user = userData;

        // With a null doc the object stays disabled, with no columns, no query path and no owner
        // field id.
        if (doc != null)
        {
            issueOwnerFieldId = extractIssueOwnerFieldId(doc);
            _enabled = setIsEnable(session, depotName, streamName);
            _columnNames = extractColumnNames(session, doc, depotName);
            // This call comes last because it reads both _enabled and _columnNames, which the two
            // calls above set.
            checkForQueryColumns(session);
        }
    }
    
    private String extractIssueOwnerFieldId(Doc doc)
    {
        if (doc != null && doc.getIssueOwnerField() != null)
        {
            return doc.getIssueOwnerField().getFid();
        }
        else
        {
            return null;
        }
    }

    /**
     * Takes columns only from the first If's query, whatever its condition. For example, fields
     * status (width 10), issueNum and owner (no width) give issueNum, status: the first issueNum
     * moves to index 0 and fields without a width are dropped. The list that
     * FieldDataUtils.getColumnLabels returns for this result becomes the columns.
     */
    private List<Field> extractColumnNames(Session session, Doc doc, String depotName)
    {
        List<Field> result = new ArrayList<Field>();

        if (doc == null) { return result; }
        if (doc.getValidation() == null) { return result; }
        if (doc.getValidation().getIf() == null) { return result; }
        
        boolean issueNumberFound = false;
        List<Field> fields = null;
        If i = null;
        Actions actions = null;
        
        List<If> ifs = doc.getValidation().getIf();
        if(ifs!=null && ifs.size() >0)
        {
            i = ifs.get(0);
            actions = i.getActions();
            // If the first If has no actions or no query, there are no fields, so only the
            // inserted issueNum column remains.
            fields = (actions != null && actions.getQuery() != null) ? actions.getQuery().getField() : new ArrayList<Field>();
            for(Field f : fields)
            {
                String fName = f.getName();
                if ((!issueNumberFound) && (fName.equalsIgnoreCase(issueNumberKey)))
                {
                    result.add(0, f);
                    issueNumberFound = true;
                }
                else
                {
                    if(f.getWidth() != null)
                        result.add(f);
                }
            }
            // When no query field is named issueNum, a bare issueNum field with only name and
            // column name is inserted at index 0.
            if (!issueNumberFound)
            {
                Field fData = new Field();
                fData.setName(issueNumberKey);
                fData.setColumnName(issueNumberKey);
                result.add(0, fData);
            }
        }
        
        List<Field> columnLabels = FieldDataUtils.getColumnLabels(session, result, depotName);
        return columnLabels;
    }

    private boolean setIsEnable(Session session, String depotName, String streamName)
    {
        boolean enabled = false;

        if (_doc == null) { return enabled; }
        if (_doc.getValidation() == null) { return enabled; }
        if (_doc.getValidation().getIf() == null) { return enabled; }

//      Get Doc components            
        List<If> ifs = _doc.getValidation().getIf();

        // Each If with a usable condition overwrites enabled, so without a break the result comes
        // from the last If evaluated. The loop stops at the first true If whose actions include a
        // query. Ifs with no condition, or with a condition that has neither AND nor OR, are
        // skipped.
        for(If a : ifs)
        {
            if(a.getCondition() == null)
            {
                continue;
            }
            AND c = a.getCondition().getAND();
            OR o = a.getCondition().getOR();
            
            if(c == null && o == null)
            {
                continue;
            }
            // When a condition carries both an AND and an OR, only the AND is evaluated.
            if(c != null)
            {
                enabled = compareCondition(session, c, depotName, streamName);
            }
            else if(o != null)
            {
                enabled = compareCondition(session, o, depotName, streamName);
            }
            
            if (enabled && a.getActions()!= null && a.getActions().getQuery()!= null)
            {
                QueryIssue queryIssue = a.getActions().getQuery().getQueryIssue();
                if(queryIssue!= null){
                    // The query is tied to this depot and the alternate-query flags are cleared
                    // before marshalling; these setters change the QueryIssue object inside the
                    // Doc.
                    queryIssue.setIssueDB(depotName);
                    queryIssue.setUseAlt(false);
                    queryIssue.setUseAltQuery(false);
                    
                    StringWriter sw = null;
                    
                    try {
                        JAXBContext context = JAXBContext.newInstance(QueryIssue.class);
                        sw = new StringWriter();
                        context.createMarshaller().marshal(queryIssue, sw);
                    } catch (JAXBException e) {
                        e.printStackTrace();
                        // If marshalling fails, the path stays null, so isQueryValid returns false
                        // while enabled stays true.
                        sw = null;
                    }
                    
                    if ( sw != null ) {
                        
                        String xmlBuffer = sw.getBuffer().toString();
                        // Drops everything before the queryIssue element, such as an XML
                        // declaration written by the marshaller.
                        xmlBuffer = xmlBuffer.substring( xmlBuffer.indexOf("<queryIssue") );
                        // CUR_USER placeholders get the user's number. CUR_DATE stays in the text
                        // and is only recorded, so callers know the query depends on the current
                        // date.
                        xmlBuffer = StringUtilities.replaceAll(xmlBuffer, "CUR_USER", _user.getNumber());
                        queryContainsCurrentDate = ( xmlBuffer.indexOf("CUR_DATE") >= 0 );
                        accuWorkIssueQueryPath = FileUtilities.createTemporaryFile(xmlBuffer, CacheManager.PrintStreamPurpose.PSP_XML);
                    }
                }
                break;
            }
        }
        return enabled;
    }
    
    /**
     * An OR node is true as soon as any term, nested AND or nested OR is true, checked in that
     * order; a node with none of these is false.
     */
    private boolean compareCondition(Session session, OR o, String depotName, String streamName) {
        if(o.getTerm() != null)
        {
            List<String> ors = o.getTerm();
            for(String k : ors)
            {
                if(compareTerm(session, k, depotName, streamName))
                {
                    return true;
                }
            }
        }
        if(o.getAND() != null)
        {
            List<AND> ands = o.getAND();
            for(AND e : ands)
            {
                if(compareCondition(session, e, depotName, streamName))
                {
                    return true;
                }
            }
        }
        if(o.getOR() != null)
        {
            List<OR> ors = o.getOR();
            for(OR l : ors)
            {
                if(compareCondition(session, l, depotName, streamName))
                {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
     * An AND node is false as soon as any term, nested AND or nested OR is false, and a node with
     * none of these is true. For example, terms A true and B false give false without looking at
     * nested nodes.
     */
    private boolean compareCondition(Session session, AND a, String depotName, String streamName) {
        if(a.getTerm() != null)
        {
            List<String> ands = a.getTerm();
            for(String k : ands)
            {
                if(!compareTerm(session, k, depotName, streamName))
                {
                    return false;
                }
            }
        }
        if(a.getAND() != null)
        {
            List<AND> ands = a.getAND();
            for(AND e : ands)
            {
                if(!compareCondition(session, e, depotName, streamName))
                {
                    return false;
                }
            }
        }
        if(a.getOR() != null)
        {
            List<OR> ors = a.getOR();
            for(OR l : ors)
            {
                if(!compareCondition(session, l, depotName, streamName))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
	@Deprecated
    protected boolean compareTerm(String term, String depotName, String streamName)
    {
		return compareTerm(null, term, depotName, streamName);
    }

    /**
     * Tokens are split on spaces, tabs and double quotes, and the first token is skipped; for a
     * term like a == "5" the operation is == and the stream number is 5. A term with fewer than
     * three tokens makes nextToken throw NoSuchElementException. The hierarchy is fetched again
     * for every term.
     */
    protected boolean compareTerm(Session session, String term, String depotName, String streamName)
    {
        boolean result = false;

        StringTokenizer tokenizer = new StringTokenizer(term, " \t\"");
        tokenizer.nextToken();
        String operation = tokenizer.nextToken();
        String streamNumber = tokenizer.nextToken();


        StreamProcess wsProcess = new StreamProcess();
        List<Stream> shList =  wsProcess.getStreamHierarchy(session, depotName, streamName);

        // == and != compare only with the first stream in the hierarchy list, while the hierarchy
        // operators compare with every stream in it.
        if(operation.equalsIgnoreCase(equalsCondition))
        {
            Stream basis = shList.get(0);
            result = streamNumber.equalsIgnoreCase(basis.getStreamNumber());
        }
        else if (operation.equalsIgnoreCase(notEqualsCondition))
        {
            Stream basis = shList.get(0);
            result = !streamNumber.equalsIgnoreCase(basis.getStreamNumber());
        }
        else if (operation.equalsIgnoreCase(isInHierarchyCondition))
        {
            result = withinHierarchy(streamNumber, shList);
        }
        else if (operation.equalsIgnoreCase(isNotInHierarchyCondition))
        {
            result = !withinHierarchy(streamNumber, shList);
        }

        return result;
    }

    /**
     * Does a case-insensitive linear scan that stops at the first match; an empty list gives
     * false.
     */
    protected boolean withinHierarchy(String streamNumber, List<Stream> shList)
    {
        boolean result = false;

        int findx = 0;
        while ((findx < shList.size()) && (!result))
        {
            Stream sData = shList.get(findx);
            result = streamNumber.equalsIgnoreCase(sData.getStreamNumber());
            findx++;
        }

        return result;
    }

    /**
     * Adds an issueNum column only when the object is enabled and the column list came back empty.
     */
    protected void checkForQueryColumns(Session session)
    {
        if ( isEnabled() && (_columnNames.size() == 0) )
        {
            Field fData = new Field();
            fData.setName(issueNumberKey);
            fData.setColumnName(issueNumberKey);
            _columnNames.add( fData );
            FieldDataUtils.getColumnLabels(session, _columnNames, _depotName);
        }
    }
    
    public String getDepotName()
    {
        return _depotName;
    }

    public boolean isEnabled()
    {
        return _enabled;
    }

    public List<Field> getColumnNames()
    {
        return _columnNames;
    }

	public boolean getQueryContainsCurrentDate() {
		return queryContainsCurrentDate;
	}

	public String getAccuWorkIssueQueryPath() {
		return accuWorkIssueQueryPath;
	}

	/**
	 * A valid query means a query file was written; being enabled alone does not mean that.
	 */
	public boolean isQueryValid() {
		if ( accuWorkIssueQueryPath != null ) return true;
		return false;
	}
	
	public String getIssueOwnerFieldId()
	{
	    return issueOwnerFieldId;
	}
}
