/*
 * Holds the options for the name command and turns them into command-line parameters. The element
 * ID is mandatory. Depot and version are appended only after the ID, and only when they are set.
 */
package com.mivarex.commons.commands.name.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArgumentsWithXmlOutputOption;
import com.mivarex.commons.commands.response.xml.Version;

import java.util.ArrayList;
import java.util.List;

public class NameCommandArguments extends CommandArgumentsWithXmlOutputOption {
	private Long _elementID;
	private Version _version;
	private String _depot;

	public void setVersion(Version version){
		this._version = version;
	}

	public void setElementID(Long elementID) {
		_elementID = elementID;
	}

    @Override
    protected List<String> getCommandlineParamArrayWithFormatOutputOption() throws CommandError {
        List<String> res = new ArrayList<String>();
        // For example, ID 42 with depot "d" and a version gives -e 42 -p d -v <version value>.
        // Without an ID a CommandError is thrown, even if depot or version are set.
        if (null != _elementID) {
            res.add("-e");
            res.add(_elementID.toString());

			if (null != _depot) {
				res.add("-p");
				res.add(_depot);
			}

			if( null != _version){
				res.add("-v");
				res.add( _version.getValue() );
			}
        } else {
            throw new CommandError("No element-ID specified for 'mivarex name' command");
        }
        return res;
    }

	public void setDepot(String depot) {
		this._depot = depot;
	}
}
