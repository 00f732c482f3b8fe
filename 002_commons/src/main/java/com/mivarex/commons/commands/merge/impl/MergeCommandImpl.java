/*
 * Fluent implementation of MergeCommand. Each setter stores its value in the MergeCommandArguments
 * handed to AbstractCommand and returns this, so calls chain in any order, and a repeated setter
 * replaces the earlier value. The settings take effect only when the argument list is built.
 * Merged content always reaches the arguments as a file: either a copy made from a Reader or a
 * caller's existing file.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.merge.MergeCommand;
import com.mivarex.commons.commands.merge.MergeElement;
import com.mivarex.commons.commands.merge.MergeElementResolve;
import com.mivarex.commons.commands.merge.NamespaceResolve;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class MergeCommandImpl extends AbstractCommand<MergeCommandArguments, ErrorConsumer> implements MergeCommand {
    public MergeCommandImpl(ProcessExecutor processExecutor) {
        super(processExecutor, new MergeCommandArguments(), "merge");
        // This puts -O into every argument list this command builds, and the interface offers no
        // way to turn it off.
        getArgs().setUseWorkspaceVersionForEachFile(true);
    }

    public MergeCommand merge(MergeElement elementToMerge, MergeElement mergeWithElement) {

        // Only stores the two elements; the configuration file is generated later, when the
        // argument list is built.
        getArgs().setElementToMerge(elementToMerge);
        getArgs().setMergeWithElement(mergeWithElement);

        return this;
    }

    public MergeCommand setMergedContent(Reader contentsReader) throws IOException {
        // The reader's characters are copied into a new temp file, named like merged123tmp because
        // the suffix has no dot, using the platform default charset. The reader is left open for
        // the caller to close.
        File file = File.createTempFile("merged", "tmp");
        file.deleteOnExit();

        Writer writer = new BufferedWriter(new FileWriter(file));

        try {
            char[] buf = new char[1024];
            int amout;
            while ((amout = contentsReader.read(buf)) != -1) {
                writer.write(buf, 0, amout);
            }
        } finally {
            writer.close();
        }

        getArgs().setMergedContentsFile(file);

        return this;
    }

    public MergeCommand setMergedContent(File mergedContentFile) throws IOException {

        // The file is used in place, not copied, and its existence is checked only at this call.
        if (!mergedContentFile.exists()) throw new IOException("File " + mergedContentFile + " not exist");

        getArgs().setMergedContentsFile(mergedContentFile);

        return this;
    }
    public MergeCommand setResolveNamespaceTo(NamespaceResolve resolveNamespaceTo) {
        getArgs().setResolveNamespaceTo(resolveNamespaceTo);
        return this;
    }

    public MergeCommand setResolveElementConflictTo(MergeElementResolve mergeElementConflict) {
        getArgs().setResolveElementConflictTo(mergeElementConflict);
        return this;
    }

    public MergeCommand setParentIdValue(Long parentIdValue) {
        getArgs().setParentIdValue(parentIdValue);
        return this;
    }

    public MergeCommand setLinkTargetValue(String linkTargetValue) {
        getArgs().setLinkTargetValue(linkTargetValue);
        return this;
    }

    public MergeCommand setWSDir(String wsDir) {
        getArgs().setWSDir(wsDir);
        return this;
    }

    public MergeCommand setFromVersion(Version fromVersion) {
        getArgs().setFromVersion(fromVersion);
        return this;
    }

    public MergeCommand setDoubleAt(boolean doubleAt) {
        return this;
    }
}
