/*
 * Holds release details that NLS loads from the com.mivarex.ide.eclipse.version bundle, filling
 * each public static field whose name matches a key.
 */
package com.mivarex.ide.eclipse;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("unused")
public class Version extends NLS
{
	static 
	{
		initializeMessages("com.mivarex.ide.eclipse.version", Version.class);
	}     
    
	private static final String BUNDLE_NAME = "com.mivarex.ide.eclipse.version";

	public static String MIVAREX_REL_DATE;

	public static String MIVAREX_REL_TRANS;

	public static String MIVAREX_REL_VERSION;

	public static String MIVAREX_REL_STREAM;

	/** Constructor */
	private Version()
	{
	}
}
