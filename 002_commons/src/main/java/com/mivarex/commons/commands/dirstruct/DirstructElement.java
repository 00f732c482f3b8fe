/*
 * Mutable holder for one dirstruct result entry, filled through setters and handed to
 * elementReceived. Every attribute is kept as a raw string except dir, which is a boolean. The
 * status list starts empty, so getStatuses is non-null until setStatuses is given null.
 * getStatuses returns the stored list itself, so callers may add to it directly. setStatuses
 * replaces the list reference rather than copying into it.
 */
package com.mivarex.commons.commands.dirstruct;

import com.mivarex.commons.commands.response.xml.ElementStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * <br><br><b>Dirstruct Element</b><br><br>
 */
public class DirstructElement {
    private String elementName;
    private String hasSubDirs;
    private String location;
    /**
     * Defaults to false, so an entry counts as a file until setDir(true) is called.
     */
    private boolean dir;
    private String executable;
    private String id;
    private String elemType;
    private String modtime;
    private String hiertype;
    private String virtual;
    private String namedVersion;
    private String real;
    /**
     * Initialized here so statuses can be added without first calling setStatuses.
     */
    private List<ElementStatus> elementStatuses = new ArrayList<ElementStatus>();

    public String getElementName() {return elementName;}
    public void setElementName(String elementName) {this.elementName = elementName;}

    public String getHasSubDirs() {return hasSubDirs;}
    public void setHasSubDirs(String hasSubDirs) {this.hasSubDirs = hasSubDirs;}

    public String getLocation() {return location;}
    public void setLocation(String location) {this.location = location;}

    public boolean isDir() {return dir;}
    public void setDir(boolean dir) {this.dir = dir;}

    public String getExecutable() {return executable;}
    public void setExecutable(String executable) {this.executable = executable;}

    public String getId() {return id;}
    public void setId(String id) {this.id = id;}

    public String getElemType() {return elemType;}
    public void setElemType(String elemType) {this.elemType = elemType;}

    public String getModtime() {return modtime;}
    public void setModtime(String modtime) {this.modtime = modtime;}

    public String getHiertype() {return hiertype;}
    public void setHiertype(String hiertype) {this.hiertype = hiertype;}

    public String getVirtual() {return virtual;}
    public void setVirtual(String virtual) {this.virtual = virtual;}

    public String getNamedVersion() {return namedVersion;}
    public void setNamedVersion(String namedVersion) {this.namedVersion = namedVersion;}

    public String getReal() {return real;}
    public void setReal(String real) {this.real = real;}

    public List<ElementStatus> getStatuses() {
        // Returns the live list, not a copy; changes through it alter this element.
        return elementStatuses;
    }

    public void setStatuses(final List<ElementStatus> elementStatuses) {
        // Keeps the caller's list, so later changes by the caller are visible here.
        this.elementStatuses = elementStatuses;
    }

}
