package com.mivarex.ide.eclipse.team.history;

import com.mivarex.common.utils.StringUtilities;
import com.mivarex.commons.commands.response.xml.Transaction;
import com.mivarex.commons.commands.response.xml.TransactionKind;
import com.mivarex.commons.commands.response.xml.TransactionVersion;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.views.MivaRexAbstractViewProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IAdaptable;

/**
 * View provider for History view
 */
public final class HistoryViewProvider extends MivaRexAbstractViewProvider {
    private Logger log = EclipsePlugin.getLogManager().getLogger( this.getClass().toString() );
    /**
     * Attempt to adapt the given element to a Transaction, either directly
     * or through its IAdaptable adapter.
     */
    private Transaction adaptToLogEntry(Object element) {
        Transaction entry = null;
        if (element instanceof Transaction) {
            entry = (Transaction) element;
        } else if (element instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) element;
            entry = adaptable.getAdapter(Transaction.class);
        }
        return entry;
    }
    
   /**
	 * Returns the text to show in the given column for the given element in the History view.
	 * 
	 * @param data the element associated with the row
	 * @param columnIndex the column with which the text is associated
	 * @return the text to show in the given column for the given element
	 */
	@Override
	public String getColumnText(Object data, int columnIndex) {        
	  // The empty default makes unknown column indices and rows without a transaction render
	  // blank.
	  String text = ""; //$NON-NLS-1$
	  Transaction transaction = adaptToLogEntry(data);
	  switch (columnIndex) {
	    case HistoryTableProvider.TRANSACTION_COLUMN_INDEX :
	      if (transaction != null) {
	        // The transaction id is shown in decimal.
	        text = String.valueOf(transaction.getId()); 
	      }
	    break;
	    case HistoryTableProvider.ACTION_COLUMN_INDEX :
	      if (transaction != null) {
	        TransactionKind kind = transaction.getType();
	        if ( kind != null ) {
  	        text = kind.getTransactionKind();
	        }
	      }
	    break;
	    case HistoryTableProvider.TIME_COLUMN_INDEX :
	      // Formatted with the default locale's date-time format; a missing time leaves the cell
	      // blank.
	      if (transaction != null)
	        if ( transaction.getTime() != null )
	          text = SimpleDateFormat.getDateTimeInstance().format(new Date( transaction.getTime().getTime() ));
	      if (data instanceof DiffNode) {
	        Transaction entry = adaptToLogEntry(data);
	      }
	    break;
		  case HistoryTableProvider.VERSION_COLUMN_INDEX :
		    if (transaction != null) {
    		  // The last entry of the version list supplies the version shown.
    		  TransactionVersion versionData =
    		    transaction.getVersions().get( transaction.getVersions().size()-1 );
    		  // fall back to the virtual version when there is no named version
    		  text = versionData.getVirtualNamedVersion().getValue();
    		  if ( text == null || text.equals("") ) {
    		    text = versionData.getVirtualVersion().getValue();
    		  }
		    }
			break;
			
		case HistoryTableProvider.USER_COLUMN_INDEX :
		  if (transaction != null) {
		    text = transaction.getUser();
		  }
			break;	

    case HistoryTableProvider.COMMENT_COLUMN_INDEX :
      if (transaction != null) {
        // Invalid characters are replaced first, then the text is flattened to one line so a
        // multi-line comment fits a single row.
        text = StringUtilities.flattenTextInLine(StringUtilities.replaceInvalidCharacters(transaction.getComment()));
      }
      break;
		}
		return text;
	}
	
}
