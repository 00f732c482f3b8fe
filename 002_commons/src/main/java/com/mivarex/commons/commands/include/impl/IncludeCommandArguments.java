/*
 * Holds the include command's options and turns the ones that are set into command-line tokens,
 * each value option written as a flag followed by its value.
 */
package com.mivarex.commons.commands.include.impl;

import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.util.ArrayList;
import java.util.List;

public final class IncludeCommandArguments extends CommandArgumentsWithXmlOutputOption {

	private String stream;
	private String backingStream;
	private String tmpFileWithElements;
	/**
	 * When true, the flag "-Z" is emitted on its own, with no value.
	 */
	private boolean showProgress;

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getBackingStream() {
		return backingStream;
	}

	public void setBackingStream(String backingStream) {
		this.backingStream = backingStream;
	}

	public String getTmpFileWithElements() {
		return tmpFileWithElements;
	}

	public void setTmpFileWithElements(String tmpFileWithElements) {
		this.tmpFileWithElements = tmpFileWithElements;
	}

	/**
	 * The order is fixed: stream, backing stream, progress flag, then the element list file, and
	 * unset options are skipped. For example, stream "main", backing "base" and progress on give
	 * ["-s", "main", "-b", "base", "-Z"].
	 */
	@Override
	protected List<String> getCommandlineParamArrayWithFormatOutputOption() {
		List<String> res = new ArrayList<String>();
		if (null != stream) {
			res.add("-s");
			res.add(stream);
		}
		if (null != backingStream) {
			res.add("-b");
			res.add(backingStream);
		}
		if (showProgress) {
			res.add("-Z");
		}
		if (null != tmpFileWithElements) {
			res.add("-l");
			res.add(tmpFileWithElements);
		}
		return res;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

}
