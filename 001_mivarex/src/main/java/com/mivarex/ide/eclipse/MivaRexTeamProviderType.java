/*
 * Team provider type for MivaRex. It supplies Eclipse's team framework with the project-set
 * capability and the subscriber to use.
 */
package com.mivarex.ide.eclipse;

import com.mivarex.ide.eclipse.team.synchronize.MivaRexTeamSubscriber;

import org.apache.log4j.Logger;
import org.eclipse.team.core.ProjectSetCapability;
import org.eclipse.team.core.RepositoryProviderType;
import org.eclipse.team.core.subscribers.Subscriber;

public class MivaRexTeamProviderType extends RepositoryProviderType {
	private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());


    /**
     * Answer the project set capability for MivaRex
     * @see org.eclipse.team.core.RepositoryProviderType#getProjectSetCapability()
     */
    public ProjectSetCapability getProjectSetCapability() {
        // A new capability object is built on each call rather than cached.
        return new MivaRexProjectSetCapability();
    }

    /**
     * Method getSubscriber.
     * @return Subscriber
     */
    public Subscriber getSubscriber() {
        // MivaRexStartUp also calls this getInstance at early startup.
        return MivaRexTeamSubscriber.getInstance();
    }
}
