/*
 * Runs the classes in TESTS in their listed order, one test method at a time, each on its own
 * thread with a time limit. All outcomes go into one TestResult, whose listener prints a RUN line
 * for each test and, on an error or failure, a FAIL line with the stack trace. run must not block
 * the UI thread, so when called there it restarts itself on a background thread.
 */
package com.renretro.tests.framework;

import com.renretro.structureviews.tests.BundleResourceTest;
import com.renretro.structureviews.tests.DiagramDrawingTests;
import com.renretro.structureviews.tests.DiagramFileTest;
import com.renretro.structureviews.tests.DiagramModelTest;
import com.renretro.structureviews.tests.DiagramTypeTest;
import com.renretro.structureviews.tests.DrawingTest;
import com.renretro.structureviews.tests.FilterScriptTest;
import com.renretro.structureviews.tests.FigureTest;
import com.renretro.structureviews.tests.InteractionTest;
import com.renretro.structureviews.tests.LayoutTest;
import com.renretro.structureviews.tests.LineGeometryTest;
import com.renretro.structureviews.tests.LineGeometryTests;
import com.renretro.structureviews.tests.ModelLookupTest;
import com.renretro.structureviews.tests.ModelTypeDisplayNameTest;
import com.renretro.structureviews.tests.ProjectRelativePathTest;
import com.renretro.structureviews.tests.SetupProjectTest;
import com.renretro.structureviews.tests.StructureViewTest;
import com.renretro.structureviews.tests.UiJobsTest;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestListener;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.eclipse.swt.widgets.Display;

/**
 * Runs the plug-in's tests inside the running workbench and prints a closing line
 * "N passed, N failed". The system property {@value #EXCLUDE} leaves tests out: a comma-separated
 * list of simple class names and ClassName.testMethod names.
 */
public final class TestSupport {

	/** The system property naming the tests left out. */
	public static final String EXCLUDE = "renretro.tests.exclude";

	/** How long a test may run, in seconds. */
	public static final int TIMEOUT = 120;

	/**
	 * The order here is the order in which the classes run.
	 */
	private static final Class<?>[] TESTS = { BundleResourceTest.class, DiagramDrawingTests.class,
			DiagramModelTest.class, DiagramTypeTest.class, LineGeometryTest.class, LineGeometryTests.class,
			ModelTypeDisplayNameTest.class, ProjectRelativePathTest.class, SetupProjectTest.class,
			StructureViewTest.class, UiJobsTest.class, DrawingTest.class, FigureTest.class, InteractionTest.class, LayoutTest.class,
			DiagramFileTest.class, ModelLookupTest.class, FilterScriptTest.class };

	private TestSupport() {
	}

	/**
	 * Runs the test in its own thread; a test still running after {@link #TIMEOUT} seconds is
	 * interrupted, and failed if it does not end then.
	 */
	private static void runWithTimeout(final Test test, final TestResult result) {
		// Named after the test, so a hung test's thread can be found in a thread dump.
		Thread t = new Thread(new Runnable() {
			public void run() {
				test.run(result);
			}
		}, test.toString());
		t.setDaemon(true);
		t.start();
		try {
			// Waits 120 s, then interrupts the test and waits 10 s more for it to react.
			t.join(TIMEOUT * 1000L);
			if (t.isAlive()) {
				t.interrupt();
				t.join(10000L);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the check below still runs.
			Thread.currentThread().interrupt();
		}
		if (t.isAlive()) {
			// The thread is a daemon, so a hung test does not stop the JVM from exiting; it is
			// counted as an error.
			result.addError(test, new AssertionFailedError("still running after " + TIMEOUT + " s, left behind"));
		}
	}

	/**
	 * Runs the tests. The tests wait for the UI thread, so on the UI thread they are started in a
	 * background thread instead.
	 * 
	 * @return the number of failed tests, or -1 when they were started in the background
	 */
	public static int run() {
		if (Display.getCurrent() != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					TestSupport.run();
				}
			}, "renretro-tests");
			t.setDaemon(true);
			t.start();
			return -1;
		}
		// E.g. "LayoutTest, FigureTest.testX" splits into LayoutTest and FigureTest.testX, because
		// spaces around the commas are dropped.
		List<String> excluded = Arrays.asList(System.getProperty(EXCLUDE, "").split("\\s*,\\s*"));
		TestResult result = new TestResult();
		result.addListener(new TestListener() {
			public void startTest(Test test) {
				System.out.println("  RUN  " + test);
			}

			public void addError(Test test, Throwable t) {
				System.out.println("  FAIL " + test);
				t.printStackTrace(System.out);
			}

			public void addFailure(Test test, AssertionFailedError t) {
				// Failures and errors are printed the same way.
				addError(test, t);
			}

			public void endTest(Test test) {
			}
		});
		for (Class<?> c : TESTS) {
			String name = c.getSimpleName();
			if (excluded.contains(name)) {
				continue;
			}
			Enumeration<Test> tests = new TestSuite(c).tests();
			while (tests.hasMoreElements()) {
				Test test = tests.nextElement();
				// A test that is not a TestCase, such as the warning JUnit adds for a class
				// without tests, is never left out by method name.
				if (!(test instanceof TestCase) || !excluded.contains(name + "." + ((TestCase) test).getName())) {
					runWithTimeout(test, result);
				}
			}
		}
		// runCount counts every started test, so the number passed is runCount minus failures and
		// errors; a test that timed out after starting counts as run and failed.
		int failed = result.failureCount() + result.errorCount();
		System.out.println((result.runCount() - failed) + " passed, " + failed + " failed");
		System.out.flush();
		return failed;
	}
}
