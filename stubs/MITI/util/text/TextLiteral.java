/*
 * Stand-in for the message library's text literal: a coded, named text with {i} placeholders.
 */
package MITI.util.text;

public class TextLiteral
{
	String code;
	String name;
	String text;
	TextLiteralParameter[] arguments;

	public TextLiteral(String code, String name, String text, TextLiteralParameter[] arguments)
	{
		this.code = code;
		this.name = name;
		this.text = text;
		this.arguments = arguments;
	}

	public String getGlobalCode()
	{
		return code;
	}

	/**
	 * Puts args[i] in place of each {i} of the text.
	 */
	protected String createParameterizedText(String[] args)
	{
		String result = text;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
