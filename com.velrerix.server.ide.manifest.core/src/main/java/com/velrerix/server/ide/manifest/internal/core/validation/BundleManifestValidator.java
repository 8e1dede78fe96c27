/*
 * Validates a project's META-INF/MANIFEST.MF. It clears the project's markers of this type, then
 * reads the file as UTF-8 into a BundleManifest. It runs every registered header rule against one
 * shared context and turns each collected problem into an info marker on the file. Because the
 * markers are removed before the file is looked for, a project whose manifest is gone ends with
 * none.
 */
package com.velrerix.server.ide.manifest.internal.core.validation;

import com.velrerix.server.ide.manifest.internal.core.model.BundleManifest;
import com.velrerix.server.ide.manifest.internal.core.validation.rules.AbstractBundleManifestHeaderRule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.springframework.ide.eclipse.core.model.IResourceModelElement;
import org.springframework.ide.eclipse.core.model.validation.IValidationContext;
import org.springframework.ide.eclipse.core.model.validation.IValidator;
import org.springframework.ide.eclipse.core.model.validation.ValidationProblemAttribute;

/**
 * Validates a bundle project's META-INF/MANIFEST.MF with the header rules registered at the
 * extension point com.velrerix.server.ide.manifest.core.rules, and shows their problems as markers
 * on the manifest.
 */
public class BundleManifestValidator implements IValidator {

	public static final String MARKER_TYPE = "com.velrerix.server.ide.manifest.core.problemmarker";

	public static final String PROBLEM_ID = "problemId";

	public void validate(IProject project, IProgressMonitor monitor) throws CoreException {
		final IFile file = project.getFile("META-INF/MANIFEST.MF");
		// Deleting before the existence check means a removed manifest also loses its stale
		// markers; DEPTH_INFINITE clears them on all of the project's resources.
		project.deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
		if (!file.exists()) {
			return;
		}
		IResourceModelElement element = new IResourceModelElement() {
			public IResource getElementResource() {
				return file;
			}
		};
		// The cast holds only while createContext, which subclasses may override, returns this
		// context type.
		BundleManifestValidationContext context = (BundleManifestValidationContext) createContext(element, element);
		try {
			InputStream in = file.getContents();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// The whole file is buffered because Document needs the full text; the bytes are
				// decoded as UTF-8 regardless of any charset the file declares.
				context.setBundleManifest(new BundleManifest(new Document(new String(out.toByteArray(), StandardCharsets.UTF_8))));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.server.ide.manifest.core", "Could not read " + file, e));
		}
		// Each rule is instantiated afresh from its extension's class attribute. A class that is
		// not an AbstractBundleManifestHeaderRule fails the cast. A CoreException from creation
		// ends validation before any marker is created.
		for (IConfigurationElement rule : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.velrerix.server.ide.manifest.core.rules")) {
			((AbstractBundleManifestHeaderRule) rule.createExecutableExtension("class")).validate(context);
		}
		for (BundleManifestValidationContext.Problem problem : context.getProblems()) {
			IMarker marker = file.createMarker(MARKER_TYPE);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			marker.setAttribute(IMarker.MESSAGE, problem.message);
			marker.setAttribute(IMarker.LINE_NUMBER, problem.line);
			marker.setAttribute(PROBLEM_ID, problem.problemId);
			// Values are stored as strings through String.valueOf, so a null value becomes the
			// text 'null'.
			for (ValidationProblemAttribute attribute : problem.attributes) {
				marker.setAttribute(attribute.getKey(), String.valueOf(attribute.getValue()));
			}
		}
	}

	protected IValidationContext createContext(IResourceModelElement rootElement, IResourceModelElement contextElement) {
		return new BundleManifestValidationContext(rootElement, contextElement);
	}

}
