/*
 * Tests the simulator window by starting UI.main, picking the visible UI frame, and then driving
 * its fields, table, buttons and menus the way a user would. Every read or change of a component
 * goes through onEdt, which runs a Callable on the Swing event thread and hands its value back to
 * the test thread. Actions that open a modal dialog are instead queued with invokeLater and
 * followed by waitForDialog, since waiting on them would block until the dialog closed. Components
 * are found by a depth-first search of the content pane, so field(0) and field(1) depend on layout
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that UI.main opens, through its own buttons, table and menus.
 */
public class UITest
{
	/**
	 * Set by start and read by find and menuItem; it stays null if no visible UI frame was found.
	 */
	private UI ui;

	@Before
	public void start() throws Exception
	{
		UI.main(new String[0]);
		ui = onEdt(() ->
		{
			for (Frame frame : Frame.getFrames())
			{
				// Frames from earlier tests are disposed but may still be listed, so only a
				// visible one counts.
				if (frame instanceof UI && frame.isVisible())
				{
					return (UI) frame;
				}
			}
			return null;
		});
	}

	@After
	public void close() throws Exception
	{
		onEdt(() ->
		{
			// Disposes every window, dialogs included, so the next test's start finds only its own
			// frame.
			for (Window window : Window.getWindows())
			{
				window.dispose();
			}
			return null;
		});
	}

