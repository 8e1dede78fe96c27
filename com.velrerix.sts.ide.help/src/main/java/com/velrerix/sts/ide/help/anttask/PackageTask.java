/*
 * Ant task that turns each tutorial folder into a flat zip. For every file a file set includes,
 * its parent folder is read as a TutorialData, and that folder's top-level files are written to an
 * archive named from the descriptor's id and version. The first failure stops the whole build with
 * a BuildException.
 */
package com.velrerix.sts.ide.help.anttask;

import com.velrerix.sts.internal.ide.help.tutorial.TutorialData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.core.runtime.CoreException;

/**
 * Ant task that packages each tutorial whose tutorial.xml its file sets hold: the files of the
 * tutorial's folder go into &lt;id&gt;-&lt;version&gt;.zip in the destination folder.
 */
public class PackageTask extends Task {

	private final List<FileSet> fileSets = new ArrayList<FileSet>();

	private String baseUrl;

	private File dest;

	public void addFileset(FileSet fileSet) {
		fileSets.add(fileSet);
	}

	/**
	 * The URL that the packaged tutorials will be downloaded from, which the log names.
	 */
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setDest(File dest) {
		this.dest = dest;
	}

	@Override
	public void execute() throws BuildException {
		for (FileSet fileSet : fileSets) {
			DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
			for (String name : scanner.getIncludedFiles()) {
				// Only the parent folder matters, because TutorialData reads tutorial.xml from it
				// whatever the included file is named.
				TutorialData data = new TutorialData(new File(scanner.getBasedir(), name).getParentFile());
				try {
					data.read();
					// For example, id intro and version 1.0 give intro-1.0.zip in dest, replacing
					// any earlier archive of that name.
					File zip = new File(dest, data.getDescriptor().getId() + "-" + data.getDescriptor().getVersion() + ".zip");
					write(data.getPath(), zip);
					// baseUrl is prefixed as it stands with no separator added, so it must end
					// with one for the logged location to be whole.
					log("Packaged " + (baseUrl != null ? baseUrl : "") + zip.getName());
				} catch (CoreException e) {
					throw new BuildException(e.getMessage(), e);
				} catch (IOException e) {
					throw new BuildException("Could not package " + data.getPath(), e);
				}
			}
		}
	}

	private void write(File folder, File zip) throws IOException {
		dest.mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			// Subfolders are skipped and entries carry bare file names, so the archive has no
			// directory structure.
			for (File file : folder.listFiles()) {
				if (file.isFile()) {
					out.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
					out.closeEntry();
				}
			}
		} finally {
			out.close();
		}
	}

}
