/*
 * Lays the given types out on a near-square grid in name order. It then hands the resulting figure
 * records, together with the filter script and population method, to the XML writer that writes
 * the diagram file.
 */
package com.renretro.structureviews.diagram;

import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.io.DiagramXmlWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builds a new diagram file from a set of types: places one figure per type on a grid and writes the file.
 */
public class DiagramBuilder {

	/** Horizontal distance between two grid places, in diagram coordinates. */
	private static final int COLUMN_WIDTH = 250;

	/** Vertical distance between two grid places, in diagram coordinates. */
	private static final int ROW_HEIGHT = 200;

	/** Distance of the first place from the diagram origin. */
	private static final int MARGIN = 20;

	private final Set<IModelType> modelTypes;
	private final String filterScript;
	private final String populationMethod;

	/**
	 * Creates a builder.
	 * 
	 * @param modelTypes the types to show
	 * @param filterScript the filter script of the new diagram
	 * @param populationMethod how the types were chosen
	 */
	public DiagramBuilder(Set<IModelType> modelTypes, String filterScript, String populationMethod) {
		this.modelTypes = modelTypes;
		this.filterScript = filterScript;
		this.populationMethod = populationMethod;
	}

	/**
	 * Writes the diagram to the given file, the types in name order on a square grid.
	 * 
	 * @throws com.renretro.core.util.PersistenceException if the file cannot be written
	 */
	public void generate(IFile target) {
		// Null entries in the set are skipped, so they take no grid place.
		List<IModelType> types = new ArrayList<IModelType>();
		for (IModelType type : modelTypes) {
			if (type != null) {
				types.add(type);
			}
		}
		// Sorting by fully qualified name with String.compareTo is case-sensitive, so "com.B"
		// comes before "com.a".
		Collections.sort(types, new Comparator<IModelType>() {
			public int compare(IModelType a, IModelType b) {
				return a.getFullyQualifiedName().compareTo(b.getFullyQualifiedName());
			}
		});

		// The column count is the square root of the type count, rounded up and at least 1. With
		// 10 types that gives 4 columns, so the type at index 5 lands in column 1, row 1, at x =
		// 20 + 250 = 270 and y = 20 + 200 = 220. An empty set gives 1 column and no records.
		int columns = Math.max(1, (int) Math.ceil(Math.sqrt(types.size())));
		List<FigureRecord> records = new ArrayList<FigureRecord>();
		for (int i = 0; i < types.size(); i++) {
			int x = MARGIN + (i % columns) * COLUMN_WIDTH;
			int y = MARGIN + (i / columns) * ROW_HEIGHT;
			records.add(FigureRecord.of(types.get(i), x, y));
		}
		DiagramXmlWriter.writeDiagramFile(records, target, new NullProgressMonitor(), filterScript, populationMethod);
	}
}
