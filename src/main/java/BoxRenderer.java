import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a Distribution cell as a combo showing that row's own choice, whether the cell holds the
 * row's JComboBox or the String its editor has just committed.
 */
public class BoxRenderer extends JComboBox<String> implements TableCellRenderer
{
	public BoxRenderer()
	{
		super(new String[]
		{ "Normal", "LogNormal", "Uniform" });
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		if (value instanceof JComboBox)
		{
			value = ((JComboBox<?>) value).getSelectedItem();
		}
		setSelectedItem(value);
		return this;
	}
}
