/*
 * Converts raw issue field values into display text and sortable values, and builds the ordered
 * column list for an issue table. Both converters switch on the field's type string, matched
 * case-insensitively. displayValue returns its input unchanged when conversion fails, while
 * comparisonValue falls back to a smallest-value sentinel. getColumnInformation puts the issue
 * number column first, then getColumnLabels fetches the depot schema and copies label, type and
 * granularity onto each matching column in place.
 */
package com.mivarex.common.data;

import com.mivarex.common.Constants;
import com.mivarex.commons.commands.Command;
import com.mivarex.commons.commands.Session;
import com.mivarex.commons.commands.getconfig.ConfigFile;
import com.mivarex.commons.commands.getconfig.GetconfigCommand;
import com.mivarex.commons.commands.getconfig.GetconfigCommandBuilder;
import com.mivarex.commons.commands.getconfig.GetconfigResultConsumerAdapter;
import com.mivarex.commons.commands.response.xml.ShowElement;
import com.mivarex.commons.commands.response.xml.getconfig.Field;
import com.mivarex.commons.commands.response.xml.getconfig.Template;
import com.mivarex.ide.eclipse.EclipsePlugin;
import com.mivarex.ide.eclipse.actions.NewCommonCommandExecutorContext;
import com.mivarex.ide.eclipse.data.utils.UserDataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class FieldDataUtils
{

	public static final int DEFAULT_FIELD_WIDTH = 100;
	private static final String issueNumberKey = "issueNum";
	private static final String USER_VALUE = "User";
	private static final String TIMESPAN_VALUE = "Timespan";
	private static final String TIMESTAMP_VALUE = "Timestamp";
	private static final String INTERNAL_VALUE = "internal";
	static private Logger log = EclipsePlugin.getLogManager().getLogger(FieldDataUtils.class.toString());


	public static String displayValue(Session session, Field field, String value)
	{
		log.debug("Started");

		String dataType = field.getType();

		// Any parse or lookup failure is swallowed, so a Timestamp value of "abc" comes back as
		// "abc".
		try
		{
			if (TIMESPAN_VALUE.equalsIgnoreCase(dataType))
			{
				long lValue = Long.valueOf(value);
				// Rounds down to a multiple of 3, then divides by 60: 125 becomes 123, shown as
				// "2.05".
				lValue = lValue - (lValue % 3L);
				value = Double.toString(lValue / 60.0);
			}
			else if (TIMESTAMP_VALUE.equalsIgnoreCase(dataType))
			{
				Long lValue = Long.valueOf(value);
				// Read as epoch milliseconds and formatted in the default locale's date-time
				// style.
				value = SimpleDateFormat.getDateTimeInstance().format(new Date(lValue));
			}
			// user fields hold either a user number or a group number
			else if (USER_VALUE.equalsIgnoreCase(dataType))
			{
				// The group lookup runs only when no user has this number; with neither match the
				// number is shown as is.
				ShowElement uData = UserDataUtils.getUserDataByUserNumber(session, value);
				if (uData != null)
				{
					value = uData.getName();
				}
				else
				{
					uData = UserDataUtils.getUserDataByGroupNumber(session, value);
					if (uData != null)
					{
						value = uData.getName();
					}
				}
			}
		}
		catch (Throwable t)
		{
			//ignore
		}

		log.debug("Ended");
		return value;
	}


	@SuppressWarnings("unchecked")
	public static Comparable comparisonValue(Field field, Comparable value)
	{
		String dataType = field.getType();
		Comparable result = value;

		try
		{
			// A null type throws here and the catch returns the value unchanged.
			if (dataType.equalsIgnoreCase(INTERNAL_VALUE))
			{
				if (! (value instanceof Integer))
				{
					// Set first so a failed parse leaves the sentinel, not the original: "42"
					// gives 42, while "abc" or null gives SMALLEST_INTEGER.
					result = Constants.SMALLEST_INTEGER;
					result = Integer.valueOf(value.toString());
				}
			}
			else if (dataType.equalsIgnoreCase(TIMESPAN_VALUE))
			{
				if (! (value instanceof Double))
				{
					result = Constants.SMALLEST_DOUBLE;
					result = Double.valueOf(value.toString());
				}
			}
		}
		catch (Throwable t)
		{
			//ignore
		}

		return result;
	}


	public static List<Field> getColumnInformation(Session session, List<Field> fields, String depotName)
	{
		List<Field> columnNames = new ArrayList<Field>();
		boolean issueNumberFound = false;
		String fName; // multiple uses

		for (Field f : fields)
		{
			fName = f.getName();
			if (fName == null)
			{
				continue;
			}
			// Only the first issue number field moves to the front; any later one keeps its place,
			// and unnamed fields were skipped above.
			if (!issueNumberFound && fName.equalsIgnoreCase(issueNumberKey))
			{
				columnNames.add(0, f);
				issueNumberFound = true;
			}
			else
			{
				columnNames.add(f);
			}
		}

		if (!issueNumberFound)
		{
			// Synthesized when none was supplied; getColumnLabels may still replace its label and
			// set its type.
			Field fData = new Field();
			fData.setName(issueNumberKey);
			fData.setColumnName(issueNumberKey);
			columnNames.add(0, fData);
		}

		return getColumnLabels(session, columnNames, depotName);
	}


	public static List<Field> getColumnLabels(Session session, List<Field> columnNames, String depotName)
	{
		GetconfigCommand command = GetconfigCommandBuilder.getInstance().newCommand().setDepotName(depotName).setConfigFile(ConfigFile.SCHEMA);
		NewCommonCommandExecutorContext context = NewCommonCommandExecutorContext.getInstance(session);
		final Template templateRes[] = new Template[1];

		context.exec(null, command, new GetconfigResultConsumerAdapter()
		{
			public void consumeTemplate(Template template)
			{
				templateRes[0] = template;
				super.consumeTemplate(template);
			}
		});

		// Read once exec returns; if no template arrived, the columns come back without labels.
		Template template = templateRes[0];
		List<Field> fields = template == null ? null : template.getField();

		//If schema info is null, just leave the column names internal
		if (template == null || fields == null)
			return columnNames;

		String fName, name; // multiple uses

		for (Field fData : columnNames)
		{
			fName = fData.getName();
			// The first schema field whose name matches case-insensitively wins; unmatched columns
			// are left as they are.
			for (Field f : fields)
			{
				name = f.getName();
				if (name == null)
				{
					continue;
				}
				if (fName.equalsIgnoreCase(name))
				{
					fData.setColumnName(f.getLabel());
					fData.setType(f.getType());
					fData.setGranularity(f.getGranularity());
					break;
				}
			}
		}

		return columnNames;
	}

}
