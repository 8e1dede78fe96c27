/*
 * Packs a tutorial's workspace project into a zip archive. The tutorial project names the
 * workspace project, and createProjectArchive writes "<name>.zip" into the given directory and
 * records that file name back on the tutorial project. A ZipResourceVisitor then walks every
 * resource and writes entries into the one shared stream.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.StatusHandler;
import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AuthorTutorialUtils {

    public static void createProjectArchive(File path,
            IProgressMonitor monitor,
            TutorialData.TutorialProject tutorialProject) throws CoreException {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace()
                .getRoot();
        IProject project = workspaceRoot.getProject(tutorialProject
                .getName());
        // The project must exist and be open; otherwise nothing is written. Example: project
        // "demo" with path /out produces /out/demo.zip.
        if (!project.exists() || !project.isOpen()) {
            throw new CoreException(new Status(IStatus.ERROR,
                    "com.velrerix.sts.core",
                    "Project \"" + project.getName()
                            + "\" is closed or does not exist."));
        }
        File file = new File(path, project.getName() + ".zip");
        // The archive name is recorded before writing, so it stays set even when writing fails.
        tutorialProject.setArchiveFileName(file.getName());
        ZipOutputStream zipOutputStream = null;
        try {
            zipOutputStream = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(file)));
            // The false argument leaves phantom resources out of the walk.
            project.accept(new ZipResourceVisitor(zipOutputStream,
                    monitor, project), IResource.DEPTH_INFINITE, false);
        } catch (IOException e) {
            // The IOException's cause is not attached to the status.
            throw new CoreException(
                    new Status(
                            IStatus.ERROR,
                            "com.velrerix.sts.core",
                            "Could not create archive file \""
                                    + file.getAbsolutePath()
                                    + "\"."));
        } finally {
            try {
                // A close failure is only logged, so the method still returns normally.
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                }
            } catch (IOException e) {
                StatusHandler
                        .log(new Status(
                                IStatus.ERROR,
                                "com.velrerix.sts.core",
                                "Could not close archive file \""
                                        + file.getAbsolutePath()
                                        + "\".",
                                e));
            }
        }
    }

}
