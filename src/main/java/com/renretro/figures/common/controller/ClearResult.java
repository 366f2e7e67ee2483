package com.renretro.figures.common.controller;

/**
 * Escape without a drag: clears the overlay if there is one, otherwise the selection.
 */
public class ClearResult extends ControllerResult {
}
