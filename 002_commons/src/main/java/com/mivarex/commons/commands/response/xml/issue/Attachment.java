/*
 * JAXB mapping for one issue attachment: storage id, name, user number, date, file size, original
 * file name and comment, each bound to an XML element and reached through plain getters and
 * setters. Because access type is NONE, only the annotated fields are bound; the getters and
 * setters are not mapped.
 */
package com.mivarex.commons.commands.response.xml.issue;

import com.mivarex.commons.commands.response.xml.adapter.ElementDateAdapter;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlType(propOrder = {"_storageId", "_name", "_userNum", "_date", "_fileSize", "_originalFileName", "_comment"})
@XmlAccessorType(XmlAccessType.NONE)
public class Attachment {

    // Element names match case-sensitively, so the input must spell this element exactly
    // "StorageID".
    @XmlElement(name = "StorageID")
    protected Integer _storageId;

    @XmlElement(name = "userNum")
    protected Integer _userNum;

    @XmlElement(name = "name")
    protected String _name;

    @XmlElement(name = "date")
    @XmlJavaTypeAdapter(ElementDateAdapter.class)
    protected Date _date;

    @XmlElement(name = "fileSize")
    protected Integer _fileSize;

    @XmlElement(name = "originalFileName")
    protected String _originalFileName;

    @XmlElement(name = "comment")
    protected String _comment;

    public Integer getStorageId() {
        return _storageId;
    }

    public void setStorageId(Integer storageId) {
        this._storageId = storageId;
    }

    public Integer getUserNum() {
        return _userNum;
    }

    public void setUserNum(Integer userNum) {
        this._userNum = userNum;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        this._date = date;
    }

    public Integer getFileSize() {
        return _fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this._fileSize = fileSize;
    }

    public String getOriginalFileName() {
        return _originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this._originalFileName = originalFileName;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        this._comment = comment;
    }

}
