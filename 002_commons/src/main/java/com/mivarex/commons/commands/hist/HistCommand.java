package com.mivarex.commons.commands.hist;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.response.xml.TransactionKind;

/**
 * MivaRex hist command interface.
 * 
 */

public interface HistCommand extends Command<HistResultConsumer>
{
    /**
     * add element paths to filter history transactions
     * 
     * @param paths
     * @return this instance
     */
    public HistCommand forElements( String ... paths );

    /**
     * wether to apply no filter by path
     * 
     * @param allElements
     * @return this instance
     */
    public HistCommand forAllElements( boolean allElements );


    /**
     * When true, versions are left out of the XML output.
     */
    public HistCommand withoutVersion( boolean withoutVersion );
    
    /**
     * filter history by user name
     * 
     * @param user
     * @return this instance
     */
    public HistCommand setUserFilter( String user );

    /**
     * specify range
     * 
     * @param range
     * @return this instance
     */
    public HistCommand forRange( HistoryRange range );

    /**
     * Appended to the range after a dot; setCount(10) with no range gives "now.10".
     */
    public HistCommand setCount(int count);
    /**
     * filter history by depot name
     * 
     * @param depot
     * @return this instance
     */
    public HistCommand setDepotFilter( String depot );

    /**
     * show all versions of a file identified by element ID
     * @param eid
     * @return this instance
     */
    public HistCommand setElementID( Long eid );

    /**
     * filter history by stream name
     * 
     * @param stream
     * @return this instance
     */
    public HistCommand setStreamName( String stream );

    /**
     * filter history transactions by kind
     * 
     * @param kind
     * @return this instance
     */
    public HistCommand setTransactionKind( TransactionKind kind );

    /**
     * filter history by transaction comments
     * 
     * @param comment
     * @return this instance
     */
    public HistCommand setCommentFilter( String comment );
}
