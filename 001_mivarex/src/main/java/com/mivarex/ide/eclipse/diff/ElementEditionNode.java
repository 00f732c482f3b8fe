package com.mivarex.ide.eclipse.diff;

import com.mivarex.common.process.CatProcess;
import com.mivarex.commons.commands.response.xml.TransactionVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.IStructureComparator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * Represents a version node in the compare editor. 
 *
 */
public class ElementEditionNode implements IStructureComparator, ITypedElement, 
		IStreamContentAccessor, IEncodedStreamContentAccessor {
	
	private TransactionVersion data;

	private String depotName;
	private String elementPath;
	
	String path;
	int invocationFlag;
	/**
	 * Constructs node from version history entry.
	 * 
	 * @param data The log entry.
	 */
	public ElementEditionNode(TransactionVersion data, String depotName, String elementPath) {
		// The elementPath argument is stored in path, which getType reads. The elementPath field
		// starts null, so the first getContents call fetches.
		path=null;
		invocationFlag=0;
		this.data= data;
		this.depotName = depotName;
		path = elementPath;
	}

	/** 
	 * There are no children for the version node.
	 * @see IStructureComparator#getChildren()
	 */
	public Object[] getChildren() {
		
		return null;
	}
	
	/** 
	 * There are no images for the version node.
	 * @see ITypedElement#getImage()
	 */
	public Image getImage() {
		
		return null;
	}
	
	/**
	 * @see ITypedElement#getName()
	 */
	public String getName() {
		
		return data.getPath().substring(Math.max(data.getPath().lastIndexOf('/'), data.getPath().lastIndexOf(File.separator)) + 1);
	}
	
	/**
	 * @see ITypedElement#getType()
	 */
	public String getType() {
		if(path == null)
			return "???";
		// Takes the text after the last dot: "src/A.java" gives "java". With no dot the whole path
		// is returned, and a trailing dot gives "???".
		String ext= path.substring(path.lastIndexOf('.') + 1);
		return ext.length() == 0 ? "???" : ext;
	}
	
	/**
	 * @see IStreamContentAccessor#getContents()
	 */
	public InputStream getContents() throws CoreException {
		// Fetch the version's contents only once.
		if(elementPath == null && invocationFlag == 0){
			TransactionVersion versionData = this.data;
			String version = versionData.getVirtualVersion().getValue();
			CatProcess process = new CatProcess();
			// The fetched file path is kept in elementPath. The fetch runs at most once, and a
			// null result is not retried.
			elementPath = process.catFile(version, String.valueOf(versionData.getEid()), getName(), depotName, false);
			invocationFlag ++;
		}
		if(elementPath == null)
			return null;
		
		FileInputStream fis=null;
		try {
			fis = new FileInputStream(elementPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}
	
	/**
	 * @see IEncodedStreamContentAccessor#getCharset()
	 */
	public String getCharset() throws CoreException {
		// No charset is reported for the fetched content.
		return null;
	}
	
	/**
	 * Returns log entry.
	 * 
	 * @return Log entry.
	 */
	public TransactionVersion getLogEntry() {
		
		return data;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		
		// Any ITypedElement with the same name counts as equal, whatever its content.
		if (other instanceof ITypedElement) {
			String otherName= ((ITypedElement)other).getName();
			return getName().equals(otherName);
		}
		return super.equals(other);
	}	 
}
