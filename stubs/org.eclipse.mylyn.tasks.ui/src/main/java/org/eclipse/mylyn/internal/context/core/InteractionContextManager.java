/*
 * Stand-in for Mylyn (not served in a current version by any registry): only the members that
 * the project calls.
 */
package org.eclipse.mylyn.internal.context.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.mylyn.context.core.IInteractionContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the context of the active task; while it is active, each file whose editor is activated
 * becomes interesting.
 */
public class InteractionContextManager {

	private InteractionContext activeContext;

	private final IPartListener2 editorListener = new IPartListener2() {
		public void partActivated(IWorkbenchPartReference reference) {
			if (activeContext != null && reference.getPart(false) instanceof IEditorPart) {
				IFile file = ((IEditorPart) reference.getPart(false)).getEditorInput().getAdapter(IFile.class);
				if (file != null && !activeContext.getInteresting().contains(file.getFullPath().toString())) {
					activeContext.getInteresting().add(file.getFullPath().toString());
				}
			}
		}
	};

	public IInteractionContext getActiveContext() {
		return activeContext;
	}

	/** The active context of the handle, or the one stored for it. */
	public IInteractionContext getContext(String handleIdentifier) {
		if (activeContext != null && activeContext.getHandleIdentifier().equals(handleIdentifier)) {
			return activeContext;
		}
		return ContextCorePlugin.getContextStore().loadContext(handleIdentifier);
	}

	public void activateContext(String handleIdentifier) {
		activeContext = ContextCorePlugin.getContextStore().loadContext(handleIdentifier);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			window.getPartService().addPartListener(editorListener);
		}
	}

	public void deactivateContext(String handleIdentifier) {
		if (activeContext != null && activeContext.getHandleIdentifier().equals(handleIdentifier)) {
			ContextCorePlugin.getContextStore().saveContext(activeContext);
			activeContext = null;
		}
	}

	public void deleteContext(String handleIdentifier) {
		if (activeContext != null && activeContext.getHandleIdentifier().equals(handleIdentifier)) {
			activeContext.getInteresting().clear();
		}
		ContextCorePlugin.getContextStore().getFileForContext(handleIdentifier).delete();
	}

}
