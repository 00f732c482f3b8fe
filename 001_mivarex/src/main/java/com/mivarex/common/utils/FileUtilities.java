package com.mivarex.common.utils;

import com.mivarex.common.CacheManager;
import com.mivarex.common.Constants;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/** 
 * File utilities
 *
 */
public class FileUtilities {
	
	private static Logger log = EclipsePlugin.getLogManager().getLogger(FileUtilities.class.toString());
	
	/**
	 * Determines whether a target path lies underneath a specified source path.
	 * 
	 * @param source	the non-null source path
	 * @param destination	the non-null target path
	 * 
	 * @return true if <code>destination</code> lies underneath or at <code>source</code>
	 */
	public static boolean withinPath(String source, String destination) {
		boolean inPath = false;
		// Null or empty source, or a destination shorter than source, is never within it.
		if (source == null || source.length() <= 0 ||
				destination == null || destination.length() < source.length()) {
			return inPath;
		}
		// On Windows the prefix comparison ignores case.
		inPath = (Constants.IS_WINDOWS_OS) ?
				(destination.toLowerCase().startsWith(source.toLowerCase())) :
					destination.startsWith(source);
		char sourceChar = source.charAt(source.length() - 1);
		// A source ending in a separator, or an exact match, needs only the prefix test.
		if (!inPath || isPathSeparator(sourceChar) || destination.length() == source.length()) {
			return inPath;
		}
		// The next character must be a separator, so "/a/b" contains "/a/b/c" but not "/a/bc".
		char destinationChar = destination.charAt(source.length());
		if (!isPathSeparator(destinationChar)) {
			inPath = false;
		}
		return inPath;
	}
	
