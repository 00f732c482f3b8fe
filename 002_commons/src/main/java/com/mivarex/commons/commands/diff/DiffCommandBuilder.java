/*
 * Shared, lazily created factory for diff commands. Each factory method builds a new command on
 * the builder's process executor and presets what is compared by chaining setters on the
 * implementation before returning it as a DiffCommand. newCommand returns a command with no
 * comparison preset.
 */
package com.mivarex.commons.commands.diff;

import com.mivarex.commons.commands.diff.impl.AbstractDiffCommand;
import com.mivarex.commons.commands.diff.impl.DiffCommandForBasePrevVersionImpl;
import com.mivarex.commons.commands.diff.impl.DiffCommandForSpecificVersionsImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;
import com.mivarex.commons.commands.response.xml.Version;

public class DiffCommandBuilder extends AbstractBuilder {

	private static DiffCommandBuilder _instance;

	public static synchronized DiffCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new DiffCommandBuilder();
		}
		return _instance;
	}

	DiffCommandBuilder() {

	}
	/**
	 * Passes the version both to the constructor and to setParticularVersionToBeCompared.
	 */
	public DiffCommand diffWorkspaceWithVersion(Version version) {
		return new DiffCommandForBasePrevVersionImpl(version,
				getProcessExecutor()).setParticularVersionToBeCompared(version);
	}

	/**
	 * Same as diffWorkspaceWithVersion, with diffAgainstBasisVersion added.
	 */
	public DiffCommand diffAgainstPreviousVersion(Version version) {
		return new DiffCommandForBasePrevVersionImpl(version,
				getProcessExecutor()).setParticularVersionToBeCompared(version)
				.diffAgainstBasisVersion();
	}

	/**
	 * No version is given, so null goes to the constructor and only diffAgainstBackedVersion is
	 * set.
	 */
	public DiffCommand diffWorkspaceElementsAgainstBacked() {
		return new DiffCommandForBasePrevVersionImpl(null,
				getProcessExecutor()).diffAgainstBackedVersion();
	}

	/**
	 * Null version, with both the basis and the backed setters applied.
	 */
	public DiffCommand diffBackedAndBasisElementsVersion() {
		return new DiffCommandForBasePrevVersionImpl(null,
				getProcessExecutor()).diffAgainstBasisVersion()
				.diffAgainstBackedVersion();
	}

	/**
	 * The argument order decides which version is set as the first stream and which as the second.
	 */
	public DiffCommand diffTwoVersions(Version version1, Version version2) {
		return new DiffCommandForSpecificVersionsImpl(getProcessExecutor())
				.specifyFirstStreamVersion(version1).specifySecondStreamVersion(
						version2);
	}

	public DiffCommand newCommand() {
		return new AbstractDiffCommand(getProcessExecutor());
	}
}
