/*
 * Writes the resources of an Eclipse project into a caller-owned zip stream while the workspace
 * resource tree is walked. The constructor first collects the project's Java output locations. For
 * each resource, visit either skips it together with its subtree or writes an entry: a folder
 * becomes an empty entry ending in "/", and a file becomes an entry whose bytes addFile copies in.
 * Entry names are project-relative paths. This code never finishes or closes the stream; the
 * caller owns it.
 */
package com.velrerix.sts.internal.authoring.tutorial;

import com.velrerix.sts.core.Policy;
import com.velrerix.sts.core.StatusHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.springframework.ide.eclipse.core.java.JdtUtils;

/**
 * Visitor that writes workspace resources to a zip archive, skipping Java output folders.
 *
 */
public class ZipResourceVisitor implements IResourceVisitor {
	
	private final ZipOutputStream out;

	private final IProgressMonitor monitor;

	/**
	 * Workspace-absolute paths of Java output folders, so they can be compared directly with
	 * IResource.getFullPath in select.
	 */
	private final Set<IPath> filter = new HashSet<IPath>();

	public ZipResourceVisitor(ZipOutputStream out, IProgressMonitor monitor, IProject project) {
		super();
		this.out = out;
		this.monitor = monitor;
		// If the classpath cannot be read, the error is only logged and the filter stays empty, so
		// output folders are then archived like any other folder.
		try {
			filterOutputFolders(project);
		} catch (CoreException e) {
			StatusHandler.log(e.getStatus());
		}
	}

	/**
	 * Copies the file's bytes into the entry the caller has already opened with putNextEntry;
	 * opening and closing the entry is left to the caller. Cancellation is checked before each
	 * chunk of up to 4096 bytes, and the loop ends when read returns -1 at end of stream.
	 */
	public void addFile(IFile file) throws CoreException, IOException {
		InputStream in = new BufferedInputStream(file.getContents());
		try {
			byte buffer[] = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				Policy.checkCancelled(monitor);
				out.write(buffer, 0, len);
			}
		} finally {
			// Runs even when cancellation or a write failure ends the copy, so the workspace file
			// stream is always released.
			in.close();
		}
	}

	private void filterOutputFolders(IProject project) throws CoreException {
		if (JdtUtils.isJavaProject(project)) {
			IJavaProject javaProject = JavaCore.create(project);
			// Source entries can carry their own output folder; a null output location means the
			// entry uses the project default, which is added separately below.
			for (IClasspathEntry entry : javaProject.getResolvedClasspath(true)) {
				IPath outputPath = entry.getOutputLocation();
				if (outputPath != null) {
					filter.add(outputPath);
				}
			}
			IPath outputPath = javaProject.getOutputLocation();
			if (outputPath != null) {
				filter.add(outputPath);
			}
		}
	}

	public boolean select(IResource resource) {
		// Only an exact path match excludes a resource; files below an output folder are never
		// reached because visit returns false for the folder itself.
		return !this.filter.contains(resource.getFullPath());
	}

	public boolean visit(IResource resource) throws CoreException {
		// The project root gets no entry, but returning true still lets the walk descend into its
		// members.
		if (resource instanceof IProject) {
			return true;
		}
		if (!select(resource)) {
			return false;
		}
		// Relative to the project, so a file at /proj/src/A.java is stored as src/A.java without
		// the project name.
		String path = resource.getProjectRelativePath().toString();

		try {
			if (resource instanceof IFile) {
				ZipEntry entry = new ZipEntry(path);
				out.putNextEntry(entry);
				addFile((IFile) resource);
				out.closeEntry();
			} else if (resource instanceof IFolder) {
				// The trailing slash is what marks a zip entry as a directory.
				ZipEntry entry = new ZipEntry(path + "/");
				out.putNextEntry(entry);
				out.closeEntry();
			}
		} catch (IOException e) {
			// Reports the failing path as a CoreException because visit may only throw
			// CoreException.
			throw new CoreException(new Status(IStatus.ERROR,
					"com.velrerix.sts.core",
					"Could not add \"" + path + "\" to archive.", e));
		}
		
		return true;
	}
	
}
