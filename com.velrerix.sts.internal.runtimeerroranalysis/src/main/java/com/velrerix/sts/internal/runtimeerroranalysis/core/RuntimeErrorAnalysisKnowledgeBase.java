/*
 * Keeps a local directory of runtime error analysis XML files in the plugin's state location and
 * parses them into an in-memory list. On construction the directory is filled from the zip
 * packaged in the bundle when it is missing, never filled, or older than the bundle, and then
 * every XML file in it is read through XmlRuntimeErrorAnalysisExternalizer. update downloads a zip
 * from a configured URL, unpacks it into the same directory and reloads the list. Two preference
 * values record when the packaged zip was last unpacked and the remote zip's last-modified value.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.core;

import com.velrerix.sts.core.HttpUtil;
import com.velrerix.sts.core.ResourceProvider;
import com.velrerix.sts.internal.runtimeerroranalysis.RuntimeErrorAnalysisPlugin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class loads known runtime error analyses from the XML files located in
 * the plugin.
 * 
 */
public class RuntimeErrorAnalysisKnowledgeBase {
	
	
	/**
	 * Stores a value that represents the date/time that the KB was last initialized from the plugin's data
	 */
	private static final String DATE_LAST_POPULATED_FROM_PLUGIN_KEY = "dateInitializedFromPlugin";
	
	
	/**
	 * Holds the remote zip's last-modified value as a decimal string; update compares it as text,
	 * so a stored "12345" counts as up to date only when the server reports exactly 12345.
	 */
	private static final String KB_LAST_MODIFIED_DATE_PREFERENCE_KEY = "kbLastModifiedDate";
	
	public static final String RESOURCE_KNOWLEDGE_BASE = "knowledge.base";

	 /**
     * Relative to the plugin's location, path to the KB zip file that comes default with the plugin. 
     */
    private static final String PACKAGED_KB_ZIP_LOCATION = "runtimeerroranalysis/kb.zip";
	
    /**
     * Name of the subdirectory under the plugin's state location that holds the unpacked XML
     * files.
     */
    private static final String LOCAL_ANALYSIS_KB_DIRECTORY = "runtimeerroranalysis";
    
	/**
	 * Refilled in place by loadErrorAnalyses; getErrorAnalyses hands out a read-only view of this
	 * same list, so holders of that view see later reloads.
	 */
	private final List<RuntimeErrorAnalysis> errorAnalyses = new ArrayList<RuntimeErrorAnalysis>();
	

	/**
	 * Unpacks the packaged zip if needed and parses the directory right away, so construction
	 * throws CoreException when either step fails.
	 */
	public RuntimeErrorAnalysisKnowledgeBase() throws CoreException {
		loadErrorAnalyses();
	}
	
