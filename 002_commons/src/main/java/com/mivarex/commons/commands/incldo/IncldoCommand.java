package com.mivarex.commons.commands.incldo;

import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.ErrorConsumer;

/**
 * 
 * 	  incldo - include or add an element in a workspace or reference tree 
	Usage
	  mivarex incldo <ld_flags> -l <path-list-file-name> [ [-s] <pathlist>... ]
Options
  --Select the input stream from which pathnames are read
  -s   Use standard input as the file name list
       Do not use a file name list -- specify a filename list at the end of
       the command line after "-s".  If more than one filename is
       specified on the command line, enclose them in quotes.
  -l <path-list-file-name>   predefined file from which to get list of names

  --Backing File (Exclusive or)
  -l <path-list-file-name>  Obtain the list of file names from the given file
 */
public interface IncldoCommand extends Command<ErrorConsumer>{

	/**
	 * Both setters return an IncldoCommand so calls can be chained. Per the type parameter,
	 * results go to an ErrorConsumer.
	 */
	IncldoCommand setStream(String stream);

    IncldoCommand setDirectoryElement(String directoryElement);

}
