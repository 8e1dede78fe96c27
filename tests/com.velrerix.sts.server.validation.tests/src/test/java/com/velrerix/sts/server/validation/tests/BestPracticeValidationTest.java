/*
 * Checks that a full build of a bundle project that targets a runtime reports manifest
 * best-practice problems as info markers on the right lines. Setup runs once: it builds a runtime
 * home whose repository holds one jar exporting com.acme.api at 1.2, saves a runtime on it, and
 * creates the demo project with one builder, a facet file naming that runtime, and the manifest
 * below. problems() flattens the markers into "line id message" strings sorted by line.
 */
package com.velrerix.sts.server.validation.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.velrerix.server.ide.manifest.internal.core.validation.BundleManifestValidator;
import com.velrerix.sts.server.vmware.internal.core.VmServerVersionHelper;

public class BestPracticeValidationTest {

	private static final String MANIFEST = "Manifest-Version: 1.0\n"
			+ "Bundle-ManifestVersion: 2\n"
			+ "Bundle-SymbolicName: demo\n"
			+ "Import-Package: com.acme.api,\n"
			+ " com.acme.hidden,\n"
			+ " javax.sql,\n"
			+ " java.util.concurrent;version=\"1.0\",\n"
			+ " org.acme.open;version=\"1.0\"\n"
			+ "Import-Bundle: com.acme.bundle;version=\"1.5\"\n"
			+ "Import-Library: org.acme.library\n"
			+ "Require-Bundle: org.acme.required\n";

	/**
	 * Created once and shared by the test and problems().
	 */
	private static IProject project;

	@BeforeAll
	public static void createBundleProjectTargetingRuntime() throws Exception {
		File home = Files.createTempDirectory("dm-server").toFile();
		File bundles = new File(home, "repository/bundles/usr");
		bundles.mkdirs();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The jar holds only a manifest that exports com.acme.api at version 1.2.
		manifest.getMainAttributes().putValue("Export-Package", "com.acme.api;version=\"1.2\"");
		new JarOutputStream(new FileOutputStream(new File(bundles, "acme.jar")), manifest).close();
		// The id "dm10" is the name the project's facet file refers to.
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(VmServerVersionHelper.SERVER_SHARED_10).createRuntime("dm10", null);
		runtime.setLocation(new Path(home.getPath()));
		runtime.save(true, null);

		project = ResourcesPlugin.getWorkspace().getRoot().getProject("demo");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		ICommand command = description.newCommand();
		command.setBuilderName("org.springframework.ide.eclipse.core.springbuilder");
		// This builder is the only entry in the build spec, so the full build below runs just that
		// builder.
		description.setBuildSpec(new ICommand[] { command });
		project.setDescription(description, null);
		// IFolder.create fails on an existing folder, so .settings is created only when it is
		// absent.
		if (!project.getFolder(".settings").exists()) {
			project.getFolder(".settings").create(true, true, null);
		}
		write(project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"),
				"<faceted-project><runtime name=\"dm10\"/></faceted-project>");
		project.getFolder("META-INF").create(true, true, null);
		write(project.getFile("META-INF/MANIFEST.MF"), MANIFEST);
	}

	@Test
	public void buildReportsBestPracticeProblemsOnTheirLines() throws Exception {
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// Five markers are expected, each given as line number, problem id and message, in line
		// order.
		assertEquals(Arrays.asList(
				"4 NON_VERSIONED_IMPORT_PACKAGE Package import 'com.acme.api' should be versioned",
				"8 NON_VERSIONED_IMPORT_PACKAGE Package import 'org.acme.open' with version range 1.0.0 should specify an upper version bound",
				"9 NON_VERSIONED_IMPORT_BUNDLE Bundle import 'com.acme.bundle' with version range 1.5.0 should specify an upper version bound",
				"10 NON_VERSIONED_IMPORT_LIBRARY Library import 'org.acme.library' should be versioned",
				"11 NON_VERSIONED_REQUIRE_BUNDLE Require-Bundle 'org.acme.required' should be versioned"), problems());
	}

	private static List<String> problems() throws Exception {
		List<String> problems = new ArrayList<String>();
		for (IMarker marker : project.findMarkers(BundleManifestValidator.MARKER_TYPE, true, IResource.DEPTH_INFINITE)) {
			// Every marker must have info severity; the -1 default makes a marker with no severity
			// fail.
			assertEquals(IMarker.SEVERITY_INFO, marker.getAttribute(IMarker.SEVERITY, -1));
			problems.add(marker.getAttribute(IMarker.LINE_NUMBER, 0) + " " + marker.getAttribute(BundleManifestValidator.PROBLEM_ID, "")
					+ " " + marker.getAttribute(IMarker.MESSAGE, ""));
		}
		// Sorts numerically by the leading line number: as plain strings "10 ..." would sort
		// before "4 ...". Entries on the same line keep their order, since Collections.sort is
		// stable.
		Collections.sort(problems, new Comparator<String>() {
			public int compare(String a, String b) {
				return Integer.parseInt(a.substring(0, a.indexOf(' '))) - Integer.parseInt(b.substring(0, b.indexOf(' ')));
			}
		});
		return problems;
	}

	private static void write(IFile file, String contents) throws Exception {
		// Fails if the file already exists; the true flag forces the write past workspace sync
		// checks.
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
	}

}