	/**
	 * Copies only the entry the stream is positioned on, because ZipInputStream.read returns -1 at
	 * the end of that entry and ends the loop; an existing file at the path is overwritten.
	 */
	private void createKbFileFromCurrentZipEntry(ZipInputStream zipInputStream,
			String newKbEntryFilePath) throws IOException, FileNotFoundException {
		File localFile = new File(newKbEntryFilePath);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(localFile));
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = zipInputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			out.close();
		}
	}
	
	
	public List<RuntimeErrorAnalysis> getErrorAnalyses() {
		return Collections.unmodifiableList(errorAnalyses);
	}
	
	/**
	 * Returns just the name of the file that represents the specified zip entry.
	 * @param zipEntry
	 * @return file name, e.g. "test.xml"
	 */
	private String getFileName(ZipEntry zipEntry) {
		String zipEntryName = zipEntry.getName();
		String fileName = zipEntryName;
		// Both separator styles are checked, the forward slash last, so "kb/win\a.xml" ends as
		// "a.xml"; a separator at index 0 is not counted, so "/a.xml" is returned unchanged.
		int lastSeparatorIndex = zipEntryName.lastIndexOf("\\");
		if (lastSeparatorIndex > 0) {
			fileName = zipEntryName.substring(lastSeparatorIndex + 1);
		}
		lastSeparatorIndex = zipEntryName.lastIndexOf("/");
		if (lastSeparatorIndex > 0) {
			fileName = zipEntryName.substring(lastSeparatorIndex + 1);
		}
		return fileName;
	}
	
	
	private File getLocalKbDir() {
		IPath path = Platform.getStateLocation(RuntimeErrorAnalysisPlugin.getDefault().getBundle());
        File kbDir = new File(path.toOSString() + File.separator + LOCAL_ANALYSIS_KB_DIRECTORY);
        return kbDir;
	}
	
	/**
	 * True in three cases: the local directory is missing, the stored populate time is 0 (the
	 * store's value when the key was never set), or the bundle was modified after that time, e.g.
	 * stored 1000 and bundle 2000.
	 */
	private boolean initializationFromPluginDataRequired() {
		File localKbDir = getLocalKbDir();
		if (!localKbDir.exists()) {
			return true;
		}
		long lastUpdateTimeMillis = RuntimeErrorAnalysisPlugin.getDefault().getPreferenceStore().getLong(DATE_LAST_POPULATED_FROM_PLUGIN_KEY);
		if (lastUpdateTimeMillis == 0L) {
			return true;
		}
		Date pluginDate = new Date(RuntimeErrorAnalysisPlugin.getDefault().getBundle().getLastModified());
		Date lastUpdateDate = new Date(lastUpdateTimeMillis);
		if (pluginDate.after(lastUpdateDate)) {
			return true;
		}
		return false;
	}
	
	private void initializeLocalKbFromPluginData() throws CoreException {
		File localKbDir = getLocalKbDir();
		if (!localKbDir.exists()) {
        	localKbDir.mkdir();
        }
        URL kbZipUrl = RuntimeErrorAnalysisPlugin.getDefault().getBundle().getResource(PACKAGED_KB_ZIP_LOCATION);
        try {
        	writeZipContentsToLocalKb(kbZipUrl.openStream());
        	// The populate time is stored only after the zip is fully unpacked, so a failed unpack
        	// is retried on the next load.
        	RuntimeErrorAnalysisPlugin.getDefault().getPreferenceStore().setValue(DATE_LAST_POPULATED_FROM_PLUGIN_KEY, new Date().getTime());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not open zip file input stream", e));
		}
	}
	
	private void loadErrorAnalyses() throws CoreException {
		// Cleared first so a reload replaces the list rather than appending; files left in the
		// directory by earlier unpacks are read again along with new ones.
		errorAnalyses.clear();
		
		// Is the KB local KB uninitialized or out of date with respect to the plugin's packaged KB?
		if (initializationFromPluginDataRequired()) {
			initializeLocalKbFromPluginData();
		}
		
		XmlRuntimeErrorAnalysisExternalizer externalizer = new XmlRuntimeErrorAnalysisExternalizer();
		List<RuntimeErrorAnalysis> persistentAnalyses = externalizer.readRuntimeErrorAnalysesFromDirectory(getLocalKbDir().getPath());
		
		errorAnalyses.addAll(persistentAnalyses);
	}
	
	public IStatus update(IProgressMonitor monitor) throws CoreException {
		// Skips the download only when the server reports a last-modified value other than -1 that
		// equals the stored string; otherwise it downloads, unpacks over the existing files and
		// reloads. The value is stored only after that succeeds, so a failed run downloads again
		// next time, and a -1 is never stored.
		String lastModifiedPreferenceValue = RuntimeErrorAnalysisPlugin.getDefault().getPreferenceStore().getString(KB_LAST_MODIFIED_DATE_PREFERENCE_KEY);
		String url = ResourceProvider.getUrl(RESOURCE_KNOWLEDGE_BASE);
		URI uri;
		try {
			uri = new URI(url);
		}
		catch (URISyntaxException e) {
			throw new CoreException(new Status (IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", NLS.bind("The specified knowledge base URL ''{0}'' is not valid.", url)));
		}
		long lastModified = HttpUtil.getLastModified(uri, monitor);
		if (lastModified!= -1 && lastModifiedPreferenceValue != null && lastModifiedPreferenceValue.equals(""+lastModified)) {
			return new Status(IStatus.INFO, "com.velrerix.sts.ide.ui", "The knowledge base is already up to date.");
		}
		else {
			try {
				InputStream in = HttpUtil.stream(uri, monitor);
				try {
					writeZipContentsToLocalKb(in);
					loadErrorAnalyses();
					if (lastModified != -1) {
						RuntimeErrorAnalysisPlugin.getDefault().getPreferenceStore().setValue(KB_LAST_MODIFIED_DATE_PREFERENCE_KEY, ""+lastModified);
					}
				}
				finally {
					in.close();
				}
			}
			catch (IOException e) {
				throw new CoreException(new Status (IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", NLS.bind("Failed to connect to {0}", uri)));
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Writes only entries whose full name ends in ".xml", each flattened to its bare file name, so
	 * same-named files from different zip folders overwrite each other and the later entry wins.
	 * The given stream is closed through the ZipInputStream whether reading succeeds or fails.
	 */
	private void writeZipContentsToLocalKb(InputStream zipFileInputStream) throws CoreException {
		File localKbDir = getLocalKbDir();
		if (!localKbDir.exists()) {
    		localKbDir.mkdir();
    	}
		
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(zipFileInputStream);
			
			ZipEntry currZipEntry;
			while ((currZipEntry = zipInputStream.getNextEntry()) != null) {
				String zipEntryFileName = getFileName(currZipEntry);
				if (currZipEntry.getName().endsWith(".xml")) {
					String newKbFilePath = getLocalKbDir().getPath() + File.separator + zipEntryFileName;
					createKbFileFromCurrentZipEntry(zipInputStream, newKbFilePath);
				}
			}
			
			
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read KB zip", e));
		} finally {
			try {
				if (zipInputStream != null) zipInputStream.close();
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not close KB zip stream", e));
			}
		}
	}
}
