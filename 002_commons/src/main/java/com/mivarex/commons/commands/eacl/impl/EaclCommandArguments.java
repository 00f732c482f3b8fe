/*
 * Collects eacl options and ACE parameters as mutable fields and turns them into a command-line
 * list in a fixed order: mode flags, depot, stream, element id, comment, force flag, elements,
 * recursive flag, then the joined ACE list. Comments and lists of several elements are written to
 * temporary files and passed by path. Building the list therefore touches the file system and can
 * fail with CommandError.
 */
package com.mivarex.commons.commands.eacl.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.eacl.ACE;
import com.mivarex.commons.commands.impl.AbstractCommand;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Eacl commands arguments wrapper.
 * <p/>
 * Wrapper over eacl command arguments, provides Java API for setting
 * eacl command arguments.
 *
 */
public final class EaclCommandArguments extends CommandArgumentsWithXmlOutputOption {

	// Options
	private boolean newACL;
	private boolean addACE;
	private boolean removeACE;
	private String depot;
	private String stream;
	private String elementId;
	private String comment;
	private boolean forceACLchange;
	private String[] elements;
	private boolean recursive;

	// Parameters
	private List<ACE> _ACEs;

	// ///////////// OPTIONS /////////////

	public boolean isNewACL() {
		return newACL;
	}

	public void setNewACL(boolean newACL) {
		this.newACL = newACL;
	}

	public boolean isAddACE() {
		return addACE;
	}

	public void setAddACE(boolean addACE) {
		this.addACE = addACE;
	}

	public boolean isRemoveACE() {
		return removeACE;
	}

	public void setRemoveACE(boolean removeACE) {
		this.removeACE = removeACE;
	}

	public String getDepot() {
		return depot;
	}

	public void setDepot(String depot) {
		this.depot = depot;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	public boolean isForceACLchange() {
		return forceACLchange;
	}

	public void setForceACLchange(boolean forceACLchange) {
		this.forceACLchange = forceACLchange;
	}

	public String[] getElements() {
		return elements;
	}

	public void setElements(String[] elements) {
		this.elements = elements;
	}

	public List<ACE> getACEs() {
		return _ACEs;
	}

	public void setACEs(List<ACE> aces) {
		_ACEs = aces;
	}

	public String getComment() {
		return comment;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Writes the same field as setElements, so whichever of the two runs last wins.
	 */
	public void setElementsToAdd(String... elements) {
		this.elements = elements;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	@Override
	public List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
		List<String> res = new ArrayList<String>();

		// Each flag is emitted independently; nothing here stops -n, -a and -r from appearing
		// together.
		if (newACL) {
			res.add("-n");
		}
		if (addACE) {
			res.add("-a");
		}

		if (removeACE) {
			res.add("-r");
		}

		if (depot != null) {
			res.add("-p");
			res.add(depot);
		}

		if (stream != null) {
			res.add("-s");
			res.add(stream);
		}

		if (elementId != null) {
			res.add("-e");
			res.add(elementId);
		}

		if (null != comment) {
			res.add("-c");
			try {
				// The comment text goes into a temporary file that is passed as "@<path>"; an
				// IOException while writing it becomes a CommandError.
				res.add("@" + AbstractCommand.createCommentFile(comment).getPath());
			} catch (IOException e) {
				throw new CommandError(e);
			}
		}

		if (forceACLchange) {
			res.add("-y");
		}

		if (null != elements) {
			// Two or more elements are written to a temporary list file passed with "-l", a single
			// element is appended directly, and an empty array adds nothing. For example,
			// {"a","b"} gives ["-l", path] and {"a"} gives ["a"].
			if (elements.length > 1) {
				try {
					File tmpFile = AbstractCommand.createElementsTempFile(Arrays.asList(elements));
					res.add("-l");
					res.add(tmpFile.getPath().toString());
				} catch (Exception e) {
					throw new CommandError("Cannot create temporary list file", e);
				}
			} else {
				res.addAll(Arrays.asList(elements));
			}
		}

		if (recursive) {
			res.add("-R");
		}

		// All ACEs are joined into one comma-separated argument, for example [dev:full, ops:deny]
		// gives "dev:full,ops:deny". An empty list still adds one empty-string argument.
		if (_ACEs != null) {
			Iterator<ACE> it = _ACEs.iterator();
			StringBuilder builder = new StringBuilder();
			while (it.hasNext()) {
				builder.append(it.next().getACE());
				if (it.hasNext()) {
					builder.append(",");
				}
			}
			res.add(builder.toString());
		}

		return res;
	}

}
