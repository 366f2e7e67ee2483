/*
 * Runs the tests as an Eclipse application. start opens the IDE workbench on a new display and,
 * once startup is done, runs TestSupport.run on a separate thread, which then closes the
 * workbench. createAndRunWorkbench blocks until that close, after which the exit code set by the
 * runner is returned.
 */
package com.renretro.tests.framework;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

/**
 * Starts the IDE workbench, runs {@link TestSupport#run()} once it is up and closes it again.
 * Exits with 0 when every test passed, 1 when some failed, 2 when the run itself broke.
 */
public class TestApplication implements IApplication {

	/**
	 * Stays 2 unless the runner finishes; written by the runner thread and read here after the
	 * workbench ends, hence volatile.
	 */
	private volatile int code = 2;

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					super.postStartup();
					// the tests wait for the UI thread, so they run beside it
					Thread runner = new Thread(new Runnable() {
						public void run() {
							try {
								code = TestSupport.run() == 0 ? 0 : 1;
							} catch (Throwable t) {
								t.printStackTrace(System.out);
							} finally {
								// Closing is posted to the UI thread in every case, so start
								// returns even after the run throws.
								display.asyncExec(new Runnable() {
									public void run() {
										PlatformUI.getWorkbench().close();
									}
								});
							}
						}
					}, "renretro-tests");
					// As a daemon thread it does not keep the JVM alive.
					runner.setDaemon(true);
					runner.start();
				}
			});
		} finally {
			display.dispose();
		}
		return Integer.valueOf(code);
	}

	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					if (!display.isDisposed()) {
						PlatformUI.getWorkbench().close();
					}
				}
			});
		}
	}
}
