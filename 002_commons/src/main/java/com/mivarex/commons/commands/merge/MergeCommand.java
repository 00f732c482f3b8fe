/*
 * Fluent interface for setting up a merge between two elements: each method records one setting
 * and returns the command so calls can be chained. The command is typed with ErrorConsumer rather
 * than a result-specific consumer. Merged content comes either from a Reader or from an existing
 * File, and both variants may throw IOException.
 */
package com.mivarex.commons.commands.merge;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

public interface MergeCommand extends Command<ErrorConsumer> {

    MergeCommand merge(MergeElement elementToMerge, MergeElement mergeWithElement);

    MergeCommand setMergedContent(Reader contentsReader) throws IOException ;

    MergeCommand setMergedContent(File mergedContentFile) throws IOException ;

    MergeCommand setResolveNamespaceTo(NamespaceResolve resolveNamespaceTo);

    MergeCommand setResolveElementConflictTo(MergeElementResolve mergeElementConflict);

    MergeCommand setParentIdValue(Long parentIdValue);

    MergeCommand setLinkTargetValue(String linkTargetValue);

    MergeCommand setFromVersion(Version fromVersion);

    MergeCommand setWSDir(String wsDir);
}
