/*
 * JAXB root element "element" carrying what the merge configuration needs: both merge elements,
 * the two resolution integers, the parent id, the merged-content path and the link target.
 * MergeCommandArguments builds one of these per argument build and uses it only as input to an XSL
 * transform, so the stylesheet sets the final file layout. Child elements take JAXB default names
 * derived from the properties, such as mergeElement and tempMergeFilePath.
 */
package com.mivarex.commons.commands.merge.impl;

import com.mivarex.commons.commands.merge.MergeElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "element")
public class MergeConfigFileBean {
    private MergeElement _mergeElement;
    private MergeElement _mergeWithElement;
    /**
     * These two fields are primitive ints, so they are always marshalled, as 0 if never set. The
     * Long and String properties are left out when null, which is JAXB's default.
     */
    private int _resolveNamespaceValue;
    private int _mergeConfigElementValue;
    private Long _parentIdValue;
    private String _tempMergeFilePath;
    private String _linkTarget;

    @XmlElement
    public MergeElement getMergeElement() {
        return _mergeElement;
    }

    public void setMergeElement(MergeElement mergeElement) {
        _mergeElement = mergeElement;
    }

    @XmlElement
    public MergeElement getMergeWithElement() {
        return _mergeWithElement;
    }

    public void setMergeWithElement(MergeElement mergeWithElement) {
        _mergeWithElement = mergeWithElement;
    }

    @XmlElement
    public int getResolveNamespaceValue() {
        return _resolveNamespaceValue;
    }

    public void setResolveNamespaceValue(int resolveNamespaceValue) {
        _resolveNamespaceValue = resolveNamespaceValue;
    }

    @XmlElement
    public int getMergeConfigElementValue() {
        return _mergeConfigElementValue;
    }

    public void setMergeConfigElementValue(int mergeConfigElementValue) {
        _mergeConfigElementValue = mergeConfigElementValue;
    }

    @XmlElement
    public Long getParentIdValue() {
        return _parentIdValue;
    }

    public void setParentIdValue(Long parentIdValue) {
        _parentIdValue = parentIdValue;
    }

    @XmlElement
    public String getTempMergeFilePath() {
        return _tempMergeFilePath;
    }

    public void setTempMergeFilePath(String tempMergeFilePath) {
        _tempMergeFilePath = tempMergeFilePath;
    }

    @XmlElement
    public String getLinkTarget() {
        return _linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        _linkTarget = linkTarget;
    }
}
