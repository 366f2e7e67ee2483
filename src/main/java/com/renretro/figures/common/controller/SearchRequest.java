/*
 * Carries the search text with an empty, mutable result list that the receiver fills; no point,
 * viewport or drawing state is passed, because a text search uses none of them.
 */
package com.renretro.figures.common.controller;

import com.renretro.figures.common.boxes.SearchMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Type-to-search: finds the figures and rows whose name contains the text.
 */
public class SearchRequest extends ControllerRequest {

	/** The text searched for. */
	public final String text;

	/** The matches, filled in by the canvas, in diagram order. */
	public List<SearchMatch> results = new ArrayList<SearchMatch>();

	/**
	 * Creates the request.
	 * @param text the text to search for
	 */
	public SearchRequest(String text) {
		super(null, null, false, null);
		this.text = text;
	}
}
