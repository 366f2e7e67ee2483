/*
 * Runs supertype resolution and caller lookups for figures in a single background system job, so
 * painting never waits on a search. Requests put figures into a shared pending set guarded by its
 * own lock, and a short delay lets several requests share one run. The first request also
 * registers a Java model listener that drops all cached callers on any change. A run drains the
 * pending set until it stays empty, fills the callers cache, and then refreshes each canvas whose
 * figures gained relations.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.model.common.members.IModelMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.JavaCore;

/**
 * Looks up, in the background, the relations of figures that their lines need: the supertypes of a figure not
 * resolved yet, and the callers of its methods. The callers are kept until the Java model changes and then looked
 * up again when asked for; a canvas whose figures got new relations is refreshed.
 */
final class RelationSearch extends Job {

	/**
	 * Callers cached per method, shared by all figures and canvases; it is written by the job and
	 * read by painting code, hence a concurrent map. An empty list means a search was done and
	 * found nothing.
	 */
	private static final Map<IModelMethod, List<IModelMethod>> CALLERS = new ConcurrentHashMap<IModelMethod, List<IModelMethod>>();

	/**
	 * Figures waiting for a search; every access synchronizes on this set, which also guards
	 * listening. A figure requested twice before a run is searched once.
	 */
	private static final Set<Figure> PENDING = new LinkedHashSet<Figure>();

	/**
	 * The single job instance that every request schedules.
	 */
	private static final RelationSearch JOB = new RelationSearch();

	/**
	 * Whether the element-changed listener was registered; it is set once and never reset.
	 */
	private static boolean listening;

	private RelationSearch() {
		super(RelationSearch.class.getSimpleName());
		setSystem(true);
		setPriority(DECORATE);
	}

	/**
	 * @param figure the figure of the method
	 * @param method a method
	 * @return its callers as found so far, empty if not searched yet; then they are looked up for the figure
	 */
	static List<IModelMethod> callersOf(Figure figure, IModelMethod method) {
		// A null method is never looked up and returns an empty list without scheduling a search.
		List<IModelMethod> callers = method == null ? null : CALLERS.get(method);
		if (callers == null && method != null) {
			request(figure);
		}
		return callers == null ? Collections.<IModelMethod> emptyList() : callers;
	}

	/**
	 * Asks for the relations of a figure.
	 * 
	 * @param figure the figure
	 */
	static void request(Figure figure) {
		synchronized (PENDING) {
			// Registering inside the lock ensures the listener is added only once, even when
			// requests race.
			if (!listening) {
				listening = true;
				JavaCore.addElementChangedListener(new IElementChangedListener() {

					@Override
					public void elementChanged(ElementChangedEvent event) {
						CALLERS.clear();
					}
				}, ElementChangedEvent.POST_CHANGE);
			}
			PENDING.add(figure);
		}
		// The 100 ms delay lets a burst of requests, such as one per painted row, be handled by a
		// single run.
		JOB.schedule(100);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		Set<FigureRoot> changed = new LinkedHashSet<FigureRoot>();
		// Looping until the pending set is empty picks up figures requested while an earlier batch
		// was being searched.
		while (!monitor.isCanceled()) {
			List<Figure> figures;
			synchronized (PENDING) {
				if (PENDING.isEmpty()) {
					break;
				}
				// The batch is copied and the set cleared under the lock, so the slow searches
				// below run without holding it and new requests can still be added.
				figures = new ArrayList<Figure>(PENDING);
				PENDING.clear();
			}
			for (Figure figure : figures) {
				// Detached figures are skipped; after cancellation the remaining figures are only
				// skipped, and the loop then ends at the next check.
				if (figure.isDetached() || monitor.isCanceled()) {
					continue;
				}
				boolean found = figure.resolveSuperTypes(false);
				for (ElementFigure row : figure.getMethodRows()) {
					IModelMethod method = (IModelMethod) row.getModelMember();
					// Methods already cached are not searched again, and methods that no longer
					// exist are neither searched nor cached.
					if (CALLERS.containsKey(method) || !method.exists()) {
						continue;
					}
					List<IModelMethod> callers = method.getCallers(monitor);
					// A null result is cached as an empty list, so the method counts as searched
					// and does not trigger another request.
					callers = callers == null ? Collections.<IModelMethod> emptyList() : callers;
					CALLERS.put(method, callers);
					// A canvas is refreshed only if supertypes were resolved or some method has at
					// least one caller.
					found |= !callers.isEmpty();
				}
				if (found && figure.canvas != null) {
					changed.add(figure.canvas);
				}
			}
		}
		if (!changed.isEmpty()) {
			// Drawing states are invalidated before the changed canvases refresh, so the refresh
			// does not work from layouts made before the new relations arrived.
			DrawingState.invalidateAll();
			for (FigureRoot canvas : changed) {
				canvas.refreshAll();
			}
		}
		return Status.OK_STATUS;
	}
}
