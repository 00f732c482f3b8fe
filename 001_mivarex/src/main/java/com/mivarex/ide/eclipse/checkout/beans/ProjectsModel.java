package com.mivarex.ide.eclipse.checkout.beans;

/**
 * One row of the multiple projects table: an Eclipse project to create, with its name, location
 * and type. A row starts selected.
 */
public class ProjectsModel {
    
    private String name = null;
    
    private String path = null;
    
    private String type = null;
    
    private boolean selected = true;
    
    /**
     * Constructor
     * @param name project name
     * @param path project location
     * @param type project type label
     */
    public ProjectsModel(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Whether the project is to be created.
     * @return true if the row is checked
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
}
