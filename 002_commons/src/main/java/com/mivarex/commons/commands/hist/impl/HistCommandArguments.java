/*
 * Collects the hist filters set through HistCommandImpl and renders them as command-line
 * parameters. The interval after -t comes first, then optional kind, depot, stream and user
 * options, then either -a or an element ID. XML output is always requested through the inherited
 * format mechanism, with the t letter added when withoutVersion is set.
 */
package com.mivarex.commons.commands.hist.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithFormatOutputOption;
import com.mivarex.commons.commands.response.xml.TransactionKind;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HistCommandArguments extends CommandArgumentsWithFormatOutputOption
{
    private boolean _allElements;
    
    private String _depot;
    
    private Long _eid;
    
    private String _stream;
    
    private String _step;

    private TransactionKind _kind;
    
    private String _user;

    private boolean _withoutVersion = false;
    
    private String _range;

    
    protected List<String> getCommandlineParamArrayWithFormatOutputOption()
    {
        final List<String> res = new ArrayList<String>();
        
        res.add( "-t" );
        
        // An unset or empty range defaults to "now". A step is appended after a dot: range "10-1"
        // with step "5" gives "10-1.5", and no range with step "5" gives "now.5".
        String interval = StringUtils.isNotEmpty( _range ) ? _range : "now";
        
        if( StringUtils.isNotEmpty( _step ) )
        {
            interval = interval + "." + _step;            
        }
        res.add( interval );
        
        if( null != _kind )
        {
            res.add( "-k" );
            res.add( _kind.getTransactionKind() );
        }
        
        if( StringUtils.isNotEmpty( _depot ) )
        {
            res.add( "-p" );
            res.add( _depot );
        }
        
        if( StringUtils.isNotEmpty( _stream ) )
        {
            res.add( "-s" );
            res.add( _stream );
        }
        
        if( StringUtils.isNotEmpty( _user ) )
        {
            res.add( "-u" );
            res.add( _user );
        }

        // The -a flag wins: when all elements are requested, the element ID is left out even if
        // one was set.
        if( _allElements )
        {
            res.add( "-a" );
        }
        else if( null != _eid )
        {
            res.add( "-e" );
            res.add( _eid.toString() );
        }
        
        // Format letters go through the inherited addFormat rather than into res, so they are not
        // part of this parameter list.
        addFormat( new FormatOption()
        {
            public char getFormat()
            {
                return 'x';
            }
        } );

        if(_withoutVersion )
        {
            //If withoutVersion is set, the 't' specifier is added next to the 'x' specifier
            //so that version numbers are left out of the xml output.
            addFormat( new FormatOption()
            {
                public char getFormat()
                {
                    return 't';
                }
            } );
        }
        
        return res;
    }

    public void setAllElements( boolean allElements )
    {
        _allElements = allElements;
    }
    
    public void setDepotFilter( String depot )
    {
        _depot = depot;
    }
    
    public void setFileEID( Long eid )
    {
        _eid = eid;
    }
    public void setStreamName( String stream )
    {
        _stream = stream;
    }
    
    public void setTransactionKind( TransactionKind kind )
    {
        _kind = kind;
    }

    public void setUserFilter( String user )
    {
        _user = user;
    }

    public void setWithoutVersion(boolean withoutVersion)
    {
        _withoutVersion = withoutVersion;
    }
    
    /**
     * The value is stored as the step appended after a dot to the -t interval;
     * HistCommandImpl.setCount passes its int here as a decimal string.
     */
    public void setCount( String step )
    {
        _step = step;        
    }

    public void setRange( String range )
    {
        _range = range;        
    }
}
