/*
 * Stand-in for the message library's base of the message catalogs.
 */
package MITI.util.text;

import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class TextLiteralsCollection
{
	public abstract String getPrefix();

	protected abstract String getDocumentId();

	protected abstract ArrayList<TextLiteral> listAllTextLiterals();

	/**
	 * Replaces the texts of the listed literals with those of the properties resource named after
	 * the document id in this package, for the default locale, keyed by literal name. Without
	 * such a resource the built-in texts stay.
	 */
	public void loadLocalizations()
	{
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(getClass().getPackage().getName() + "." + getDocumentId(), Locale.getDefault(), getClass().getClassLoader());
		} catch (MissingResourceException e) {
			return;
		}
		for (TextLiteral literal : listAllTextLiterals()) {
			if (bundle.containsKey(literal.name)) {
				literal.text = bundle.getString(literal.name);
			}
		}
	}
}
