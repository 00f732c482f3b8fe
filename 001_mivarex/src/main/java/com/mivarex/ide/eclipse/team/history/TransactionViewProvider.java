/*
 * Produces the text for each transaction table cell from a TransactionVersion row. For the five
 * version columns it prefers the named version's value and falls back to the plain version when
 * the named one is missing or its value is null or empty. The issues column joins issue numbers
 * with commas. A null row, or a column index outside 0–6, yields an empty string. Column indexes
 * come from TransactionTableProvider's constants, so the two files must change together.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.commons.commands.response.xml.Version;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.views.MivaRexAbstractViewProvider;

import java.util.List;

import org.apache.log4j.Logger;

public class TransactionViewProvider extends MivaRexAbstractViewProvider {
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    public TransactionViewProvider() {
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        String result = ""; //$NON-NLS-1$
        // The cast requires every row element to be a TransactionVersion or null; any other type
        // throws ClassCastException.
        TransactionVersion transaction = (TransactionVersion) element;
	    
        switch (columnIndex) {
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.ELEMENT_PATH_INDEX: // 0
			{
			    if (transaction != null) {
			        result = transaction.getPath();
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.VIRTUAL_VERSION_COLUMN_INDEX: // 1
			{
			    if (transaction != null) {
			    	Version virtualVersion = transaction.getVirtualNamedVersion();
			    	// A named value such as "beta" is shown as it is, and the plain virtual
			    	// version is never read.
			    	if (virtualVersion!=null) {
			    		result = virtualVersion.getValue();
			    	}
			    	// fall back to the plain version when there is no named one
			    	if (result==null || result.equals("")) {
			    		virtualVersion = transaction.getVirtualVersion();
			    		if (virtualVersion!=null)
			    			result = virtualVersion.getValue();
			    	}
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.REAL_VERSION_COLUMN_INDEX: // 2
			{
			    if (transaction != null) {
				    	Version realVerion = transaction.getRealNamedVersion();
				    	if (realVerion!=null) {
				    		result = realVerion.getValue();
				    	}
				    	// Same fallback as the virtual column: if the named real version has an
				    	// empty value and the plain value is "7", the cell shows "7".
				    	if (result==null || result.equals("")) {
				    		realVerion = transaction.getRealVersion();
				    		if (realVerion!=null)
				    			result = realVerion.getValue();
				    	}
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.ANCESTOR_COLUMN_INDEX: // 3
			{
			    if (transaction != null) {
			    	Version ancestor = transaction.getAncestorNamedVersion();
			    	if (ancestor!=null) {
				    		result = ancestor.getValue();
			    	}
			    	if (result==null || result.equals("")) {
			    		ancestor = transaction.getAncestor();
			    		if (ancestor!=null)
			    			result = ancestor.getValue();
			    	}
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.MERGE_COLUMN_INDEX: // 4
			{
			    if (transaction != null) {
			    	Version mergedAgainst = transaction.getMergedAgainstNamedVersion();
			    	if (mergedAgainst!=null) {
				    		result = mergedAgainst.getValue();
			    	}
			    	if (result==null || result.equals("")) {
			    		mergedAgainst = transaction.getMergedAgainst();
			    		if (mergedAgainst!=null)
			    			result = mergedAgainst.getValue();
			    	}
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.PATCH_COLUMN_INDEX: // 5
			{
			    if (transaction != null) {
			    	// This column reads getPatchedFromName instead of a ...NamedVersion getter,
			    	// but it follows the same named-then-plain order.
			    	Version patch = transaction.getPatchedFromName();
			    	if (patch!=null) {
				    		result = patch.getValue();
			    	}
			    	if (result==null || result.equals("")) {
			    		patch = transaction.getPatchedFrom();
			    		if (patch!=null)
			    			result = patch.getValue();
			    	}
			    }
			    break;
			}
			case com.mivarex.ide.eclipse.team.history.TransactionTableProvider.ISSUES_COLUMN_INDEX: // 6
			{
			    if (transaction != null) {
			    	String issuesString = "";
			    	List<String> issueNumVector = transaction.getIssueNumVector();
			    	// A comma is added only once the string is non-empty, so ["101", "205"]
			    	// becomes "101,205" and an empty list stays "".
			    	for (int i=0; i<issueNumVector.size(); i++) {
			    		issuesString += issuesString.equals("") ? "" : ",";
			    		issuesString += issueNumVector.get(i);
			    	}
			    	result = issuesString;
			    }
			    break;
			}
			default:
				// nothing to do
	    }
	    
        return result;
    }
}