	@Test
	public void startShowsTheWindow() throws Exception
	{
		assertEquals("Monte Carlo simulator of algebraic models", ui.getTitle());
		JTextField expression = field(0);
		assertEquals("Type your algebraic expression here", expression.getText());
		onEdt(() ->
		{
			// A single click at (5,5) inside the field; the expected result is that the hint text
			// is cleared.
			expression.dispatchEvent(new MouseEvent(expression,
					MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			return null;
		});
		assertEquals("", expression.getText());
		assertEquals("parse", button("Parse").getActionCommand());
		JTable table = find(JTable.class).get(0);
		assertEquals(4, table.getColumnCount());
		assertEquals("Distribution", table.getColumnName(3));
		assertEquals("10000", field(1).getText());
		assertEquals("run", button("Run").getActionCommand());
		assertEquals("File", ui.getJMenuBar().getMenu(0).getText());
		assertEquals("Tools", ui.getJMenuBar().getMenu(1).getText());
		assertEquals("Help", ui.getJMenuBar().getMenu(2).getText());
	}

	@Test
	public void aboutShowsTheAuthors() throws Exception
	{
		// About opens a modal dialog, so doClick would not return until it closed; the click is
		// queued and the dialog is awaited instead.
		SwingUtilities.invokeLater(() -> menuItem("Help", "About").doClick());
		JDialog dialog = waitForDialog();
		assertEquals("Authors", dialog.getTitle());
		String message = (String) onEdt(() -> find(dialog, JOptionPane.class)
				.get(0).getMessage());
		assertTrue(message.contains("Example Research Laboratory"));
		assertTrue(message.contains("Alex Example"));
		assertTrue(message.contains("Professor Sam Sample"));
	}

	@Test
	public void exitEndsTheProgramWithStatusZero() throws Exception
	{
		// Exit ends the process, so it runs in a child JVM started on this class's main rather
		// than in the test runner.
		Process process = new ProcessBuilder(
				System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "UITest").inheritIO()
				.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
	}

	/**
	 * The program that exitEndsTheProgramWithStatusZero runs: it starts UI and chooses File › Exit.
	 */
	public static void main(String[] args) throws Exception
	{
		UITest test = new UITest();
		test.start();
		SwingUtilities.invokeLater(() -> test.menuItem("File", "Exit").doClick());
		// Keeps main from returning while the queued Exit click runs; the 30 seconds stay under
		// the parent's 60-second wait.
		Thread.sleep(30000);
	}

	@Test
	public void parseGivesOneRowPerVariable() throws Exception
	{
		// x appears twice but gives one row, so there are three rows in order of first appearance,
		// each starting at 2.0, 0.2 and Normal.
		parse("x*y + sqrt(z) + x");
		JTable table = find(JTable.class).get(0);
		assertEquals(3, table.getRowCount());
		assertEquals("x", table.getValueAt(0, 0));
		assertEquals("y", table.getValueAt(1, 0));
		assertEquals("z", table.getValueAt(2, 0));
		assertEquals("2.0", table.getValueAt(2, 1));
		assertEquals("0.2", table.getValueAt(2, 2));
		assertEquals("Normal", shown(table, 2));

		// A second parse replaces all rows; neither the 2.5 nor the log function adds a row.
		parse("2.5*w + log(w)");
		assertEquals(1, table.getRowCount());
		assertEquals("w", table.getValueAt(0, 0));
	}

	@Test
	public void choosingADistributionChangesThatRowAlone() throws Exception
	{
		parse("x*y + sqrt(z) + x");
		JTable table = find(JTable.class).get(0);
		choose(table, 0, "Uniform");
		assertEquals("Uniform", shown(table, 0));
		assertEquals("Normal", shown(table, 1));
		assertEquals("Normal", shown(table, 2));

		// Row 2's editor still shows Normal after row 0 became Uniform, because ComboBoxTable
		// edits each row with that row's own combo.
		JComboBox<?> editor = (JComboBox<?>) onEdt(() ->
		{
			table.editCellAt(2, 3);
			return table.getEditorComponent();
		});
		assertEquals("Normal", editor.getSelectedItem());
		choose(table, 2, "LogNormal");
		assertEquals("LogNormal", shown(table, 2));
		assertEquals("Uniform", shown(table, 0));
	}

	@Test
	public void uniformRangeIsRepairedAndDrawnFrom() throws Exception
	{
		parse("x");
		JTable table = find(JTable.class).get(0);
		choose(table, 0, "Uniform");
		// With minimum 1.5 and maximum 1.0, the committed table holds 3.000 as the maximum.
		edit(table, 0, 1, "1.5");
		edit(table, 0, 2, "1.0");
		assertEquals("3.000", table.getValueAt(0, 2));

		edit(table, 0, 1, "10");
		edit(table, 0, 2, "11");
		// 1000 draws from Uniform on [10, 11], so the first of the 30 bins starts at 10 or above
		// and the last ends at 11 or below.
		IntervalXYDataset bins = dataset(run("1000"));
		assertTrue(bins.getStartXValue(0, 0) >= 10);
		assertTrue(bins.getEndXValue(0, 29) <= 11);
	}

	@Test
	public void runDrawsAHistogramWithItsStatistics() throws Exception
	{
		parse("x");
		// "12abc" is not a number; the field goes back to 10000, and the bins hold 10000 samples.
		JFreeChart chart = run("12abc");
		assertEquals("10000", field(1).getText());
		assertEquals(30, dataset(chart).getItemCount(0));
		assertEquals(10000, count(dataset(chart)), 0);

		DecimalFormat threeDec = new DecimalFormat("0.000");
		// Subtitles 1 to 3 carry the statistics; "Mean=" is 5 characters and "Standard dev.=" is
		// 14, so the substrings are the three-decimal numbers, checked against the defaults 2.0
		// and 0.2.
		String mean = subtitle(chart, 1);
		String deviation = subtitle(chart, 2);
		assertTrue(mean.startsWith("Mean="));
		assertEquals(2.0, threeDec.parse(mean.substring(5)).doubleValue(), 0.02);
		assertTrue(deviation.startsWith("Standard dev.="));
		assertEquals(0.2, threeDec.parse(deviation.substring(14))
				.doubleValue(), 0.02);
		assertTrue(subtitle(chart, 3).startsWith("95% Confidence Interval = { 2."));
	}

	@Test
	public void normalizeKeepsTheBinsAboveFivePercent() throws Exception
	{
		parse("x");
		IntervalXYDataset before = dataset(run("1000"));
		JFreeChart chart = normalize();
		IntervalXYDataset after = dataset(chart);

		double kept = 0;
		int first = -1;
		int last = 0;
		for (int i = 0; i < 30; i++)
		{
			// 5% of 1000 runs is 50, so only bins above 50 should survive normalizing; first and
			// last mark the kept range.
			if (before.getYValue(0, i) > 50)
			{
				kept += before.getYValue(0, i);
				first = first < 0 ? i : first;
				last = i;
			}
		}
		double total = count(after);
		// Rebinning the kept range into 30 new bins can take in a few samples near its edges, so
		// up to 30 extra are allowed.
		assertTrue(total >= kept && total <= kept + 30);
		assertTrue(after.getStartXValue(0, 0) >= before.getStartXValue(0, first));
		assertTrue(after.getEndXValue(0, 29) <= before.getEndXValue(0, last));
		double highest = 0;
		for (int i = 0; i < 30; i++)
		{
			highest = Math.max(highest, after.getYValue(0, i));
		}
		// BuiltinChart pins the value axis at zero; the top must cover the highest bar with less
		// than 50% headroom.
		assertEquals(0, chart.getXYPlot().getRangeAxis().getLowerBound(), 0);
		double upper = chart.getXYPlot().getRangeAxis().getUpperBound();
		assertTrue(upper >= highest && upper <= 1.5 * highest);
	}

	@Test
	public void saveHistogramWritesA1200By600Png() throws Exception
	{
		parse("x");
		run("1000");
		File file = File.createTempFile("histogram", ".png");
		save("Save Histogram", file);
		BufferedImage image = ImageIO.read(file);
		assertEquals(1200, image.getWidth());
		assertEquals(600, image.getHeight());
	}

	@Test
	public void saveRawDataWritesTheValuesTheChartHolds() throws Exception
	{
		parse("x");
		run("10000");
		IntervalXYDataset bins = dataset(normalize());
		File file = File.createTempFile("rawdata", ".txt");
		save("Save Raw Data", file);

		List<String> lines = Files.readAllLines(file.toPath());
		// One line per sample, so the line count equals the bins' total; each line is its 1-based
		// index, a tab, then a value, with values non-decreasing and inside the bins' range.
		assertEquals(count(bins), lines.size(), 0);
		double previous = bins.getStartXValue(0, 0);
		for (int i = 0; i < lines.size(); i++)
		{
			String[] parts = lines.get(i).split("\t");
			assertEquals(String.valueOf(i + 1), parts[0]);
			double value = Double.parseDouble(parts[1]);
			assertTrue(value >= previous);
			previous = value;
		}
		assertTrue(previous <= bins.getEndXValue(0, 29));
	}

	private void parse(String expression) throws Exception
	{
		onEdt(() ->
		{
			field(0).setText(expression);
			button("Parse").doClick();
			return null;
		});
	}

	private JFreeChart run(String runs) throws Exception
	{
		return onEdt(() ->
		{
			field(1).setText(runs);
			button("Run").doClick();
			return find(ChartPanel.class).get(0).getChart();
		});
	}

	private JFreeChart normalize() throws Exception
	{
		return onEdt(() ->
		{
			menuItem("Tools", "Normalize").doClick();
			return find(ChartPanel.class).get(0).getChart();
		});
	}

	private void choose(JTable table, int row, String distribution)
			throws Exception
	{
		onEdt(() ->
		{
			table.editCellAt(row, 3);
			((JComboBox<?>) table.getEditorComponent())
					.setSelectedItem(distribution);
			return null;
		});
	}

	private void edit(JTable table, int row, int column, String value)
			throws Exception
	{
		onEdt(() ->
		{
			table.editCellAt(row, column);
			((JTextField) table.getEditorComponent()).setText(value);
			// Commits the typed text to the model; the returned boolean only gives the Callable a
			// value.
			return table.getCellEditor().stopCellEditing();
		});
	}

	/**
	 * The distribution that row's cell shows on the screen.
	 */
	private Object shown(JTable table, int row) throws Exception
	{
		// prepareRenderer goes through the table's renderer for column 3, so this reads what
		// BoxRenderer shows rather than the model value.
		return onEdt(() -> ((JComboBox<?>) table.prepareRenderer(
				table.getCellRenderer(row, 3), row, 3)).getSelectedItem());
	}

	/**
	 * Chooses a file menu item and answers its file chooser with the given file.
	 */
	private void save(String item, File file) throws Exception
	{
		// The file chooser is modal, so the menu click is queued and the test waits for the
		// dialog.
		SwingUtilities.invokeLater(() -> menuItem("File", item).doClick());
		JDialog dialog = waitForDialog();
		onEdt(() ->
		{
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		// This empty task is queued after the menu click's event, so it returns only once that
		// event has finished writing the file.
		onEdt(() -> null);
	}

	private JDialog waitForDialog() throws Exception
	{
		// Polls up to 100 times, 100 ms apart, about 10 seconds in all.
		for (int i = 0; i < 100; i++)
		{
			JDialog dialog = onEdt(() ->
			{
				for (Window window : Window.getWindows())
				{
					// isShowing skips dialogs that were disposed or hidden.
					if (window instanceof JDialog && window.isShowing())
					{
						return (JDialog) window;
					}
				}
				return null;
			});
			if (dialog != null)
			{
				return dialog;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog opened");
	}

	private static IntervalXYDataset dataset(JFreeChart chart)
	{
		// Histogram data is interval data: each bin has a start x, an end x and a count as y.
		return (IntervalXYDataset) chart.getXYPlot().getDataset();
	}

	private static double count(IntervalXYDataset bins)
	{
		double total = 0;
		// Adds the counts of series 0; after a run this is the number of samples drawn.
		for (int i = 0; i < bins.getItemCount(0); i++)
		{
			total += bins.getYValue(0, i);
		}
		return total;
	}

	private static String subtitle(JFreeChart chart, int index)
	{
		return ((TextTitle) chart.getSubtitle(index)).getText();
	}

	private JTextField field(int index)
	{
		return find(JTextField.class).get(index);
	}

	private JButton button(String text)
	{
		for (JButton button : find(JButton.class))
		{
			if (text.equals(button.getText()))
			{
				return button;
			}
		}
		return null;
	}

	private JMenuItem menuItem(String menuText, String itemText)
	{
		for (int m = 0; m < ui.getJMenuBar().getMenuCount(); m++)
		{
			JMenu menu = ui.getJMenuBar().getMenu(m);
			// Menus whose text does not match fail the loop test at once, so only the named menu's
			// items are scanned.
			for (int i = 0; menuText.equals(menu.getText())
					&& i < menu.getItemCount(); i++)
			{
				// Separators come back as null items and are skipped.
				if (menu.getItem(i) != null
						&& itemText.equals(menu.getItem(i).getText()))
				{
					return menu.getItem(i);
				}
			}
		}
		return null;
	}

	private <T> List<T> find(Class<T> type)
	{
		return find(ui.getContentPane(), type);
	}

	/**
	 * Depth-first, in child order; a container that is itself of the type is added before its
	 * children.
	 */
	private static <T> List<T> find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component))
			{
				found.add(type.cast(component));
			}
			if (component instanceof Container)
			{
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	private static <T> T onEdt(Callable<T> task) throws Exception
	{
		// The list carries the Callable's value out of the lambda; a checked exception is wrapped
		// so invokeAndWait can report it as an InvocationTargetException.
		List<T> result = new ArrayList<T>();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result.add(task.call());
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		// After a normal return the list holds exactly one element, which may itself be null.
		return result.get(0);
	}
}
