/*
 * Builds the range string from dates formatted as yyyy/MM/dd HH:mm:ss and joined by a hyphen, or
 * from a keyword's enum name such as "now". A null from leaves the range null, and the to date is
 * then ignored.
 */
package com.mivarex.commons.commands.hist;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateRange extends HistoryRange
{
    private SimpleDateFormat _format = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );

    private String _range;

    public DateRange( Date from, Date to )
    {
        if( null != from )
        {
            _range = _format.format( from );

            if( null != to )
            {
                _range = _range + "-"; 
                _range = _range + _format.format( to );
            }
        }
    }

    public DateRange( DateKeyword keyword )
    {
        _range = keyword.name();
    }

    public String getRangeAsString()
    {
        return _range;
    }

    public enum DateKeyword
    {
        now,

        highest
    }

}
