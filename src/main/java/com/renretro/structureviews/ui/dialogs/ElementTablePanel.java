/*
 * Shows a list of MemberData entries in a multi-select JFace table, with a title label, a count
 * line and two buttons that change the selection. The constructor builds the widgets and four
 * columns. It also builds a content provider that reads straight from the stored elements list,
 * and a label provider that fills cells from each entry's attributes, keyed by column title.
 * Callers move entries between panels through removeSelected and addElements; both change that
 * list and then refresh the viewer. Every selection change calls updateCounts, which rewrites the
 * count line and enables the filter and invert buttons only while the table has rows.
 */
package com.renretro.structureviews.ui.dialogs;

import com.renretro.filters.api.ui.FilterDialog;
import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.model.api.util.MemberData;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

/** 
 * Table of member entries, used as part of the transfer dialog.
 */
class ElementTablePanel {

    /**
     * Column definitions in display order. A column's index here matches the viewer's column
     * index, and its title is also the attribute key used for cell text and for sorting.
     */
    final ColumnSpec[] columns;

    /**
     * Index into columns read by the comparator; a header click sets it before the comparator is
     * installed.
     */
    private int sortColumn;

    private TableViewer viewer;
    
    /* Stored elements that are added to the table */
    private List<MemberData> elements;

    /**
     * Returns the current list as an array on every call and ignores its input, so getModelTypes
     * and updateCounts call it directly with null.
     */
    private IStructuredContentProvider contentProvider;

    private ITableLabelProvider labelProvider;

    /**
     * Count line, rewritten by updateCounts after every selection change.
     */
    private Label counts;

    private Button filterButton;

    private Button invertButton;

    /**
     * Orders rows by the String attribute named by the sort column's title, in case-sensitive
     * String order; for example "Zeta" sorts before "alpha" because uppercase letters come first.
     */
    private final ViewerComparator comparator = new ViewerComparator() {

        @Override
        public int compare(final Viewer viewer, Object e1, Object e2) {
            // Reads sortColumn on each comparison, so the latest header click decides the order on
            // the next refresh.
            final String columnName = columns[ElementTablePanel.this.sortColumn].title;
            String s1 = ((MemberData) e1).getAttribute(columnName);
            String s2 = ((MemberData) e2).getAttribute(columnName);
            return s1.compareTo(s2);
        }
    };

    /**
     * Removes each selected entry that is not fixed from this panel's list and returns those
     * entries in selection order. Fixed entries stay in the table and are left out of the result.
     * The returned list is new, so a caller can pass it straight to another panel's addElements.
     */
    ArrayList<MemberData> removeSelected() {
        final ArrayList<MemberData> results = new ArrayList<MemberData>();
        Object[] selected = ((IStructuredSelection) viewer.getSelection())
                .toArray();
        for (int i = 0; i < selected.length; i++) {
            final MemberData object = (MemberData) selected[i];
            if (object.isFixed()) {
                continue;
            }
            results.add(object);
            // List.remove(Object) matches by equals and removes only the first match.
            elements.remove(object);
        }
        // Refresh re-reads the list through the content provider, so the removed rows disappear
        // from the table.
        viewer.refresh();
        return results;
    }

