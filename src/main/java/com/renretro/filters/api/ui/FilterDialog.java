/*
 * Shows one of two dialogs, chosen by whether a FilterScriptHolder was passed: checkboxes for type
 * filters with match and invert switches, or a text editor for a diagram's filter script. In
 * filter mode, createFilterArea builds one check button per filter and stores the IModelTypeFilter
 * as the button's widget data. okPressed reads the selections back into a new
 * ModelElementFilterAndSwitchValues, which getFilterValues returns. In script mode, both Apply and
 * OK go through applyScript, which passes the text to the holder and shows its parsing errors in a
 * red label. OK closes only when the script was applied, and Cancel restores the script found at
 * opening if Apply had changed it.
 */
package com.renretro.filters.api.ui;

import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.filters.common.switches.ModelElementFilterAndSwitchValues;
import com.renretro.filters.common.text.IParsingTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The filter dialog, in one of two forms: a choice of type filters and switches (the result is
 * {@link #getFilterValues()}), or the editor of a diagram's filter script, which applies the script to its
 * {@link FilterScriptHolder} and shows the parsing errors.
 */
public class FilterDialog extends Dialog {

	/**
	 * Offset from CLIENT_ID so that the Apply id cannot clash with the standard OK and Cancel ids
	 * that buttonPressed passes on to the superclass.
	 */
	private static final int APPLY_ID = IDialogConstants.CLIENT_ID + 1;

	/**
	 * Null in script mode; in filter mode each entry gets one checkbox, in this order.
	 */
	private final List<IModelTypeFilter> filters;

	private final String title;

	private final ModelElementFilterAndSwitchValues initial;

	/**
	 * Null in filter mode; whether it is null decides the mode in createDialogArea,
	 * createButtonsForButtonBar, okPressed and cancelPressed.
	 */
	private final FilterScriptHolder holder;

	/**
	 * The checkboxes in the order of filters; okPressed keeps this order for the chosen filters.
	 */
	private final List<Button> filterButtons = new ArrayList<Button>();

	private Button matchAny;

	private Button invert;

	private ModelElementFilterAndSwitchValues filterValues;

	private Text scriptText;

	private Label traceLabel;

	/**
	 * The holder's script at the time the dialog area was built; cancelPressed uses it to undo an
	 * Apply.
	 */
	private String originalScript;

	/**
	 * Creates the dialog choosing type filters.
	 * 
	 * @param filters
	 *            the filters offered, e.g. {@link IModelTypeFilter#ALL_TYPE_FILTERS}.
	 * @param title
	 *            the dialog title.
	 * @param initial
	 *            the choice shown first, or null for none.
	 */
	public FilterDialog(Shell parent, List<IModelTypeFilter> filters, String title,
			ModelElementFilterAndSwitchValues initial) {
		super(parent);
		this.filters = filters;
		this.title = title;
		this.initial = initial;
		this.holder = null;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Creates the dialog editing the filter script of a diagram.
	 */
	public FilterDialog(Shell parent, FilterScriptHolder holder) {
		super(parent);
		this.filters = null;
		this.title = "Filter Script";
		this.initial = null;
		this.holder = holder;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (holder != null) {
			createScriptArea(area);
		} else {
			createFilterArea(area);
		}
		return area;
	}

	private void createFilterArea(Composite area) {
		Group group = new Group(area, SWT.NONE);
		group.setText("Types to select");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (IModelTypeFilter filter : filters) {
			Button b = new Button(group, SWT.CHECK);
			b.setText(filter.getName());
			b.setData(filter);
			// Without an initial choice every box starts cleared.
			b.setSelection(initial != null && initial.getFilters().contains(filter));
			filterButtons.add(b);
		}
		Group switches = new Group(area, SWT.NONE);
		switches.setLayout(new GridLayout(1, false));
		switches.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Match-all is the default: only an initial value equal to MATCH_ANY selects the second
		// radio button, so a missing or different switch value shows "every chosen filter".
		boolean any = initial != null
				&& ModelElementFilterAndSwitchValues.MATCH_ANY.equals(initial.getSwitchValue(
						ModelElementFilterAndSwitchValues.SWITCH_MATCH));
		Button matchAll = new Button(switches, SWT.RADIO);
		matchAll.setText("Types passing every chosen filter");
		matchAll.setSelection(!any);
		matchAny = new Button(switches, SWT.RADIO);
		matchAny.setText("Types passing one of the chosen filters");
		matchAny.setSelection(any);
		invert = new Button(switches, SWT.CHECK);
		invert.setText("Invert: the other types");
		// Boolean.parseBoolean leaves the box cleared for a missing value or any value other than
		// "true".
		invert.setSelection(initial != null
				&& Boolean.parseBoolean(initial.getSwitchValue(ModelElementFilterAndSwitchValues.SWITCH_INVERT)));
	}

	private void createScriptArea(Composite area) {
		Label help = new Label(area, SWT.WRAP);
		help.setText("One rule a line: show|hide SELECTOR [TYPE-PATTERN]. Type selectors: types, classes, "
				+ "interfaces, enums, binary, nested. Member selectors: members, fields, methods, constructors, "
				+ "public, protected, package, private, static. The last matching rule decides; # starts a comment.");
		GridData helpData = new GridData(SWT.FILL, SWT.TOP, true, false);
		helpData.widthHint = 460;
		help.setLayoutData(helpData);
		// Captured before the editor is filled so that Cancel can restore it; a null script is
		// shown as an empty editor.
		originalScript = holder.getFilterScript();
		scriptText = new Text(area, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scriptText.setText(originalScript == null ? "" : originalScript);
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.heightHint = 200;
		textData.widthHint = 460;
		scriptText.setLayoutData(textData);
		traceLabel = new Label(area, SWT.WRAP);
		traceLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		traceLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (holder != null) {
			// Created before the standard buttons, so Apply comes before OK and Cancel in the bar.
			createButton(parent, APPLY_ID, "Apply", false);
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == APPLY_ID) {
			applyScript();
			// Returning without calling the superclass keeps the dialog open after Apply, so the
			// user can go on editing.
			return;
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Applies the script to the holder and shows the outcome.
	 * 
	 * @return true when the script was applied.
	 */
	private boolean applyScript() {
		// A null trace means the holder has no diagram; the label then says so and the method
		// returns false.
		IParsingTrace trace = holder.setFilterScript(scriptText.getText());
		if (trace == null) {
			traceLabel.setText("There is no diagram to filter.");
		} else if (trace.hasErrors()) {
			traceLabel.setText(String.join("\n", trace.getErrors()));
		} else {
			traceLabel.setText("");
		}
		// Lays out the parent again because the label's text, and with it its wrapped height, may
		// have changed.
		traceLabel.getParent().layout(true);
		return trace != null && !trace.hasErrors();
	}

	@Override
	protected void okPressed() {
		if (holder != null) {
			// A script with errors, or no diagram, keeps the dialog open with the messages shown.
			if (!applyScript()) {
				return;
			}
		} else {
			List<IModelTypeFilter> chosen = new ArrayList<IModelTypeFilter>();
			for (Button b : filterButtons) {
				if (b.getSelection()) {
					chosen.add((IModelTypeFilter) b.getData());
				}
			}
			// Both switches are always written, so a result passed back later as initial always
			// holds a match value and an invert value.
			Map<String, String> switchValues = new LinkedHashMap<String, String>();
			switchValues.put(ModelElementFilterAndSwitchValues.SWITCH_MATCH,
					matchAny.getSelection() ? ModelElementFilterAndSwitchValues.MATCH_ANY
							: ModelElementFilterAndSwitchValues.MATCH_ALL);
			switchValues.put(ModelElementFilterAndSwitchValues.SWITCH_INVERT,
					Boolean.toString(invert.getSelection()));
			filterValues = new ModelElementFilterAndSwitchValues(chosen, switchValues);
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The script is set back only when Apply changed the holder's script; closing without
		// Apply leaves the holder untouched.
		if (holder != null && originalScript != null && !originalScript.equals(holder.getFilterScript())) {
			// undo what Apply did
			holder.setFilterScript(originalScript);
		}
		super.cancelPressed();
	}

	/**
	 * @return the chosen filters and switch values, or null when the dialog was cancelled (or edits a script).
	 */
	public ModelElementFilterAndSwitchValues getFilterValues() {
		return filterValues;
	}
}
