/*
 * Implements the merge command interface on top of the patch command by reusing the merge
 * arguments. Each setter stores its value there and returns this for chaining. Merged content can
 * come from an existing file or be copied from a Reader into a temporary file. Per-file workspace
 * versions are enabled at construction.
 */
package com.mivarex.commons.commands.patch.impl;

import com.mivarex.commons.commands.ErrorConsumer;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.ProcessExecutor;
import com.mivarex.commons.commands.merge.MergeCommand;
import com.mivarex.commons.commands.merge.MergeElement;
import com.mivarex.commons.commands.merge.MergeElementResolve;
import com.mivarex.commons.commands.merge.NamespaceResolve;
import com.mivarex.commons.commands.merge.impl.MergeCommandArguments;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class PatchCommandImpl extends AbstractCommand<MergeCommandArguments, ErrorConsumer> implements MergeCommand {

	public PatchCommandImpl(ProcessExecutor processExecutor) {
		super(processExecutor, new MergeCommandArguments(), "patch");
		getArgs().setUseWorkspaceVersionForEachFile(true);
	}

	@Override
	public MergeCommand merge(MergeElement elementToMerge, MergeElement mergeWithElement) {
		getArgs().setElementToMerge(elementToMerge);
		getArgs().setMergeWithElement(mergeWithElement);
		return this;
	}
	@Override
	public MergeCommand setMergedContent(Reader contentsReader) throws IOException {
		// The content is copied into a temporary file so the arguments can refer to it by path;
		// deleteOnExit removes it only when the JVM exits, not after the command runs.
		File file = File.createTempFile("patched", "tmp");
		file.deleteOnExit();
		Writer writer = new BufferedWriter(new FileWriter(file));
		try {
			char[] buf = new char[1024];
			int amout = 0;
			// read returns -1 at end of stream; only the amount read is written, so a short final
			// read of, say, 300 of 1024 chars writes no leftover buffer contents.
			while ((amout = contentsReader.read(buf)) != -1) {
				writer.write(buf, 0, amout);
			}
		} finally {
			writer.close();
		}
		getArgs().setMergedContentsFile(file);
		return this;
	}

	@Override
	public MergeCommand setMergedContent(File mergedContentFile) throws IOException {
		// Only existence is checked; the caller's file itself is referenced rather than copied.
		if (!mergedContentFile.exists())
			throw new IOException("File " + mergedContentFile + " not exist");
		getArgs().setMergedContentsFile(mergedContentFile);
		return this;
	}

	@Override
	public MergeCommand setResolveNamespaceTo(NamespaceResolve value) {
		getArgs().setResolveNamespaceTo(value);
		return this;
	}

	@Override
	public MergeCommand setResolveElementConflictTo(MergeElementResolve value) {
		getArgs().setResolveElementConflictTo(value);
		return this;
	}

	@Override
	public MergeCommand setParentIdValue(Long value) {
		getArgs().setParentIdValue(value);
		return this;
	}

	@Override
	public MergeCommand setLinkTargetValue(String value) {
		getArgs().setLinkTargetValue(value);
		return this;
	}

	@Override
	public MergeCommand setWSDir(String wsDir) {
		getArgs().setWSDir(wsDir);
		return this;
	}

	@Override
	public MergeCommand setFromVersion(Version version) {
		getArgs().setFromVersion(version);
		return this;
	}

	@Override
	public MergeCommand setDoubleAt(boolean doubleAt) {
		// this command don't support this feature
		return this;
	}
}
