/*
 * Drives the synchronize wizard. The scope page offers the subscriber's roots. Creating a
 * participant reuses a registered one whose ID and roots match, or else builds a new one from the
 * chosen scope. The wizard name comes from the participant descriptor and falls back to a message
 * string. The import wizard is a checkout wizard.
 */
package com.mivarex.ide.eclipse.team.synchronize;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.Messages;
import com.mivarex.ide.eclipse.wizards.CheckoutActionWizard;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.team.ui.synchronize.ISynchronizeParticipantDescriptor;
import org.eclipse.team.ui.synchronize.ISynchronizeScope;
import org.eclipse.team.ui.synchronize.SubscriberParticipant;
import org.eclipse.team.ui.synchronize.SubscriberParticipantWizard;
import org.eclipse.ui.PlatformUI;

/**
 * a participant wizard that prompts for scope
 */
public class MivaRexTeamSyncWizard extends SubscriberParticipantWizard
{
	private Logger log = EclipsePlugin.
	getLogManager().
	getLogger(this.getClass().
	toString());

	/**
	 * Keeps the element order and adds one entry per element, including any null resource.
	 */
	protected static IResource[] convert(ISynchronizeModelElement[] elements)
	{

		ArrayList<IResource> res = new ArrayList<IResource>();

		for (ISynchronizeModelElement element : elements)
		{
			res.add(element.getResource());
		}

		return res.toArray(new IResource[res.size()]);

	}

	protected IResource[] getRootResources()
	{
		return MivaRexTeamSubscriber.getInstance().roots();
	}

	protected SubscriberParticipant createParticipant(ISynchronizeScope scope)
	{
		IResource[] roots = scope.getRoots();
		// When the scope gives no roots, all subscriber roots are used for the lookup.
		if (roots == null)
		{
			roots = MivaRexTeamSubscriber.getInstance().roots();
		}
		MivaRexTeamParticipant participant = (MivaRexTeamParticipant) SubscriberParticipant.getMatchingParticipant(
				"com.mivarex.team.synchronize.participant", roots);
		if (participant == null)
		{
			// The new participant is built from the scope itself, not from the substituted roots.
			MivaRexTeamParticipant newParticipant = new MivaRexTeamParticipant(scope);
			return newParticipant;
		}
		else
		{
			return participant;
		}
	}

	protected String getName()
	{
		ISynchronizeParticipantDescriptor desc = TeamUI.getSynchronizeManager().getParticipantDescriptor(
				"com.mivarex.team.synchronize.participant");
		if (desc != null)
		{
			return desc.getName();
		}

		return Messages.MIVAREX_SYNCHRONIZE;

	}

	protected IWizard getImportWizard()
	{
		// The Synchronize wizard does not call init on its import wizard.
		CheckoutActionWizard wizard = new CheckoutActionWizard(true);
		// Set up with the running workbench and an empty selection.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		return wizard;
	}

	protected String getPageTitle()
	{
		return Messages.MIVAREX_SYNCHRONIZE;
	}
}
