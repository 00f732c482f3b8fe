/*
 * Shows a modal dialog with two date-and-time pickers for the start and end of an interval, and
 * keeps the chosen pair in dateFrom and dateTo, which start at the moment the dialog object is
 * created. createDialogArea builds the pickers, and loadDate copies the stored dates into them. On
 * OK, buttonPressed reads both pickers and checks each year against the range 1970 to 2037 through
 * correctedInputDate. A date whose year falls outside that range is reverted to its previous
 * value, reported in one error message, and needRefresh is cleared, yet the dialog still closes
 * with the OK return code. Callers read isNeedRefresh to decide whether to act on the new
 * interval.
 */
package com.mivarex.ide.eclipse.dialogs;

import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.MessageHandler;
import com.mivarex.ide.eclipse.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HistoryDateDialog extends Dialog
{
    private static Logger log = EclipsePlugin.getLogManager().getLogger(HistoryDateDialog.class.toString());

    /**
     * The pickers exist only after createDialogArea has run; buttonPressed reads them on OK.
     */
    private CDateTime dtFrom;
    private CDateTime dtTo;
    /**
     * Both hold the creation time of the dialog object until OK accepts a pick. Because loadDate
     * copies them into the pickers, reopening the same instance shows the last accepted values.
     */
    private Date dateFrom = new Date();
    private Date dateTo = new Date();
    /**
     * True after each build of the dialog area, false only when OK rejected at least one date in
     * that opening.
     */
    private boolean needRefresh = true;

    //range of years the selected dates must lie in
    private final static int MIN_DEFAULT_SELECTED_YEAR = 1970;
    private final static int MAX_DEFAULT_SELECTED_YEAR = 2037;
    /**
     * Used to parse the string built by getFotmatedDate back into a Date when a year has been
     * clamped.
     */
    private final static String SIMPLE_DATE_PATTERN = "yyyy/MM/dd hh:mm:ss";

    public HistoryDateDialog(Shell parentShell)
    {
        super(parentShell);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite comp =  (Composite) super.createDialogArea(parent);

        Label fromLabel = new Label(comp, SWT.NONE|SWT.RIGHT);
        fromLabel.setText(Messages.FROM_LABEL);

        dtFrom = new CDateTime(comp, 1);
        dtFrom.setPattern("MM/dd/yyyy hh:mm:ss a");
        dtFrom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label toLabel = new Label(comp, SWT.NONE|SWT.RIGHT);
        toLabel.setText(Messages.TO_LABEL);

        dtTo = new CDateTime(comp, 1);
        dtTo.setPattern("MM/dd/yyyy hh:mm:ss a");
        dtTo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));


        // Must follow the creation of both pickers, since loadDate writes into them.
        loadDate();
        return comp;
    }

    private void loadDate()
    {
        dtFrom.setSelection(dateFrom);
        dtTo.setSelection(dateTo);
        // Each opening resets the flag, so a rejection from an earlier opening does not carry
        // over.
        needRefresh = true;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.DATE_INTERVAL);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        if (buttonId == Dialog.OK)
        {
            // The previous values are kept so that a rejected date can be put back.
            Date oldDateFrom = dateFrom;
            Date oldDateTo = dateTo;

            dateFrom = dtFrom.getSelection();
            dateTo = dtTo.getSelection();

            // correctedInputDate returns the same object when the year is in range and a new Date
            // otherwise, so the equals checks below detect an out-of-range year. For example, a
            // picked date in 2040 becomes a 2037 date, which is not equal.
            Date vDateFrom = correctedInputDate(dateFrom);
            Date vDateTo = correctedInputDate(dateTo);

            String dateFromValue = null;
            String dateToValue = null;

            // The message shows the picked, out-of-range date, not the clamped one;
            // getSecondDateString formats dateFrom.
            if (!dateFrom.equals(vDateFrom))
                dateFromValue = getSecondDateString();
            // getFirstDateString formats dateTo.
            if (!dateTo.equals(vDateTo))
                dateToValue = getFirstDateString();

            if (dateFromValue != null || dateToValue !=null)
            {
                String errorMessage = "";

                if (dateFromValue != null)
                {
                    errorMessage = EclipsePlugin.getString(Messages.INCORRECT_DATE_VALUE, new String[] {dateFromValue});
                    // The newline separates the two messages when both dates are rejected.
                    errorMessage =  errorMessage + "\n";
                    dateFrom = oldDateFrom;
                }

                if (dateToValue != null)
                {
                    errorMessage = errorMessage +  EclipsePlugin.getString(Messages.INCORRECT_DATE_VALUE, new String[] {dateToValue});
                    dateTo = oldDateTo;
                }

                MessageHandler.showErrorMessage(errorMessage);
                // The flag is cleared even if the other date was accepted, and the dialog still
                // closes with OK below.
                needRefresh = false;
            }

            setReturnCode(Window.OK);
            close();
        }
        else
        if (buttonId == Dialog.CANCEL)
        {
            setReturnCode(Window.CANCEL);
            close();
        }
    }


    public String getFirstDateString()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTo);
        return getFotmatedDate(calendar, calendar.get(Calendar.YEAR));
    }

    public String getSecondDateString()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);
        return getFotmatedDate(calendar, calendar.get(Calendar.YEAR));
    }

    /**
     * Clamps a year to the range 1970 to 2037: 1969 becomes 1970, 2040 becomes 2037, and 2000 is
     * returned as is.
     */
    private int validateSelectedYear(int selectedYear)
    {
        if (selectedYear < MIN_DEFAULT_SELECTED_YEAR)
            selectedYear = MIN_DEFAULT_SELECTED_YEAR;
        else
        if (selectedYear > MAX_DEFAULT_SELECTED_YEAR)
            selectedYear = MAX_DEFAULT_SELECTED_YEAR;

        return selectedYear;
    }

    /**
     * For an out-of-range year, formats month, day and time with the clamped year and parses that
     * string with SIMPLE_DATE_PATTERN. An in-range date comes back as the same object, and so does
     * the input if parsing throws.
     */
    private Date correctedInputDate(Date inputDate)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(inputDate);

        int selectedYear = calendar.get(Calendar.YEAR);
        int correctedYear = validateSelectedYear(selectedYear);

        if (correctedYear != selectedYear)
        {
            SimpleDateFormat sf = new SimpleDateFormat(SIMPLE_DATE_PATTERN);
            try
            {
                inputDate = sf.parse(getFotmatedDate(calendar, correctedYear));
            }
            catch (ParseException e)
            {
                //should not be possible
            }
        }

        return inputDate;
    }


    /**
     * Numbers are not zero padded: year 2040, March 5, 3:07:09 gives "2040/3/5 3:7:9".
     * Calendar.MONTH is zero based, hence the +1. Hours run from 0 to 23.
     */
    private String getFotmatedDate(Calendar calendar, int year)
    {
        return ""+year+"/"+(calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":" + +calendar.get(Calendar.SECOND) ;
    }


    /**
     * False only after OK rejected a date in the current opening.
     */
    public boolean isNeedRefresh()
    {
        return needRefresh;
    }

}
