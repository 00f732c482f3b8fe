/*
 * Joins two strings into "from-to", so "5" and "9" give "5-9". A null from leaves the range null;
 * a null to gives from alone.
 */
package com.mivarex.commons.commands.hist;

public final class SimpleRange extends HistoryRange
{
    
    private String _range;
    
    public SimpleRange( String from, String to )
    {
        if( null != from )
        {
            _range = from;
            
            if( null != to )
            {
                _range = _range + "-"; 
                _range = _range + to;                
            }
        }        
    }

    public String getRangeAsString()
    {
        return _range;
    }
}
