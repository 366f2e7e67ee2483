/*
 * Holds the values a diagram file keeps for one figure: project name, qualified type name, Java
 * element handle and a whole-number position. The of factory builds a record from a model type and
 * a double position, looking up the type's Java element to get its handle.
 */
package com.renretro.structureviews.diagram;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.io.DiagramXmlWriter;

import org.eclipse.jdt.core.IMember;

/**
 * One type of a diagram as it is written to the diagram file: where the type comes from and where its figure stands.
 */
public class FigureRecord {

	/** The name of the Java project of the type. */
	public final String project;

	/** The fully qualified name of the type. */
	public final String className;

	/** The handle identifier of the type's Java element. */
	public final String modelMemberId;

	/** The horizontal position of the figure, in diagram coordinates. */
	public final int xLocation;

	/** The vertical position of the figure, in diagram coordinates. */
	public final int yLocation;

	/**
	 * Creates a record from its values.
	 */
	public FigureRecord(String project, String className, String modelMemberId, int xLocation, int yLocation) {
		this.project = project;
		this.className = className;
		this.modelMemberId = modelMemberId;
		this.xLocation = xLocation;
		this.yLocation = yLocation;
	}

	/**
	 * Creates the record of a type whose figure stands at the given position.
	 */
	public static FigureRecord of(IModelType type, double x, double y) {
		// Without a matching Java element the handle stays DiagramXmlWriter.emptyValue instead of
		// null.
		String id = DiagramXmlWriter.emptyValue;
		IMember member = JavaElementUtil.toJavaElement(type);
		if (member != null) {
			id = member.getHandleIdentifier();
		}
		// Positions round to the nearest whole unit with halves going up: 12.5 gives 13 and -2.5
		// gives -2.
		return new FigureRecord(type.getJavaProjectName(), type.getFullyQualifiedName(), id,
				(int) Math.round(x), (int) Math.round(y));
	}
}
