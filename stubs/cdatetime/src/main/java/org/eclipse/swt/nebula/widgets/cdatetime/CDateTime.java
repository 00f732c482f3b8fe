/*
 * STAND-IN, not the Nebula widget. The Nebula CDateTime widget (under this old package name) is not
 * on Maven Central, so this small replacement gives the MivaRex plug-in the members its
 * HistoryDateDialog calls: the (Composite, int) constructor, setPattern(String),
 * setSelection(Date) and getSelection(). It is built on SWT's own DateTime widget: a drop-down
 * date field and a time field side by side.
 */
package org.eclipse.swt.nebula.widgets.cdatetime;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A date and time picker. The pattern decides which parts are shown: the date field when it holds
 * a year, month or day letter (y, M, d), the time field when it holds an hour, minute or second
 * letter (h, H, k, K, m, s). Both are shown until a pattern is set.
 */
public class CDateTime extends Composite {

	private final DateTime date;
	private final DateTime time;

	/**
	 * Builds the picker, showing the current date and time.
	 * 
	 * @param parent the parent composite
	 * @param style  the style; only SWT.BORDER is used, for the two fields
	 */
	public CDateTime(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		int border = style & SWT.BORDER;
		date = new DateTime(this, SWT.DATE | SWT.DROP_DOWN | SWT.MEDIUM | border);
		date.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		time = new DateTime(this, SWT.TIME | SWT.MEDIUM | border);
		time.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Sets the pattern, such as "MM/dd/yyyy hh:mm:ss a". SWT's fields format their values after
	 * the platform's locale, so the pattern only selects the date and the time field.
	 * 
	 * @param pattern a java.text.SimpleDateFormat pattern
	 */
	public void setPattern(String pattern) {
		checkWidget();
		boolean hasDate = pattern == null || containsAny(pattern, "yMd");
		boolean hasTime = pattern == null || containsAny(pattern, "hHkKms");
		show(date, hasDate);
		show(time, hasTime);
		layout(true);
	}

	/**
	 * Shows the given date and time. A null date leaves the fields as they are.
	 * 
	 * @param selection the date to show
	 */
	public void setSelection(Date selection) {
		checkWidget();
		if (selection == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(selection);
		date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		time.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	/**
	 * The date and time shown, to the second. A hidden time field counts as midnight.
	 * 
	 * @return the selected date
	 */
	public Date getSelection() {
		checkWidget();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date.getYear(), date.getMonth(), date.getDay());
		if (time.getVisible()) {
			calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
			calendar.set(Calendar.MINUTE, time.getMinutes());
			calendar.set(Calendar.SECOND, time.getSeconds());
		}
		return calendar.getTime();
	}

	private static boolean containsAny(String text, String letters) {
		for (int i = 0; i < letters.length(); i++) {
			if (text.indexOf(letters.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	private static void show(DateTime field, boolean visible) {
		field.setVisible(visible);
		((GridData) field.getLayoutData()).exclude = !visible;
	}
}
