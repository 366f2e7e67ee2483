/*
 * Queues a message for the status line of the active workbench window with asyncExec, so any
 * thread may call it. The window is looked up only when the runnable runs, and nothing happens
 * without a running workbench.
 */
package com.renretro.core.util;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Shows messages in the status line of the active workbench window.
 */
public final class StatusLine {

	private StatusLine() {
	}

	/**
	 * Shows the message; may be called from any thread.
	 */
	public static void show(final String message) {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				// Only an ApplicationWindow offers setStatus; any other window leaves the message
				// unshown.
				if (w instanceof ApplicationWindow) {
					((ApplicationWindow) w).setStatus(message);
				}
			}
		});
	}
}
