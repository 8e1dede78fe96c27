/*
 * Stand-in for WTP server UI (not served by any registry): the plain host part that lets a user
 * make runtimes and servers, start, debug, stop and publish them.
 */
package org.eclipse.wst.server.ui.internal.view.servers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.ui.internal.wizard.TaskWizard;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/**
 * The Servers view: the saved servers with their runtime and state, and the actions New Runtime,
 * New Server, Add Project, Start, Debug, Stop and Publish. Start and Debug act on a stopped server,
 * Stop on a starting or started one; Stop and Publish run in the background. The selected server is
 * the view's selection.
 */
public class ServersView extends ViewPart {

	private static final String PLUGIN_ID = "org.eclipse.wst.server.core";

	private TableViewer viewer;

	private final List<ServerAction> actions = new ArrayList<ServerAction>();

	private final Runnable changed = new Runnable() {
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!viewer.getTable().isDisposed()) {
						viewer.setInput(ServerCore.getServers());
						updateActions();
					}
				}
			});
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		for (String name : new String[] { "Server", "Runtime", "State" }) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
			column.setText(name);
			column.setWidth(220);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new ServerLabelProvider());
		viewer.setInput(ServerCore.getServers());
		getSite().setSelectionProvider(viewer);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateActions();
			}
		});
		Server.LISTENERS.add(changed);
		actions.add(new ViewAction("New Runtime...") {
			void run(IServer server) throws CoreException {
				newRuntime();
			}
		});
		actions.add(new ViewAction("New Server...") {
			void run(IServer server) throws CoreException {
				newServer();
			}
		});
		actions.add(new ServerAction("Add Project...") {
			void run(IServer server) throws CoreException {
				addProject((IServerWorkingCopy) server);
			}
		});
		actions.add(new LaunchAction("Start", ILaunchManager.RUN_MODE));
		actions.add(new LaunchAction("Debug", ILaunchManager.DEBUG_MODE));
		actions.add(new ServerAction("Stop") {
			@Override
			boolean enabledFor(IServer server) {
				return server != null && server.getServerState() != IServer.STATE_STOPPED;
			}

			@Override
			boolean inBackground() {
				return true;
			}

			void run(IServer server) throws CoreException {
				((ServerBehaviourDelegate) server.loadAdapter(ServerBehaviourDelegate.class, null)).stop(false);
			}
		});
		actions.add(new ServerAction("Publish") {
			@Override
			boolean inBackground() {
				return true;
			}

			void run(IServer server) throws CoreException {
				IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, new NullProgressMonitor());
				if (!status.isOK()) {
					throw new CoreException(status);
				}
			}
		});
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		for (ServerAction action : actions) {
			toolBar.add(action);
		}
		updateActions();
	}

	/** Enables each action for the selected server. */
	private void updateActions() {
		IServer server = (IServer) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
		for (ServerAction action : actions) {
			action.setEnabled(action.enabledFor(server));
		}
	}

	@Override
	public void dispose() {
		Server.LISTENERS.remove(changed);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/** Picks a registered runtime type and opens the task wizard over the fragments registered for it. */
	void newRuntime() throws CoreException {
		IConfigurationElement type = (IConfigurationElement) choose("New Runtime", "Select the runtime type:", elements(PLUGIN_ID + ".runtimeTypes"));
		if (type == null) {
			return;
		}
		String typeId = type.getAttribute("id");
		final List<WizardFragment> fragments = new ArrayList<WizardFragment>();
		for (IConfigurationElement element : elements("org.eclipse.wst.server.ui.wizardFragments")) {
			if (Arrays.asList(element.getAttribute("typeIds").split(",")).contains(typeId)) {
				fragments.add((WizardFragment) element.createExecutableExtension("class"));
			}
		}
		List<String> names = new ArrayList<String>();
		for (IRuntime runtime : ServerCore.getRuntimes()) {
			names.add(runtime.getId());
		}
		IRuntimeWorkingCopy runtime = ServerCore.findRuntimeType(typeId).createRuntime(unique(type.getAttribute("name"), names), null);
		TaskModel model = new TaskModel();
		model.putObject(TaskModel.TASK_RUNTIME, runtime);
		WizardFragment root = new WizardFragment() {
			@Override
			protected void createChildFragments(List<WizardFragment> list) {
				list.addAll(fragments);
			}
		};
		new WizardDialog(getSite().getShell(), new TaskWizard("New Runtime", root, model)).open();
	}

	/**
	 * Picks a saved runtime and saves a server of the server type registered for its runtime type.
	 * A runtime's conf folder is linked into the workspace as the server's configuration
	 * (Servers/<server>-config).
	 */
	void newServer() throws CoreException {
		IRuntime runtime = (IRuntime) choose("New Server", "Select the runtime:", ServerCore.getRuntimes());
		if (runtime == null) {
			return;
		}
		String typeId = runtime.getRuntimeType().getId();
		for (IConfigurationElement type : elements(PLUGIN_ID + ".serverTypes")) {
			if (typeId.equals(type.getAttribute("runtimeTypeId"))) {
				List<String> names = new ArrayList<String>();
				for (IServer server : ServerCore.getServers()) {
					names.add(server.getName());
				}
				String name = unique(runtime.getName() + " server", names);
				IServerWorkingCopy server = ServerCore.findServerType(type.getAttribute("id")).createServer(name, null, runtime, null);
				IPath conf = runtime.getLocation() == null ? null : runtime.getLocation().append("conf");
				if (conf != null && conf.toFile().isDirectory()) {
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Servers");
					if (!project.exists()) {
						project.create(null);
					}
					project.open(null);
					IFolder folder = project.getFolder(name.replace('/', '_') + "-config");
					if (!folder.exists()) {
						folder.createLink(conf, IResource.NONE, null);
					}
					server.setServerConfiguration(folder);
				}
				server.save(true, null);
				return;
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No server type is registered for the runtime type " + typeId));
	}

	/** Picks a workspace project and adds it to the server as a module. */
	void addProject(IServerWorkingCopy server) throws CoreException {
		IProject project = (IProject) choose("Add Project", "Select the project:", ResourcesPlugin.getWorkspace().getRoot().getProjects());
		if (project != null) {
			server.modifyModules(new IModule[] { ServerUtil.getModule(project) }, new IModule[0], null);
			server.save(true, null);
		}
	}

	private Object choose(String title, String message, Object[] elements) {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getSite().getShell(), new ServerLabelProvider());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setElements(elements);
		return dialog.open() == Window.OK ? dialog.getFirstResult() : null;
	}

	private static IConfigurationElement[] elements(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(point);
	}

	/** The name, followed by " (2)", " (3)" and so on if it is taken. */
	private static String unique(String name, List<String> taken) {
		String unique = name;
		for (int i = 2; taken.contains(unique); i++) {
			unique = name + " (" + i + ")";
		}
		return unique;
	}

	/** Runs on the view's selected server if it is enabled for it, showing a failure in an error dialog. */
	private abstract class ServerAction extends Action {

		ServerAction(String text) {
			super(text);
		}

		abstract void run(IServer server) throws CoreException;

		/** Whether the action applies to the selected server, null if none is selected. */
		boolean enabledFor(IServer server) {
			return server != null;
		}

		/** Whether the action runs in a background job instead of the UI thread. */
		boolean inBackground() {
			return false;
		}

		@Override
		public void run() {
			final IServer server = (IServer) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
			if (!enabledFor(server)) {
				return;
			}
			if (!inBackground()) {
				runShowingFailure(server);
				return;
			}
			new Job(getText()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					runShowingFailure(server);
					return Status.OK_STATUS;
				}
			}.schedule();
		}

		private void runShowingFailure(IServer server) {
			try {
				run(server);
			}
			catch (final CoreException e) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						ErrorDialog.openError(getSite().getShell(), getText(), null, e.getStatus());
					}
				});
			}
		}
	}

	/** Launches the selected server, if it is stopped, in the mode. */
	private class LaunchAction extends ServerAction {

		private final String mode;

		LaunchAction(String text, String mode) {
			super(text);
			this.mode = mode;
		}

		@Override
		boolean enabledFor(IServer server) {
			return server != null && server.getServerState() == IServer.STATE_STOPPED;
		}

		@Override
		void run(IServer server) throws CoreException {
			DebugUITools.launch(server.getLaunchConfiguration(true, null), mode);
		}
	}

	/** An action of the view that needs no selected server. */
	private abstract class ViewAction extends ServerAction {

		ViewAction(String text) {
			super(text);
		}

		@Override
		boolean enabledFor(IServer server) {
			return true;
		}
	}

	/** Names of servers, runtimes, runtime types and projects; a server's runtime and state in the table. */
	private static class ServerLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getText(Object element) {
			if (element instanceof IServer) {
				return ((IServer) element).getName();
			}
			if (element instanceof IRuntime) {
				return ((IRuntime) element).getName();
			}
			if (element instanceof IProject) {
				return ((IProject) element).getName();
			}
			return ((IConfigurationElement) element).getAttribute("name");
		}

		public String getColumnText(Object element, int column) {
			IServer server = (IServer) element;
			if (column == 0) {
				return server.getName();
			}
			if (column == 1) {
				return server.getRuntime() == null ? "" : server.getRuntime().getName();
			}
			int state = server.getServerState();
			String text = state == IServer.STATE_STARTED ? "Started" : state == IServer.STATE_STARTING ? "Starting" : "Stopped";
			return server.shouldPublish() ? text + ", Republish" : text;
		}

		public Image getColumnImage(Object element, int column) {
			return null;
		}
	}
}
