/*
 * Holds, in one process-wide instance, the selections and options gathered for creating: selected
 * tree elements, workspace and project names and locations, a project name prefix and suffix, and
 * several option values. Callers reach it through getInstance, so every reader and writer shares
 * the same state. resetData clears all CacheManager caches and restores most fields to their
 * defaults. canFinish returns its stored flag unchanged only when at most one element is selected
 * or a workspace location is set.
 */
package com.mivarex.ide.eclipse.checkout.beans;

import com.mivarex.common.CacheManager;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.List;

import org.apache.log4j.Logger;

public final class SelectedInformationForCreating {
    
    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());

    /**
     * Created once when the class loads. With the private constructor this is the only instance,
     * so getInstance never returns null.
     */
    private static SelectedInformationForCreating selectedInformationForCreating = new SelectedInformationForCreating();
    
    private List<IStubElement> selectedElements = null;

    private String workspaceName = null;
    private String workspaceLocation = null;
    /**
     * Starts true and keeps its current value across resetData, which does not assign it;
     * skipPreValidation behaves the same way.
     */
    private boolean appendWsNameToLocarion = true;

    private String projectName = null;
    private String projectLocation = null;
    
    private String projectNamePrifix = null;
    private String projectNameSufix = null;
    
    /**
     * Raw flag set by setCanFinish. The public canFinish method may turn it false when several
     * elements are selected.
     */
    private boolean canFinish = false;
    
    private boolean isCreatedWithNewConfWizard = false;
    
    private String lockingOption = null;
    private boolean wsContentOptionTheSameAsBasis = true;
    private String eolOption = null;
    private boolean needCreateWorkspace = false;
    
    private boolean skipPreValidation = false;
    
    private SelectedInformationForCreating() {}
    
    public static SelectedInformationForCreating getInstance() {
        return selectedInformationForCreating; 
    }
    
    /**
     * Restores defaults: the strings and the selection become null, the flags false, and the
     * workspace-content option true.
     */
    public void resetData() {
        
        // Runs first and acts on the shared CacheManager, so cached data used elsewhere, such as
        // the stream lookup in WorkspaceModel, is dropped too.
        CacheManager.getInstance().clearAllCaches();
        
        this.workspaceName = null;
        this.workspaceLocation = null;
        
        this.projectName = null;
        this.projectLocation = null;
        
        this.projectNamePrifix = null;
        this.projectNameSufix = null;
        
        this.canFinish = false;
        
        this.isCreatedWithNewConfWizard = false;
        
        this.lockingOption = null;
        this.wsContentOptionTheSameAsBasis = true;
        this.eolOption = null;
        
        this.needCreateWorkspace = false;
        
        this.selectedElements = null;
    }
    
    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getSelectedElements and isMultipleSelections.
     */
    public void setSelectedElements(List<IStubElement> selectedElements) {
        this.selectedElements = selectedElements;
    }
    
    public List<IStubElement> getSelectedElements(){
        return this.selectedElements;
    }
    
    public void setWorkspaceLocation(String workspaceLocation){
        this.workspaceLocation = workspaceLocation;
    }
    
    public String getWorkspaceLocation(){
        return this.workspaceLocation;
    }
    
    public void setProjectNamePrifix(String projectNamePrifix) {
        this.projectNamePrifix = projectNamePrifix;
    }
    
    public String getProjectNamePrifix(){
        return this.projectNamePrifix;
    }
    
    public void setProjectNameSufix(String projectNameSufix) {
        this.projectNameSufix = projectNameSufix;
    }
    
    public String getProjectNameSufix(){
        return this.projectNameSufix;
    }
    
    public void setCanFinish(boolean canFinish){
        this.canFinish = canFinish;
    }
    
    /**
     * Example: flag true with two selected elements and no workspace location gives false. With
     * one element, or none, the flag is returned as is.
     */
    public boolean canFinish(){
        boolean canFinish = this.canFinish;
        
        if (canFinish && this.isMultipleSelections()){
            canFinish = this.workspaceLocation != null; 
        }
        return canFinish;
    }
    
    public boolean isMultipleSelections(){
        boolean result = false;
        // getInstance returns this same single object, so this reads its own selection. A null
        // list, or one of size 0 or 1, counts as a single selection.
        if (getInstance()!=null && getInstance().getSelectedElements()!=null && getInstance().getSelectedElements().size()>1){
            result = true;
        }
        return result;
    }
    
    public void setNeedCreateWorkspace(boolean needCreateWorkspace){
        this.needCreateWorkspace = needCreateWorkspace;
    }
    
    public boolean isNeedCreateWorkspace(){
        return this.needCreateWorkspace;
    }

    public void setLockingOption(String lockingOption) {
        this.lockingOption = lockingOption;
    }

    public String getLockingOption() {
        return this.lockingOption;
    }

    public void setWSContentOptionTheSameAsBasis(boolean workspaceContentOption) {
        this.wsContentOptionTheSameAsBasis = workspaceContentOption;
    }

    public boolean isWSContentOptionTheSameAsBasis() {
        return this.wsContentOptionTheSameAsBasis;
    }

    public void setEolOption(String eolOption) {
        this.eolOption = eolOption;
    }

    public String getEolOption() {
        return this.eolOption;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public void setProjectLocation(String projectLocation) {
        this.projectLocation = projectLocation;
    }

    public String getProjectLocation() {
        return this.projectLocation;
    }

    public void setCreatedWithNewConfWizard(boolean isCreatedWithNewConfWizard) {
        this.isCreatedWithNewConfWizard = isCreatedWithNewConfWizard;
    }

    public boolean isCreatedWithNewConfWizard() {
        return isCreatedWithNewConfWizard;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    public String getWorkspaceName() {
        return this.workspaceName;
    }
    
    public void setAppendWsNameToLocarion(boolean appendWsNameTolocarion) {
        this.appendWsNameToLocarion= appendWsNameTolocarion;
    }
    
    public boolean isAppendWsNameToLocation() {
        return this.appendWsNameToLocarion;
    }

    public void setSkipPreValidation(boolean skipPreValidation) {
        this.skipPreValidation = skipPreValidation;
    }
    
    public boolean isSkipPreValidation() {
        return this.skipPreValidation;
    }
}
