/*
 * Defines shared constants for the login action: its identifier string and the int result codes 0
 * and 1 that tell its two outcomes apart.
 */
package com.mivarex.ide.eclipse.util;

import com.mivarex.ide.eclipse.EclipsePlugin;

import org.apache.log4j.Logger;

public class EclipsePluginConstants {

	
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
	
	
	public static final String ACTION_LOGIN_ID = "com.mivarex.ide.eclipse.loginAction"; //$NON-NLS-1$
	public static final int ACTION_LOGIN_SUCCESS = 0;
	public static final int ACTION_LOGIN_CANCEL = 1;


}
