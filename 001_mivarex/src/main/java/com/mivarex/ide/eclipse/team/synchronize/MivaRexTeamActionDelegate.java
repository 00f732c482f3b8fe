package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.MivaRexAction;
import com.mivarex.ide.eclipse.util.ResourceUtilities;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.team.internal.ui.Utils;
import org.eclipse.team.internal.ui.synchronize.ActionDelegateWrapper;
import org.eclipse.team.ui.synchronize.ISynchronizePageConfiguration;

/**
 * Wraps an MivaRexAction for the synchronize page. Label, tooltip and image are read from the
 * action bundle under keys that start with the delegate's simple class name.
 */
public class MivaRexTeamActionDelegate extends ActionDelegateWrapper
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());
	// Used for obtaining resources

	private static String ACTION_BUNDLE = "com.mivarex.ide.eclipse.actions.action";
	private static ResourceBundle actionBundle = null;

	/**
	 * Constructor is intentionally provided here since a wrapper is working between a calling
	 * <code> ISynchronize...</code> instance and the real subclass of <code> MivarexAction</code>.
	 * 
	 * @param delegate
	 *            The mivarex class (e.g. com.mivarex.ide.eclipse.actions.OverrideToAction)
	 * @param configuration
	 */
	public MivaRexTeamActionDelegate(final MivaRexAction delegate, final ISynchronizePageConfiguration configuration)
	{
		super(delegate, configuration, delegate.getId());
		final ResourceBundle bundle = getActionBundle();
		final String prefix = this.getBundleKeyPrefix();
		// initAction reads the text keys for this action under the prefix from the bundle.
		Utils.initAction(this, prefix, bundle);
	}

	protected String getBundleKeyPrefix()
	{
		String name = this.getDelegate().getClass().getName();
		int lastDot = name.lastIndexOf(".");
		if (lastDot == -1)
			return name;
		// For example, "com.mivarex.ide.eclipse.actions.OverrideToAction" gives
		// "OverrideToAction.". A name with no dot is returned unchanged and gets no trailing dot.
		return name.substring(lastDot + 1) + ".";
	}

	static public ResourceBundle getActionBundle()
	{
		// Loaded on first use and cached in a static field. This is not synchronized.
		if (actionBundle == null)
		{
			actionBundle = ResourceBundle.getBundle(ACTION_BUNDLE);
		}
		return actionBundle;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		final String key = this.getBundleKeyPrefix() + "image";
		// getString throws MissingResourceException if "<prefix>image" is not in the bundle.
		final String path = getActionBundle().getString(key);

		return ResourceUtilities.getImageDescriptor(path, EclipsePlugin.getDefault().getBundle());
	}

}
