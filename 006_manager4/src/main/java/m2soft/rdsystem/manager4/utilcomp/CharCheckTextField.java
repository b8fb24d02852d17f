/*
 * Filters every insert into the field's document, so pasted and set text lose the refused
 * characters just as typed text does.
 */
package m2soft.rdsystem.manager4.utilcomp;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that refuses the characters of the given string, typed or pasted.
 */
public class CharCheckTextField extends JTextField
{
	private static final long serialVersionUID = -2994436386466913307L;

	String refused;

	public CharCheckTextField(String text, int columns, String refused)
	{
		super(columns);
		this.refused = (refused == null) ? "" : refused;
		// Set after refused is assigned, so the initial text is filtered too; the document is made
		// during super(columns), while refused is still null.
		setText(text);
	}

	protected Document createDefaultModel()
	{
		return new PlainDocument() {
			private static final long serialVersionUID = 1L;

			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null)
					return;
				StringBuffer ok = new StringBuffer();
				for (int i = 0; i < str.length(); i++) {
					char c = str.charAt(i);
					// A character is kept when refused is null or lacks it; refused "/:" turns
					// "a/b:c" into "abc".
					if (refused == null || refused.indexOf(c) < 0)
						ok.append(c);
				}
				super.insertString(offs, ok.toString(), a);
			}
		};
	}
}
