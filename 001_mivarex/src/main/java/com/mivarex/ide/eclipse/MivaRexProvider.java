package com.mivarex.ide.eclipse;

import org.eclipse.core.resources.IFileModificationValidator;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.resources.team.IMoveDeleteHook;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.team.core.RepositoryProvider;

/**
 * Supports IProject as Repository Resources. The project's Repository
 * Provider supports the following features:
 *
 * <UL>
 * <LI>Move Hook
 * <LI>Delete Hook
 * <LI>File Modification Validator
 * </UL>
 */
public class MivaRexProvider extends RepositoryProvider
{
    /**
     * Both the hook and the validator are static, so every provider instance shares the same
     * objects.
     */
    protected static final MivaRexMoveDeleteHook
            mivaRexMoveDeleteHook = new MivaRexMoveDeleteHook();

    protected static final MivaRexFileModificationValidator
            fileModificationValidator = new MivaRexFileModificationValidator();

    /**
     * @see RepositoryProvider#configureProject()
     */
    public void configureProject() throws CoreException
    {

    }
    /**
     * @see RepositoryProvider#deconfigure()
     */
    public void deconfigure() throws CoreException
    {

    }
    /**
     * @see RepositoryProvider#getID()
     */
    public String getID()
    {
        // The class name is the provider ID, and it must equal the literal passed in getProvider,
        // so renaming the class breaks that lookup.
        return this.getClass().getName();
    }

    /**
     * @see RepositoryProvider#getMoveDeleteHook()
     */
    public IMoveDeleteHook getMoveDeleteHook()
    {
        return mivaRexMoveDeleteHook;
    }

    /**
     * @see RepositoryProvider#getFileModificationValidator()
     */
    public IFileModificationValidator getFileModificationValidator()
    {
        // Both validator getters return the same shared instance.
        return getFileModificationValidator2();
    }

    /**
     * @see RepositoryProvider#getFileModificationValidator2()
     */
    public FileModificationValidator getFileModificationValidator2()
    {
        return fileModificationValidator;
    }

    /**
     * Get an fileModificationValidator instance to work with this provider.
     */
    public static MivaRexFileModificationValidator
        getFileModificationValidatorInstance()
    {
        return fileModificationValidator;
    }

    /**
     * Obtain the MivaRexProvider for the specified resource.
     */
    public static MivaRexProvider getProvider( IResource resource )
    {
        IProject project = resource.getProject();
        // Resources without a project, such as the workspace root, have no provider.
        if (project == null)
                return null;

        // Returns null when the project is not mapped to this provider.
        return (MivaRexProvider) RepositoryProvider.getProvider(project, "com.mivarex.ide.eclipse.MivaRexProvider");
    }

    public boolean canHandleLinkedResourceURI()
    {
        // Lets projects that contain linked resources be shared with this provider.
        return true;
    }
}
