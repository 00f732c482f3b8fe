/*
 * Fluent settings for the wip command: each setter returns the command, so calls can be chained
 * before it runs.
 */
package com.mivarex.commons.commands.wip;

import com.mivarex.commons.commands.Command;

public interface WIPCommand extends Command<WIPResultConsumer> {
	WIPCommand setWorkspaceDir(String workspaceDirPath);
	WIPCommand setFileListPath(String fileListPath);
	WIPCommand forAllStreams(boolean forAllStreams);
	WIPCommand belowTheStream(boolean belowTheStream);
	WIPCommand abooveTheStreams(boolean aboveTheStream);
}
