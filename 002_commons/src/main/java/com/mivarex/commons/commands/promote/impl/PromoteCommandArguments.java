/*
 * Holds the promote options set through the command and turns them into the command-line argument
 * list. Flags come first in a fixed order, then the stream pair, then at most one selector chosen
 * by precedence among issues, element id and transaction.
 */
package com.mivarex.commons.commands.promote.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.BasicCommandArguments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PromoteCommandArguments extends BasicCommandArguments {

	private String _fromStream;
	private String _toStream;
	/**
	 * Boxed so that null means unset; a set id or transaction of 0 still counts and is emitted.
	 */
	private Long _eid;
	private Long _transactionNumber;
	private Set<String> _issues;
	private boolean _autoKeep;
	private boolean _spanningGap;
	private boolean _containAllChanges;
	private boolean _showProgress;
	private boolean _forPending;

	public void setFromStream(String from) {
		_fromStream = from;
	}

	public void setToStream(String to) {
		_toStream = to;
	}

	public void setElementId(long id) {
		_eid = id;
	}

	public void setTransaction(long number) {
		_transactionNumber = number;
	}

	public void setIssues(HashSet<String> issues) {
		_issues = issues;
	}

	public void setAutoKeep(boolean autoKeep) {
		_autoKeep = autoKeep;
	}

	public void setSpanningGap(boolean spanningGap) {
		_spanningGap = spanningGap;
	}

	public void setContainAllChanges(boolean containAllChanges) {
		_containAllChanges = containAllChanges;
	}

	public void setShowProgress(boolean showProgress) {
		_showProgress = showProgress;
	}

	public void setForPending(boolean pending) {
		_forPending = pending;
	}

	/**
	 * Example: progress and auto-keep on with from-stream dev and nothing else set gives [-Z, -K,
	 * -s, dev].
	 */
	@Override
	public List<String> getCommandlineParams() {
		List<String> res = new ArrayList<String>();
		if (_showProgress) {
			res.add("-Z");
		}
		if (_autoKeep) {
			res.add("-K");
		}
		if (_containAllChanges) {
			res.add("-N");
		}
		if (_forPending) {
			res.add("-p");
		}
		// An empty string counts as unset for both streams. A to-stream without a from-stream
		// throws CommandError instead of emitting -S alone.
		if (StringUtils.isNotEmpty(_fromStream)) {
			res.add("-s");
			res.add(_fromStream);
		} else if (StringUtils.isNotEmpty(_toStream)) {
			throw new CommandError("You must also specify the from stream, with -s.");
		}
		if (StringUtils.isNotEmpty(_toStream)) {
			res.add("-S");
			res.add(_toStream);
		}
		if (_spanningGap) {
			res.add("-g");
		}
		// Issues win over the element id, which wins over the transaction. For example, issues
		// {12} plus eid 5 give -I 12, and the eid is dropped. Several issues are joined with
		// spaces into one argument, in the set's iteration order.
		if (null != _issues && !_issues.isEmpty()) {
			res.add("-I");
			res.add(StringUtils.join(_issues.iterator(), ' '));
		} else if (null != _eid) {
			res.add("-e");
			res.add(String.valueOf(_eid));
		} else if (null != _transactionNumber) {
			res.add("-t");
			res.add(String.valueOf(_transactionNumber));
		}
		return res;
	}
}