    /**
     * Builds the panel in a new two-column grid inside parent. The given list is kept by
     * reference, so later adds and removes also change the caller's list. The diagram supplies the
     * shell for the filter dialog.
     */
    public ElementTablePanel(final Composite parent, final List<MemberData> elements,
            final String title, final Color labelColor,
            final DiagramCanvas diagram) {
        Composite container = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout();
        // Two grid columns let the filter and invert buttons sit side by side, while the title,
        // table and count line each span both.
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        container.setLayout(gridLayout);

        Label label = new Label(container, SWT.NONE);
        label.setText(title);
        
        label.setForeground(labelColor);
        GridData gd_label = new GridData();
        gd_label.horizontalSpan = 2;
        gd_label.grabExcessHorizontalSpace = true;
        label.setLayoutData(gd_label);

        this.elements = elements;

        // Column 0 holds only the member icon. Columns 1 to 3 show attributes looked up by their
        // titles, at widths of 200, 200 and 100 pixels.
        columns = new ColumnSpec[] {
                new ColumnSpec(this, DiagramLayers.unscramble(""), 30),
                new ColumnSpec(this, DiagramMessages.decodeText(""), 200),
                new ColumnSpec(this, DiagramLayers.unscramble(""), 200),
                new ColumnSpec(this,
                        DiagramMessages.decodeText(""),
                        100) };

        // MULTI lets several rows be selected for one transfer; FULL_SELECTION highlights whole
        // rows.
        viewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.MULTI
                | SWT.BORDER);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);

        // Preferred size is 500 by 200 pixels, and the table grows with the container in both
        // directions.
        GridData gd_table = new GridData(500, 200);
        gd_table.grabExcessHorizontalSpace = true;
        gd_table.grabExcessVerticalSpace = true;
        gd_table.horizontalSpan = 2;
        viewer.getTable().setLayoutData(gd_table);

        counts = new Label(container, SWT.NONE);
        // Provisional text; updateCounts replaces it at the end of the constructor.
        counts.setText(elements.size()
                + DiagramLayers.unscramble(""));
        counts.setForeground(labelColor);
        GridData gd_counts = new GridData();
        gd_counts.grabExcessHorizontalSpace = true;
        gd_counts.horizontalSpan = 2;
        counts.setLayoutData(gd_counts);

        filterButton = new Button(container, SWT.NONE);
        filterButton.setText(DiagramMessages.decodeText(""));
        // Opens a FilterDialog over the diagram's shell. If it returns filter values, the table
        // selection is replaced by every entry whose model element the filter includes; a null
        // result leaves the selection unchanged.
        filterButton.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(final SelectionEvent e) {
                FilterDialog dialog = new FilterDialog(
                        diagram.getShell(), IModelTypeFilter.ALL_TYPE_FILTERS, ScrollSynchronizer.decodeText(""), null);
                dialog.open();
                ModelElementFilterAndSwitchValues data = dialog.getFilterValues();
                if (data == null) {
                    return;
                }
                ArrayList<MemberData> selected = new ArrayList<MemberData>();
                for(MemberData element : elements) {
                    if (data.includes(element.getElement())) {
                        selected.add(element);
                    }
                }
                // Setting the selection notifies the viewer's selection listeners, so the count
                // line follows.
                viewer.setSelection(new StructuredSelection(selected));
            }
        });

        invertButton = new Button(container, SWT.NONE);
        invertButton.setText(DiagramLayers.unscramble(""));
        // Selects every entry that is not currently selected and drops the rest; with rows A, B
        // and C and only B selected, the new selection is A and C.
        invertButton.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(final SelectionEvent e) {
                IStructuredSelection selection = (IStructuredSelection) viewer
                        .getSelection();
                @SuppressWarnings("unchecked")
                List<MemberData> list = selection.toList();
                ArrayList<MemberData> inverted = new ArrayList<MemberData>();
                for (int i = 0; i < ElementTablePanel.this.elements.size(); i++) {
                    // contains scans the selected list, so this loop costs the row count times the
                    // selection size.
                    if (!list.contains(ElementTablePanel.this.elements.get(i))) {
                        inverted.add(ElementTablePanel.this.elements.get(i));
                    }
                }
                viewer.setSelection(new StructuredSelection(inverted));
            }
        });

        // Columns are created in array order, so a TableColumn's index equals its position in
        // columns.
        for (final ColumnSpec column : columns) {
            TableColumn tc = new TableColumn(viewer.getTable(), SWT.LEFT);
            tc.setText(column.title);
            tc.setWidth(column.width);
            tc.addListener(SWT.Selection, new Listener() {
                public void handleEvent(final Event e) {
                    TableColumn tc = (TableColumn) e.widget;
                    // Starts at 1 and is then set to the index of the last column whose title
                    // equals the clicked header's text.
                    sortColumn = 1;
                    String columnName = tc.getText();
                    for (int i = 0; i < columns.length; i++) {
                        if (columns[i].title.equals(columnName)) {
                            sortColumn = i;
                        }
                    }
                    // The first click turns sorting on by installing the comparator; refresh
                    // re-sorts the rows with the new sortColumn.
                    viewer.setComparator(comparator);
                    viewer.refresh();
                }
            });
            // Only the column whose title equals this text is sized to its content; the others
            // keep their fixed widths.
            if (column.title.equals(DiagramMessages.decodeText(""))) {
                tc.pack();
            }
        }
        contentProvider = new IStructuredContentProvider() {

            public void dispose() {
            }

            public Object[] getElements(final Object inputElement) {
                return ElementTablePanel.this.elements.toArray();
            }

            public void inputChanged(final Viewer viewer, final Object oldInput,
                    final Object newInput) {
            }
        };
        viewer.setContentProvider(contentProvider);
        // The input object only needs to be non-null; getElements ignores it and returns the
        // current list.
        viewer.setInput(contentProvider);

        labelProvider = new ITableLabelProvider() {

            public String getColumnText(final Object element,
                    final int columnIndex) {
                // Column 0 gets no text because it shows only the icon.
                if (columnIndex == 0) {
                    return "";
                }
                
                // The column's title is used as the attribute name, so cell text and sorting read
                // the same value.
                return ((MemberData) element)
                        .getAttribute(columns[columnIndex].title);
            }

            // Returns the member's icon from DiagramCanvas only for column 0, and only when the
            // entry is a MemberData with a model element; every other case gets no image.
            public Image getColumnImage(final Object element,
                    final int columnIndex) {
                if (element == null) {
                    return null;
                }
                if ((columnIndex != 0)) {
                    return null;
                }
                if (!(element instanceof MemberData)) {
                    return null;
                }
                IModelType memberType = ((MemberData) element)
                        .getElement();
                if (memberType == null) {
                    return null;
                }
                return DiagramCanvas.getMemberImage(memberType);
            }

            public void dispose() {
            }

            public void addListener(final ILabelProviderListener listener) {
            }

            // Returning false means no property change makes JFace recompute the labels.
            public boolean isLabelProperty(final Object element,
                    final String property) {
                return false;
            }

            public void removeListener(final ILabelProviderListener listener) {
            }
        };
        viewer.setLabelProvider(labelProvider);

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(final SelectionChangedEvent event) {
                updateCounts();
            }
        });

        updateCounts();
    }

    /**
     * Exposed so TransferDialog can attach its own selection listeners to the table.
     */
    TableViewer getViewer() {
        return viewer;
    }

    /**
     * Collects each row's model element in list order, reading through the content provider rather
     * than the table widget; an entry with a null element adds null.
     */
    ArrayList<IModelType> getModelTypes() {
        final ArrayList<IModelType> results = new ArrayList<IModelType>();
        Object[] objects = contentProvider.getElements(null);
        for (Object o : objects) {
            results.add(((MemberData) o)
                    .getElement());
        }
        return results;
    }

    /**
     * Appends the given entries in order, refreshes, then selects exactly the added entries so
     * they stand out in this panel. No duplicate check is made, so an entry already in the list
     * would show twice.
     */
    void addElements(final ArrayList<MemberData> data) {
        for (int i = 0; i < data.size(); i++) {
            elements.add(data.get(i));
        }
        viewer.refresh();
        viewer.setSelection(new StructuredSelection(data));
    }

    /**
     * Builds the count line as the row count, a text piece, the selected-row count and a closing
     * piece; for example, 12 rows with 3 selected put 12 before the first piece and 3 after it.
     */
    void updateCounts() {
        counts.setText(contentProvider.getElements(null).length
                + DiagramLayers.unscramble("")
                + ((IStructuredSelection) viewer.getSelection()).toArray().length
                + DiagramMessages.decodeText(""));
        // Pack resizes the label to fit the new text, whose length changes with the counts.
        counts.pack();
        // Both helper buttons are disabled on an empty table, because filtering or inverting there
        // could select nothing.
        invertButton.setEnabled(viewer.getTable().getItemCount() > 0);
        filterButton.setEnabled(viewer.getTable().getItemCount() > 0);
    }

}
