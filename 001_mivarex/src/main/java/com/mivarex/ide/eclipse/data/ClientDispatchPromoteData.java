/*
 * Works out whether the workspace's depot has a pre-promote trigger named client_dispatch_promote,
 * and prepares the default query from a set of configured queries along with its columns. The
 * constructor first lists the depot's triggers through a show command. It then marshals the
 * default query to a temporary XML file with the user's number filled in, and collects column
 * information for the query's fields through the workspace's login session. The enabled flag is
 * set before the query is extracted because checkForQueryColumns reads it.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.common.CacheManager;
import com.mivarex.common.data.FieldDataUtils;
import com.mivarex.common.utils.FileUtilities;
import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.WorkspaceFullInfo;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.commons.commands.response.xml.getconfig.Queries;
import com.mivarex.commons.commands.response.xml.getconfig.Query;
import com.mivarex.commons.commands.response.xml.getconfig.QueryIssue;
import com.mivarex.commons.commands.show.ShowCommand;
import com.mivarex.commons.commands.show.ShowCommandBuilder;
import com.mivarex.commons.commands.show.ShowResultConsumerAdapter;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.managers.LoginSessionManager;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.log4j.Logger;

public class ClientDispatchPromoteData {
	
    private static Logger log = EclipsePlugin.getLogManager().getLogger(ClientDispatchPromoteData.class.toString());;
	
	protected String _depotName = "";
	protected boolean          enabled          = false;

	protected boolean queryContainsCurrentDate = false;
	protected String  accuWorkIssueQueryPath = null;
	
	private List<Field> _columnNames      = new ArrayList<Field>();

	protected static final String PRE_PROMOTE_TRIGGER_TYPE = "pre-promote-trig";
	protected static final String CLIENT_DISPATCH_PROMOTE_NAME = "client_dispatch_promote";
	protected static final String queriesKey="queries";
	protected static final String queryIssueKey="queryIssue";
	/**
	 * Identifier of the query that is used as the default one when several queries are present.
	 */
	protected static final String setAsDefaultKey = "setAsDefault";
	private static final String issueNumberKey = "issueNum";	
	
	/**
	 * user must be non-null when queries with a query list are passed, because its number is read;
	 * without queries the object only reports the trigger state.
	 */
	public ClientDispatchPromoteData(WorkspaceFullInfo workspaceInformation, Queries queries, ShowElement user){
		_depotName = workspaceInformation.getDepot();
		enabled = isClientDispatchTriggerEnabled(workspaceInformation, _depotName);
		if(queries !=null && queries.getQuery() !=null)
		    extractDefaultQueryInformation(workspaceInformation, queries, user.getNumber());
	}

	/**
	 * Checks if a pre-promote-trigger is enabled for the workspace's depot
	 * 
	 * @param workspaceInformation
	 * @param depot
	 * @return true if the client dispatch trigger for pre-promote is installed, false otherwise.  
	 * 
	 */
	private boolean isClientDispatchTriggerEnabled(WorkspaceFullInfo workspaceInformation, String depot)
	{
        // Lists the depot's triggers; the anonymous consumer collects every returned element into
        // triggers before any is examined.
        ShowCommand command = ShowCommandBuilder.getInstance().newShowTriggersCommand().setDepot(depot);
        NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(workspaceInformation);
        
        final List<ShowElement> triggers = new ArrayList<ShowElement>();
        
        context.exec(null, (Command) command, new ShowResultConsumerAdapter() {
            @Override
            public void consume(ShowElement trigger) {
                triggers.add(trigger);
                super.consume(trigger);
            }
        });

        boolean result = false;
        // Only the first trigger of type pre-promote-trig decides, compared case-insensitively. If
        // that trigger has another name the result is false, even when a later pre-promote trigger
        // is named client_dispatch_promote.
        for (ShowElement tr : triggers) {
            if ( tr.getType().equalsIgnoreCase(PRE_PROMOTE_TRIGGER_TYPE) ) {
                result = tr.getName().equalsIgnoreCase(CLIENT_DISPATCH_PROMOTE_NAME);
                break;
            }
        }
        
        return result;
	}
	
	public String getDepotName()
	{
		return _depotName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<Field> getColumnNames() {
		return _columnNames;
	}
	
	public boolean getQueryContainsCurrentDate(){
		return queryContainsCurrentDate;
	}
	
	public String getAccuWorkIssueQueryPath(){
		return accuWorkIssueQueryPath;
	}
	
	public boolean isQueryValid(){
		if(accuWorkIssueQueryPath != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 *  The method extracts the queries and the column information
	 *  Based on the default select query, here 'setAsDefaultKey' should be set equal to true for default query,
	 *  The query is extracted and stored as a string in the {@link #accuWorkIssueQueryPath} variable
	 *  
	 *  The needed information related to the columns of that query (like name, width, column names etc)
	 *  are updated to the {@link #_columnNames} object
	 * 
     *  @param queries
	 *  @see #extractDefaultQueryInformation(WorkspaceFullInfo, Queries, String)
	 *
	 */
	protected void extractDefaultQueryInformation(Queries queries, String userNumber){
	    // Passes a null workspace, so the session lookup receives null.
	    extractDefaultQueryInformation(null, queries, userNumber);
	}
	
	protected void extractDefaultQueryInformation(WorkspaceFullInfo workspaceInformation, Queries queries, String userNumber){
	    List<Query> query = queries.getQuery();
	    Query mainQ = null;
	    // Each query flagged as default replaces the previous pick, so the last flagged query
	    // wins. With none flagged nothing is extracted, the path stays null and no columns are
	    // added.
	    for(Query q : query){
	        if(q.isSetAsDefault()){
	            mainQ = q;
	        }
	    }
	    if(mainQ !=null && mainQ.getQueryIssue() !=null){
	        QueryIssue queryIssue = mainQ.getQueryIssue();
	        log.debug("inside client dispatch promote data..."+"queryIssue...."+queryIssue.toString());

            StringWriter sw = null;
            try {
                JAXBContext context = JAXBContext.newInstance(QueryIssue.class);
                Marshaller marshaller = context.createMarshaller();
                // Fragment mode leaves out the XML declaration, so the buffer starts at the
                // queryIssue element with no trimming.
                marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
                sw = new StringWriter();
                marshaller.marshal(queryIssue, sw);
            } catch (JAXBException e) {
                e.printStackTrace();
                sw = null;
            }
            
            if ( sw != null ) {
                String xmlBuffer = sw.getBuffer().toString();
                log.debug("inside client dispatch promote data..."+"xmlBuffer...."+xmlBuffer);
                // CUR_USER becomes the user's number; CUR_DATE stays in the text and is only
                // recorded in queryContainsCurrentDate.
                xmlBuffer = StringUtilities.replaceAll(xmlBuffer, "CUR_USER", userNumber);
                queryContainsCurrentDate = ( xmlBuffer.indexOf("CUR_DATE") >= 0 );
                accuWorkIssueQueryPath = FileUtilities.createTemporaryFile(xmlBuffer, CacheManager.PrintStreamPurpose.PSP_XML);
            }
            
            // Column information is gathered even when marshalling failed, and it is appended to
            // any columns already present.
            List<Field> fields = mainQ.getField();
            Session session = LoginSessionManager.getInstance().getSession(workspaceInformation);
            _columnNames.addAll(FieldDataUtils.getColumnInformation(session, fields, _depotName));
            // Runs after the columns are added, so the issueNum fallback applies only when
            // FieldDataUtils returned no columns for the query's fields.
            checkForQueryColumns(session);
	    }
	   
	    
	}
	
    /**
     * Adds one issueNum column when the trigger is enabled and no columns were found. This method
     * is only called after a default query was extracted, so with no default query the list stays
     * empty.
     */
    protected void checkForQueryColumns(Session session)
    {
        if ( isEnabled() && _columnNames.size() == 0 )
        {
            Field fData = new Field();
            fData.setName(issueNumberKey);
            fData.setColumnName(issueNumberKey);
            _columnNames.add( fData );
            FieldDataUtils.getColumnLabels(session, _columnNames, _depotName);
        }
    }
}
