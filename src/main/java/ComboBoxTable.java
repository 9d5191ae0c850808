import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * The variables table. A cell that holds a JComboBox is edited with that combo, so choosing a
 * distribution in one row changes that row alone.
 */
public class ComboBoxTable extends JTable
{
	public ComboBoxTable(TableModel model)
	{
		super(model);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{
		Object value = getValueAt(row, column);
		if (value instanceof JComboBox)
		{
			return new DefaultCellEditor((JComboBox<?>) value);
		}
		return super.getCellEditor(row, column);
	}
}
