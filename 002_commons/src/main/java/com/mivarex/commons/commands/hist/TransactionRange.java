/*
 * Renders a transaction number range as "from-to". A null from leaves it null, and a null to
 * yields from alone.
 */
package com.mivarex.commons.commands.hist;

public final class TransactionRange extends HistoryRange
{
	private String _range;
	
	public TransactionRange( Long from, Long to )
	{
	    if( null != from )
	    {
	        _range = String.valueOf( from );
	        
	        if( null != to )
	        {
	            _range = _range + "-"; 
	            // A to of 0 is written as 1, so (42, 0) gives "42-1".
	            _range = _range + ( ( 0 == to ) ? "1" : String.valueOf( to ) );	            
	        }
	    }
	}
	
    public String getRangeAsString()
    {
        return _range;
    }
}
