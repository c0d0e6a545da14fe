/*
 * Runs the JUnit Jupiter classes named in test.classes inside a running workbench and turns the
 * outcome into the exit code. start blocks in super.start while the workbench runs, so postStartup
 * starts a separate "tests" thread that can drive the UI through syncExec without blocking the UI
 * thread. When that thread ends, normally or by a throwable, it queues a workbench close on the UI
 * thread. That close lets super.start return, and start then reads the ok flag.
 */
package com.ibm.notes.client.tests;

import com.ibm.rcp.platform.NotesClientAdvisor;
import com.ibm.rcp.platform.NotesClientApplication;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

/**
 * Starts the Notes client as the stand-in host does, then runs the test classes named by the
 * system property test.classes on a non-UI thread, prints "N passed, N failed" and closes the workbench.
 */
public class TestApplication extends NotesClientApplication {

	/**
	 * Written by the tests thread and read by start after the workbench closes; volatile makes the
	 * write visible across threads. It stays false if runTests throws.
	 */
	private volatile boolean ok;

	public Object start(IApplicationContext context) throws Exception {
		super.start(context);
		// Any run that did not set ok gives exit code 1.
		return ok ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	protected NotesClientAdvisor createAdvisor() {
		return new NotesClientAdvisor() {
			public void postStartup() {
				super.postStartup();
				Thread runner = new Thread("tests") {
					public void run() {
						try {
							ok = runTests();
						} catch (Throwable e) {
							e.printStackTrace();
						} finally {
							// In finally, so the application ends even when the tests throw;
							// asyncExec runs the close on the UI thread.
							PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
								public void run() {
									PlatformUI.getWorkbench().close();
								}
							});
						}
					}
				};
				runner.start();
			}
		};
	}

	private boolean runTests() throws ClassNotFoundException {
		List selectors = new ArrayList();
		// Comma-separated class names with blanks skipped, e.g. "a.B, ,c.D" gives two selectors;
		// an unknown name throws ClassNotFoundException and leaves ok false.
		String[] names = System.getProperty("test.classes", "").split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i].trim().length() > 0) {
				selectors.add(DiscoverySelectors.selectClass(Class.forName(names[i].trim())));
			}
		}
		// Auto-registration is off, so only the Jupiter engine added here runs, whatever other
		// engines are on the classpath.
		LauncherConfig config = LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build();
		Launcher launcher = LauncherFactory.create(config);
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
		TestExecutionSummary summary = listener.getSummary();
		// Prints each failure with at most 25 stack-trace lines.
		summary.printFailuresTo(new PrintWriter(System.out, true), 25);
		long passed = summary.getTestsSucceededCount();
		long failed = summary.getTotalFailureCount();
		System.out.println(passed + " passed, " + failed + " failed");
		// At least one pass is required, so an empty or missing test.classes counts as a failed
		// run.
		return failed == 0 && passed > 0;
	}
}
