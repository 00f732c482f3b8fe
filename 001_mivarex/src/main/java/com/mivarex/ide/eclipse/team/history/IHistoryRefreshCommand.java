/*
 * Declares a refresh that returns Transactions from an ID and four string arguments, plus a
 * Boolean getter.
 */
package com.mivarex.ide.eclipse.team.history;

import com.mivarex.commons.commands.response.xml.Transaction;

import java.util.List;

public interface IHistoryRefreshCommand {
  public List<Transaction> refresh(long transactionID, String pathspec, 
      String stream, String smart, String virtualVersion);
  
  public Boolean getHasNext();
}
