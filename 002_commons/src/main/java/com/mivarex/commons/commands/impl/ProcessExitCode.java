/*
 * Maps process exit codes, and optionally error text, to named outcomes, falling back to ERROR for
 * any code that has no matching constant.
 */
package com.mivarex.commons.commands.impl;

import org.apache.commons.lang.StringUtils;

public enum ProcessExitCode
{
	OK(0),
	ERROR(1),
	NOT_AUTHENTICATED(2),
	TIMEWARP(3),
	PROMOTE_ALL_GAP(4),
	PROMOTE_MERGE(5);
	
	private int _exitCode;
	
	ProcessExitCode( int exitCode )
	{
		_exitCode = exitCode;
	}
	
	/**
	 * Linear search over the constants; for example, 4 gives PROMOTE_ALL_GAP and 9 gives ERROR.
	 */
	public static ProcessExitCode getExitCode( int exitCode )
	{
		for( ProcessExitCode code : ProcessExitCode.values() )
		{
			if( code._exitCode == exitCode )
			{
				return code;
			}
		}
		return ERROR;
	}
	
	/**
	 * Exit code 0 is OK whatever the text says. Otherwise a case-sensitive "Not authenticated" is
	 * checked before "timewarp", and text matching neither falls back to the plain code lookup.
	 */
	public static ProcessExitCode getExitCode( int exitCode, String errorMessage )
	{
        if( exitCode == 0 )
        {
         return OK;
        }

        if( StringUtils.isEmpty( errorMessage ) )
        {
         return getExitCode( exitCode );
        }

        if( errorMessage.indexOf( "Not authenticated" ) != -1 )
		{
         return NOT_AUTHENTICATED;
        }

        if ( errorMessage.indexOf( "timewarp" ) != -1 )
        {
         return TIMEWARP;  
        }
        return getExitCode( exitCode );
	}
}
