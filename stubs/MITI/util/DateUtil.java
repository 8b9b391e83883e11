/*
 * Stand-in for the utility library's dates: ISO 8601 in UTC with a Z.
 */
package MITI.util;

import java.time.Instant;
import java.util.Date;

public class DateUtil
{
	/**
	 * Parses a text such as 2050-01-01T00:00:00Z or 2050-01-01T00:00:00.250Z; throws
	 * DateTimeParseException for any other text.
	 */
	public static Date parseUtcDate(String text)
	{
		return new Date(Instant.parse(text).toEpochMilli());
	}

	/**
	 * Formats milliseconds since 1970, with the milliseconds only when there are some.
	 */
	public static String formatUtcDate(long time)
	{
		return Instant.ofEpochMilli(time).toString();
	}
}
