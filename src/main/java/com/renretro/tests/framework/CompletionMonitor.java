/*
 * Lets a test thread block until a long-running operation calls done() on this progress monitor,
 * and fails the owning test if that takes longer than TIMEOUT seconds. A one-shot latch links the
 * two sides: done() releases it, and waitForCompletion waits on it.
 */
package com.renretro.tests.framework;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A progress monitor a test can wait on until the work it was given to is done.
 */
public class CompletionMonitor extends NullProgressMonitor {

	/** How long a test waits, in seconds. */
	public static final int TIMEOUT = 60;

	private final PluginTestCase owner;
	/**
	 * With a count of 1, the first done() releases every waiter, later calls change nothing, and a
	 * wait that starts after done returns at once.
	 */
	private final CountDownLatch finished = new CountDownLatch(1);

	/**
	 * @param owner the test that waits
	 */
	public CompletionMonitor(PluginTestCase owner) {
		this.owner = owner;
	}

	@Override
	public void done() {
		finished.countDown();
	}

	/**
	 * Waits until done() was called; fails the owner's test after {@link #TIMEOUT} seconds.
	 */
	public void waitForCompletion() throws InterruptedException {
		// await returns false on timeout, and that becomes a failure naming the owner's test; a
		// job that never calls done fails after 60 s.
		if (!finished.await(TIMEOUT, TimeUnit.SECONDS)) {
			Assert.fail(owner.getDescription() + ": not done after " + TIMEOUT + " s");
		}
	}
}
