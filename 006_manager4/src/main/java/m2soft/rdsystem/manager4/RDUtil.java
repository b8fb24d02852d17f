package m2soft.rdsystem.manager4;

/**
 * Small checks shared by the manager's dialogs.
 */
public class RDUtil
{
	/**
	 * True when the text is one or more decimal digits.
	 */
	public static boolean isNumeric(String text)
	{
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return true;
	}
}
