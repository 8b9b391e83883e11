/*
 * Stand-in for the message library's description of one text literal argument.
 */
package MITI.util.text;

public class TextLiteralParameter
{
	String name;
	String type;
	String description;

	public TextLiteralParameter(String name, String type, String description)
	{
		this.name = name;
		this.type = type;
		this.description = description;
	}
}