	/**
	 * Determines whether or not a character signifies a path separator (Windows or *NIX).
	 * 
	 * @param value the character to query 
	 * @return true if the character is a recognized path separator
	 */
	public static boolean isPathSeparator(char value) {
		// Both separators are accepted on every platform.
		if (value != '/' && value != '\\') {
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the CUR_DATE variable in a file's content with the
	 * current time in seconds and creates a temporary file with the content of
	 * the file where this change was made at the end
	 *
	 * @param fileName	the fully qualified file name
	 *
	 * @return  the name of the temporary file
	 */
	public static String replaceCurrentDate(String fileName, 
			CacheManager.PrintStreamPurpose psp) {
		String tfPath = null;
		try {
			
			String oldBuffer = readFromFile(fileName);
							
			// Whole seconds since the epoch; for example, 1700000000123 ms gives 1700000000.
			long currentTime = System.currentTimeMillis() / 1000;
							
			String newBuffer =
				StringUtilities.replaceAll(oldBuffer, "CUR_DATE", Long.toString(currentTime));
			
			tfPath = 
				createTemporaryFile(newBuffer, psp);
		}
		catch(Exception e) {
			// quell exceptions
			tfPath = null;
		}
		return tfPath;
	}
	
	/**
	 * Reads the contents from a file and returns a String
	 * containing its contents
	 *
	 * @param fileName	name of file to read
	 */
	public static String readFromFile(String fileName) 
	throws FileNotFoundException, IOException {
		StringBuffer inputBuffer = new StringBuffer();
		InputStreamReader input = new InputStreamReader(new FileInputStream(fileName));
				
		int charsRead;
		final char[] buffer = new char[Constants.READ_BUFFER_SIZE];
		try {
			// Reads in 1024-character chunks until read returns end of stream.
			while((charsRead = input.read(buffer)) > 0) {
				inputBuffer.append(buffer, 0, charsRead);
			}
		} finally {
			input.close();
		}
		
		return inputBuffer.toString();
	}
	
	/**
	 * Writes Objects out to the specified file. Assumes that
	 * a collection contains String objects and writes
	 * one line per element. Any other Object
	 * is sent to a textual representation of the Object
	 * (e.g., toString()) and a newline is written out to
	 * the file after the Object's content has been
	 * written
	 * 
	 * @param outputFile file to write to
	 * @param data data to send out to file
	 * @throws FileNotFoundException 
	 */
	public static void writeToFile(File outputFile, Object data, CacheManager.PrintStreamPurpose psp) 
	throws FileNotFoundException {
		log.debug("Started");
		try {
			final PrintStream printPlugAroundStream =
				CacheManager.getInstance().getPrintStream(psp, new FileOutputStream(outputFile));
			
			// Each collection element goes on its own line via toString. Null data writes nothing,
			// leaving the file empty.
			if(data instanceof Collection) {
				Collection col = (Collection)data;
				
				Iterator iter = col.iterator();
				while(iter.hasNext()) {
					printPlugAroundStream.println(iter.next().toString());
				}
			}
			else if (data != null) {
				printPlugAroundStream.println(data);
			}
			printPlugAroundStream.close();
		} catch (UnsupportedEncodingException e) {
		}
		log.debug("Ended");
	}
	
	/**
	 * Creates an empty temporary file (which will be
	 * deleted when the VM terminates)
	 * 
	 * @param psp the purpose of the print stream used to write the file
	 * @return absolute path to the file if successful, null otherwise
	 */
	public static String createTemporaryFile(final CacheManager.PrintStreamPurpose psp) {
		return createTemporaryFile(null, psp);
	}
	
	/**
	 * Creates a temporary file (which will be
	 * deleted when the VM terminates) and allows
	 * a caller to persist some data into the file
	 * 
	 * @param data value to spew out to the file
	 * 
	 * @return absolute path to the file if successful, null otherwise
	 */
	public static String createTemporaryFile(Object data, CacheManager.PrintStreamPurpose psp) {
		File tempFile = null;
		try {
			// A null suffix makes createTempFile use ".tmp" in the default temporary directory.
			tempFile = File.createTempFile("tmp", null);
			
			// mark this one to be deleted
			// when the VM goes down
			tempFile.deleteOnExit();
			
			// if there is something in the data,
			// write it out
			writeToFile(tempFile, data, psp);
		}
		catch(Exception e) {
			// quell exception
			
			if (tempFile != null) {
				// On failure the partial file is removed and null is returned.
				tempFile.delete();
			}			
			tempFile = null;
		}
		return (tempFile == null) ? null : tempFile.getAbsolutePath();
	}

	/**
	 * Copies source to destination. Errors are ignored.
	 * 
	 * @param srcfile
	 * @param destfile
	 */
	public static void copyFile(File srcfile, File destfile){
		// Copies in 512-byte chunks. Errors are swallowed, so a failure can leave destfile
		// partially written.
		byte[] bytearray = new byte[512];
		int len = 0;
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			// If destfile already exists, createNewFile leaves it, and the output stream then
			// truncates it.
			destfile.createNewFile();
			input = new FileInputStream(srcfile);
			output = new FileOutputStream(destfile);
			while (((len = input.read(bytearray)) != -1)) {
				output.write(bytearray, 0, len);
			}
			input.close();
			output.close();	
		} catch (SecurityException  se){
		} catch (IOException  ioe){
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Determines whether a path is equal to another one.
	 * 
	 * @param source	the non-null source path
	 * @param destination	the non-null target path
	 * 
	 * @return true if both paths denote the same file
	 */
	public static boolean comparePaths(String source, String destination) {
		// File.compareTo compares path names only. Nothing is resolved, so "a/../b" and "b" do not
		// compare equal.
		boolean inPath = false;
		if (source == null || source.length() <= 0 ||
				destination == null || destination.length() < source.length()) {
			return inPath;
		}
		File sourceFile = new File(source);
		File destinationFile = new File(destination);
		if (sourceFile.compareTo(destinationFile) == 0) {
			inPath = true;
		}
		return inPath;
	}
	
}
