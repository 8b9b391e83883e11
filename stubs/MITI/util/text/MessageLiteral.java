/*
 * Stand-in for the message library's message literal: a text literal with a level.
 */
package MITI.util.text;

public class MessageLiteral extends TextLiteral
{
	public static final int FATAL = 1;
	public static final int ERROR = 2;
	public static final int WARNING = 3;
	public static final int INFO = 4;
	public static final int DEBUG = 5;

	private static final String[] LEVEL_NAMES = {"", "FATAL", "ERROR", "WARNING", "INFO", "DEBUG"};

	private int level;
	private PossibleCause[] possibleCauses;

	public MessageLiteral(String code, String name, String text, TextLiteralParameter[] arguments, String level, PossibleCause[] possibleCauses)
	{
		super(code, name, text, arguments);
		this.level = parseLevel(level);
		this.possibleCauses = possibleCauses;
	}

	public int getLevel()
	{
		return level;
	}

	/**
	 * Returns the level named by the text, or 0 for a text that names none.
	 */
	public static int parseLevel(String text)
	{
		for (int i = FATAL; i <= DEBUG; i++) {
			if (LEVEL_NAMES[i].equals(text)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the name of the level, or "" for a level outside FATAL..DEBUG.
	 */
	public static String convertLevelToText(int level)
	{
		return level >= FATAL && level <= DEBUG ? LEVEL_NAMES[level] : "";
	}
}
