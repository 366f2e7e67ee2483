/*
 * Plain holder for one table column's header title and pixel width, tied to the ElementTablePanel
 * that creates it.
 */
package com.renretro.structureviews.ui.dialogs;

class ColumnSpec {

    final ElementTablePanel elementTablePanel;

    int width;

    String title;

    ColumnSpec(final ElementTablePanel elementTablePanel,
            final String title, final int width) {
        this.elementTablePanel = elementTablePanel;
        this.title = title;
        this.width = width;
    }
}
