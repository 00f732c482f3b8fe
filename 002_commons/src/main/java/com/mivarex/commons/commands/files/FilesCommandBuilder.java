/*
 * Creates one shared builder lazily on the first getInstance call, under class-level
 * synchronization. Each newCommand call returns a new files command with fresh, empty arguments
 * and the builder's process executor.
 */
package com.mivarex.commons.commands.files;

import com.mivarex.commons.commands.files.impl.FilesCommandArguments;
import com.mivarex.commons.commands.files.impl.FilesCommandImpl;
import com.mivarex.commons.commands.impl.AbstractBuilder;

public class FilesCommandBuilder extends AbstractBuilder {

	private static FilesCommandBuilder _instance;

	public static synchronized FilesCommandBuilder getInstance() {
		if (null == _instance) {
			_instance = new FilesCommandBuilder();
		}
		return _instance;
	}

	/**
	 * Package-private, so code outside this package must go through getInstance.
	 */
	FilesCommandBuilder() {
	}

	public FilesCommand newCommand() {
		return new FilesCommandImpl(getProcessExecutor(), new FilesCommandArguments());
	}
}
