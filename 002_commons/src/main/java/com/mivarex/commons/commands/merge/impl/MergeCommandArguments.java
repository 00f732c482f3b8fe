/*
 * Collects the settings of a merge run and turns them into the tool's argument list.
 * MergeCommandImpl fills the setters, and getCommandlineParamArray then writes a fresh temporary
 * configuration file. It builds that file by putting both elements and the resolution choices into
 * MergeConfigFileBean, marshalling the bean, and running it through an XSL stylesheet from the
 * classpath. The file's path becomes the last argument. Generating the file needs the namespace
 * choice, the conflict choice and the merged-content file, because their accessors are called
 * without null checks.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.CommandError;
import com.mivarex.commons.commands.impl.CommandArguments;
import com.mivarex.commons.commands.merge.MergeElement;
import com.mivarex.commons.commands.merge.MergeElementResolve;
import com.mivarex.commons.commands.merge.NamespaceResolve;
import com.mivarex.commons.commands.response.xml.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.util.JAXBSource;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class MergeCommandArguments implements CommandArguments {
    private boolean _useWorkspaceVersionForEachFile;
    private MergeElement _mergeWithElement;
    private MergeElement _elementToMerge;
    private File _mergedContentsFile;
    private NamespaceResolve _resolveNamespaceTo;
    private MergeElementResolve _resolveElementConflict;
    /**
     * The stylesheet is looked up once per instance, relative to the classpath root, and it
     * decides the layout of the written configuration file.
     */
    private URL _transformConfigFileURL = this.getClass().getResource("/mergeConfigFileTransform.xsl");
    private Long _parentIdValue;
    private String _linkTargetValue;
    private String _wsDir;
    private Version _fromVersion;

    /**
     * Arguments come out in a fixed order: -L and the workspace dir if set, -O if the flag is set,
     * -v and the version value if set, then -Fx, -l and the config path. Example: wsDir "/ws", the
     * flag true and no version give [-L, /ws, -O, -Fx, -l, temp path]. Each call writes a new
     * file.
     */
    public String[] getCommandlineParamArray() {
        List<String> res = new ArrayList<String>();

        if (null != _wsDir) {
            res.add("-L");
            res.add(_wsDir);
        }

        if (_useWorkspaceVersionForEachFile) {
            res.add("-O");
        }


        // Both elements are required; if either is missing, the options gathered so far are
        // discarded and CommandError is thrown.
        if (null != _mergeWithElement && null != _elementToMerge) {
            if (null != _fromVersion) {
                res.add("-v");
                res.add(_fromVersion.getValue());
            }

            res.add("-Fx");
            res.add("-l");
            // Any JAXB, XSLT or I/O failure while writing the file is wrapped in CommandError.
            try {
                String file = createTemporaryFile();
                File tmpFile = new File(file);
                generateMergeFile(tmpFile);
                res.add(tmpFile.getPath());
            } catch (Exception e) {
                throw new CommandError(e);
            }
        } else {
            throw new CommandError("The elements to be merged not specified");
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     *
     * @param destFile - temporary file
     */
    private void generateMergeFile(File destFile) throws JAXBException, TransformerException, IOException {

        // Overwrites destFile; the finally block closes the output stream even when the transform
        // fails.
        OutputStream outputStream = new FileOutputStream(destFile);
        try {
        Result result = new StreamResult(outputStream);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // The stylesheet stream is only needed while the Transformer is compiled, so it is closed
        // straight after newTransformer.
        InputStream xslStream = _transformConfigFileURL.openStream();
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer(new StreamSource(xslStream));
        } finally {
            xslStream.close();
        }
        JAXBContext jaxbContext = JAXBContext.newInstance(MergeConfigFileBean.class);
        MergeConfigFileBean configFileBean = new MergeConfigFileBean();
        configFileBean.setMergeElement(_elementToMerge);
        configFileBean.setMergeWithElement(_mergeWithElement);
        // Each enum is reduced to its integer option value; for example, TO_LOCAL becomes 3 in the
        // bean.
        configFileBean.setResolveNamespaceValue(_resolveNamespaceTo.getOptionValue());
        configFileBean.setMergeConfigElementValue(_resolveElementConflict.getOptionValue());
        configFileBean.setParentIdValue(_parentIdValue);
        // Only the path of the merged-content file goes into the configuration, not its contents.
        configFileBean.setTempMergeFilePath(_mergedContentsFile.getPath());
        configFileBean.setLinkTarget(_linkTargetValue);

        JAXBSource jaxbSource = new JAXBSource(jaxbContext, configFileBean);

        transformer.setOutputProperty("omit-xml-declaration", "yes"); //to omit <?xml version="1.0" encoding="UTF-8" standalone="yes"?> 
        transformer.transform(jaxbSource, result);
        outputStream.flush();
        } finally {
            outputStream.close();
        }
    }

    
    private String createTemporaryFile() throws IOException {
        // A null suffix makes createTempFile use ".tmp". deleteOnExit removes the file only on
        // normal JVM exit, so each build leaves one file behind until then.
        File tempFile = File.createTempFile("temp", null);
        tempFile.deleteOnExit();
        return  tempFile == null ? null :  tempFile.getAbsolutePath();
    }

    public void setUseWorkspaceVersionForEachFile(boolean useWorkspaceVersionForEachFile) {
        _useWorkspaceVersionForEachFile = useWorkspaceVersionForEachFile;
    }

    public void setMergeWithElement(MergeElement mergeWithElement) {
        _mergeWithElement = mergeWithElement;
    }

    public void setElementToMerge(MergeElement elementToMerge) {
        _elementToMerge = elementToMerge;
    }

    public void setResolveNamespaceTo(NamespaceResolve resolveNamespaceTo) {
        _resolveNamespaceTo = resolveNamespaceTo;
    }

    public void setResolveElementConflictTo(MergeElementResolve mergeElementConflict) {
        _resolveElementConflict = mergeElementConflict;
    }

    public Long getParentIdValue() {
        return _parentIdValue;
    }

    public void setParentIdValue(Long parentIdValue) {
        _parentIdValue = parentIdValue;
    }

    public String getLinkTargetValue() {
        return _linkTargetValue;
    }

    public void setLinkTargetValue(String linkTargetValue) {
        _linkTargetValue = linkTargetValue;
    }

    public File getMergedContentsFile() {
        return _mergedContentsFile;
    }

    public void setMergedContentsFile(File mergedContentsFile) {
        _mergedContentsFile = mergedContentsFile;
    }

    public void setWSDir(String wsDir) {
        _wsDir = wsDir;
    }

    public void setFromVersion(Version fromVersion) {
        _fromVersion = fromVersion;
    }
}
