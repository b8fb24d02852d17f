package m2soft.rdsystem.manager4.utilcomp;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A choice among given items that also holds a value outside them: the current value is added
 * to the list when it is not one of the items. An editable field also takes typed text.
 * Placed with absolute bounds.
 */
public class RAlternativeField extends JPanel
{
	private static final long serialVersionUID = 6307340467046716223L;

	JComboBox combo;

	public RAlternativeField(String[] items, String value, int x, int y, int width, int height)
	{
		this(items, value, true, x, y, width, height);
	}

	public RAlternativeField(String[] items, String value, boolean editable, int x, int y, int width, int height)
	{
		super(new BorderLayout());
		combo = new JComboBox();
		boolean found = false;
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				combo.addItem(items[i]);
				if (items[i] != null && items[i].equals(value))
					found = true;
			}
		}
		if (value != null && !found)
			combo.insertItemAt(value, 0);
		combo.setEditable(editable);
		if (value != null)
			combo.setSelectedItem(value);
		add(combo, BorderLayout.CENTER);
		setBounds(x, y, width, height);
	}

	public String getText()
	{
		Object selected = combo.isEditable() ? combo.getEditor().getItem() : combo.getSelectedItem();
		return (selected == null) ? "" : selected.toString();
	}

	public void addItemListener(ItemListener listener)
	{
		combo.addItemListener(listener);
	}
}
