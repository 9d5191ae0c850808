/*
 * Runs a Monte Carlo evaluation of a typed algebraic expression in a Swing window. Parse splits
 * the expression into variable names and adds one table row per name. Each name is mapped in
 * variables to a Normal(2.0, 0.2) generator, and tableChanged replaces that generator whenever a
 * row is edited. Run evaluates the expression runsNum times with exp4j, drawing a fresh value for
 * every variable from SSJ generators that all share one LFSR113 stream. It stores the sorted
 * results in statX and data and plots a 30-bin histogram with the mean, the standard deviation and
 * a 95% interval. Normalize, Save Histogram and Save Raw Data work only on what the last Run or
 * Normalize left in statX, data, chart and runsNum.
 */
import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.data.statistics.HistogramBin;

import umontreal.iro.lecuyer.charts.HistogramSeriesCollection;
import umontreal.iro.lecuyer.randvar.LognormalGen;
import umontreal.iro.lecuyer.randvar.NormalGen;
import umontreal.iro.lecuyer.randvar.RandomVariateGen;
import umontreal.iro.lecuyer.randvar.UniformGen;
import umontreal.iro.lecuyer.rng.LFSR113;
import umontreal.iro.lecuyer.rng.RandomStream;
import umontreal.iro.lecuyer.stat.TallyStore;

public class UI extends JFrame implements ActionListener, TableModelListener
{
	private JMenuItem helpMenuItem;
	private JMenuItem aboutMenuItem;
	private JMenu helpMenu;
	private JScrollPane variableScrollPane;
	private JButton parseButton;
	private JButton runButton;
	private JPanel expressionPanel;
	private JPanel aboutPanel;
	private JLabel YLabel;
	private JLabel MonteCarloLabel;
	private JTextField ExpressionTextInput;
	private JTextField ExperimentTextInput;
	private JMenuItem deleteMenuItem;
	private JSeparator jSeparator1;
	private JMenuItem pasteMenuItem;
	private JMenuItem copyMenuItem;
	private JMenuItem normalizeMenuItem;
	private JMenu toolsMenu;
	private JMenuItem exitMenuItem;
	private JSeparator exitSeparator;
	private JMenuItem saveRawDataMenuItem;
	private JMenuItem saveHistogramMenuItem;
	private JPanel runPanel;
	private JPanel histogramPanel;
	private JMenu fileMenu;
	private JMenuBar menuBar;
	private JTable VariableTable;
	/**
	 * Stays null until the first Parse takes the table's model. Every later Parse empties it while
	 * this frame is detached as its listener.
	 */
	private DefaultTableModel model;

	/**
	 * The expression text as read by the last Parse. calculate and isValidAlgebraicExpression
	 * rebuild from it, so editing the text field has no effect until Parse is pressed again.
	 */
	private String inputExpr;

	private Pattern pattern;
	private Matcher matcher;

	/**
	 * Maps each variable name to the generator that supplies its value on each sample. Parse
	 * clears and refills it, and tableChanged swaps single entries.
	 */
	private Hashtable<String, RandomVariateGen> variables;

	/**
	 * One stream feeds every generator, so all variables draw from a single interleaved random
	 * sequence.
	 */
	private RandomStream stream;
	private TallyStore statX;
	/**
	 * The sorted sample values. Only the first runsNum entries are written by Save Raw Data.
	 */
	private double[] data;
	private BuiltinChart chart;

	/**
	 * Zero until the first Run, so Save Raw Data before a Run writes an empty file. Normalize
	 * lowers it to the number of values it keeps.
	 */
	private int runsNum;

	private final int DEFAULT_EXPERIMENT_NUMBER = 10000;

	private final String newline = System.getProperty("line.separator");

	/**
	 * Accepts letters or underscores followed by digits, underscores or hyphens. For example "x1"
	 * matches while "x1a" and "2" do not.
	 */
	private final String VARIABLE_PATTERN = "^[_A-Za-z]+([_0-9-])*";
	private final String INVITATION = "Type your algebraic expression here";

	Font largeFont = new Font("Arial", Font.PLAIN, 16);
		
	Font largerFont = new Font("Arial", Font.PLAIN, 20);

	@Override
	public void tableChanged(TableModelEvent e)
	{
		// Column 3 holds either a String or a JComboBox. The try below casts to String first and
		// falls back to the selected item of a combo box.
		int row = e.getFirstRow();
		int column = e.getColumn();
		TableModel model = (TableModel) e.getSource();
		Object data = model.getValueAt(row, column);

		System.out.println("changed [" + row + "," + column + "] " + data);

		String value;
		try
		{
			value = (String) model.getValueAt(row, 3);
		} catch (Exception exc)
		{
			@SuppressWarnings("unchecked")
			JComboBox<String> box = (JComboBox<String>) model.getValueAt(row,
					3);
			value = (String) box.getSelectedItem();
		}

		// After a distribution change, the cell is replaced by a combo box showing the chosen
		// value, and the whole column gets a new editor and renderer. The listener is detached
		// meanwhile so that setValueAt does not call this method again.
		if (column == 3)
		{
			String[] values =
			{ "Normal", "LogNormal", "Uniform" };

			JComboBox<String> combo = new JComboBox<String>(values);
			combo.setSelectedItem(value);

			model.removeTableModelListener(this);
			model.setValueAt(combo, row, column);
			TableColumn col = VariableTable.getColumnModel()
					.getColumn(3);
			col.setCellEditor(new DefaultCellEditor(combo));
			col.setCellRenderer(new BoxRenderer());

			model.addTableModelListener(this);
		}

		// Columns 1 and 2 must hold numeric strings, because they are read with parseDouble as
		// mean and standard deviation for Normal. For Uniform they are read as a and b, and for
		// LogNormal as the two parameters passed to LognormalGen.
		if (value.equals("Normal"))
		{
			NormalGen normalGenerator = new NormalGen(stream,
					Double.parseDouble((String) model.getValueAt(row, 1)),
					Double.parseDouble((String) model.getValueAt(row, 2)));

			String key = (String) model.getValueAt(row, 0);
			variables.remove(key);
			variables.put(key, normalGenerator);
		} else
		{
			if (value.equals("Uniform"))
			{
				double a = Double.parseDouble((String) model.getValueAt(row,
						1));
				double b = Double.parseDouble((String) model.getValueAt(row,
						2));

				// A reversed or empty Uniform range is repaired by doubling a, or by adding 1 to a
				// zero or negative a, and the new b is written back to the table. For a=1.5 and
				// b=1.0 the generator uses [1.5, 3.0] and the cell shows "3.000".
				if (b <= a)
				{
					// Writing b back goes through the attached listener, so tableChanged runs once
					// more for column 2. That inner call already sees b > a and stores its own
					// generator before this one replaces it.
					b = a > 0 ? 2.0 * a : a + 1.0;

					DecimalFormat threeDec = new DecimalFormat("0.000");
					model.setValueAt(threeDec.format(b), row, 2);
				}

				UniformGen uniformGenerator = new UniformGen(stream, a, b);
				String key = (String) model.getValueAt(row, 0);
				variables.remove(key);
				variables.put(key, uniformGenerator);
			} else
			{
				if (value.equals("LogNormal"))
				{
					LognormalGen lognormalGenerator = new LognormalGen(
							stream, Double.parseDouble((String) model
									.getValueAt(row, 1)), Double
									.parseDouble((String) model.getValueAt(
											row, 2)));

					String key = (String) model.getValueAt(row, 0);
					variables.remove(key);
					variables.put(key, lognormalGenerator);
				} else
				{
					// An unrecognised distribution leaves the variable's previous generator in
					// place.
					return;
				}
			}
		}
	}

	public static void main(String[] args)
	{
		// The frame is built on the event dispatch thread with a fixed 600 x 600 size and is
		// centred on screen.
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				UI inst = new UI();
				inst.setTitle("Monte Carlo simulator of algebraic models");
				inst.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				inst.setMinimumSize(new Dimension(600, 600));
				inst.setMaximumSize(new Dimension(600, 600));
				inst.setResizable(false);
				inst.setLocationRelativeTo(null);
				inst.setVisible(true);
			}
		});
	}

	public UI()
	{
		super();
		// The pattern, the map and the stream must exist before initGUI, because the listeners it
		// registers use them.
		pattern = Pattern.compile(VARIABLE_PATTERN);
		variables = new Hashtable<String, RandomVariateGen>();
		stream = new LFSR113();
		initGUI();
	}

	public void actionPerformed(ActionEvent e)
	{

		// Every menu item and button sends its action command here, and the command string selects
		// the branch.
		if ("about".equals(e.getActionCommand()))
		{
			JOptionPane.showMessageDialog(this,
					"Example Research Laboratory\n"
							+ "http://lab.example\n\n"
							+ "Alex Example\n" + "alex@mail.example\n\n"
							+ "Professor Sam Sample\n"
							+ "sam@mail.example", "Authors",
					JOptionPane.PLAIN_MESSAGE);
		}

		else if ("help".equals(e.getActionCommand()))
		{
			URI uri = null;

			try
			{
				uri = new URI(
						"http://help.example/mcsim.html#tutorial");

			} catch (URISyntaxException e1)
			{
				return;
			}

			try
			{
				// A desktop without browser support throws UnsupportedOperationException. That
				// case is reported with the same dialog as an I/O failure.
				Desktop.getDesktop().browse(uri);
			} catch (IOException | UnsupportedOperationException e1)
			{
				JOptionPane
						.showMessageDialog(
								this,
								"Sorry, I cannot open your web browser. "
										+ "Please, go to http://help.example/mcsim.html#tutorial",
								"Error", JOptionPane.PLAIN_MESSAGE);

			}

		}

		else if ("exitapp".equals(e.getActionCommand()))
		{
			System.exit(0);
		}

		else if ("savepicture".equals(e.getActionCommand()))
		{
			// There is no histogram to save before the first Run.
			if (chart == null)
			{
				return;
			}

			JFileChooser fc = new JFileChooser();
			fc.setSelectedFile(new File("histogram.png"));
			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File saveFile = fc.getSelectedFile();

				try
				{
					// The PNG is rendered at 1200 x 600, independently of the 600 x 300 panel
					// shown on screen.
					ChartUtilities.saveChartAsPNG(saveFile,
							chart.getJFreeChart(), 1200, 600);
				} catch (IOException e1)
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(this, "Sorry, I cannot save "
							+ saveFile, "Error", JOptionPane.PLAIN_MESSAGE);
				}
			}
		}

		else if ("savetext".equals(e.getActionCommand()))
		{
			JFileChooser fc = new JFileChooser();
			fc.setSelectedFile(new File("rawdata.txt"));
			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File saveFile = fc.getSelectedFile();
				try
				{
					BufferedWriter out = new BufferedWriter(new FileWriter(
							saveFile));

					// Each line is "index<TAB>value" with a 1-based index, for the runsNum values
					// that data holds, the kept ones after Normalize.
					for (int i = 0; i < runsNum; i++)
					{
						out.write(String.valueOf(i + 1) + "\t" + data[i]
								+ newline);
					}
					out.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
					JOptionPane.showMessageDialog(this, "Sorry, I cannot save "
							+ saveFile, "Error", JOptionPane.PLAIN_MESSAGE);
				}
			}
		}

		else if ("parse".equals(e.getActionCommand()))
		{
			// The old generators and rows are discarded, so every Parse starts from defaults and
			// earlier edits to the table are lost.
			variables.clear();

			if (model != null)
			{
				model.removeTableModelListener(this);

				while (model.getRowCount() > 0)
				{
					model.removeRow(0);
				}
			} else
			{
				model = (DefaultTableModel) VariableTable.getModel();
			}

			// All new variables share this one generator instance until a table edit gives a row
			// its own.
			NormalGen normalGenerator = new NormalGen(stream, 2.0, 0.2);
			inputExpr = ExpressionTextInput.getText();

			// Inside the character class, "+-/" is the range from '+' to '/', so commas and dots
			// also split. "2.5" yields "2" and "5", which fail the variable pattern, and blank
			// pieces fail it too.
			String[] splits = inputExpr.split("[+-/^*%() ]");

			for (String candidate : splits)
			{
				System.out.println(candidate);

				// built-in function names are not variables
				if ("abs".equals(candidate) || "acos".equals(candidate)
						|| "asin".equals(candidate)
						|| "atan".equals(candidate)
						|| "cbrt".equals(candidate)
						|| "ceil".equals(candidate)
						|| "cos".equals(candidate) || "cosh".equals(candidate)
						|| "exp".equals(candidate)
						|| "floor".equals(candidate) || "log".equals(candidate)
						|| "sin".equals(candidate) || "sinh".equals(candidate)
						|| "sqrt".equals(candidate) || "tan".equals(candidate)
						|| "tanh".equals(candidate))
				{
					continue;
				}

				matcher = pattern.matcher(candidate);

				// The containsKey check makes a name that appears twice, such as in "x*x", produce
				// only one row.
				if (matcher.matches() && !variables.containsKey(candidate))
				{
					variables.put(candidate, normalGenerator);

					String[] values =
					{ "Normal", "LogNormal", "Uniform" };
					
					JComboBox<String> combo = new JComboBox<String>(values);
					combo.setSelectedItem("Normal");
					model.addRow(new Object[]
					{ candidate, "2.0", "0.2", combo });
					
					TableColumn col = VariableTable.getColumnModel()
							.getColumn(3);
					col.setCellEditor(new DefaultCellEditor(combo));
					col.setCellRenderer(new BoxRenderer());
				}
			}
			// The listener is attached only after the rows are added, so the insert events fired
			// by addRow never reach tableChanged.
			model.addTableModelListener(this);

			// Evaluates the expression once with one draw per variable, which advances the shared
			// stream.
			isValidAlgebraicExpression();
		} 
		else if ("normalize".equals(e.getActionCommand()))
		{
			System.out.println("normalize!");
			
			// Normalize needs a completed Run, because it reads statX and data.
			if (statX == null)
			{
				return;
			}
			double[] interval = new double[2];

			DecimalFormat threeDec = new DecimalFormat("0.000");
			
			// This first chart is built only to bin the current data into 30 bins, so the counts
			// can be tested.
			chart = new BuiltinChart("", null, null, new double[][]
					{ this.data });

			HistogramSeriesCollection collec = chart.getSeriesCollection();
			collec.setBins(0, 30);
			@SuppressWarnings("unchecked")
			List<HistogramBin> bins = collec.getBins(0);
			
			List<Double> normalizedResults = new ArrayList<Double>();

			// keep only the values that fall into bins holding more than 5% of the runs
			int droppedBins = 0;
			for (HistogramBin b : bins)
			{
				// With 10000 runs a bin needs more than 500 values to be kept. As in the bin counts,
				// a value on the boundary shared by two bins belongs to the upper one.
				if (b.getCount() > runsNum * 0.05)
				{
				double start = b.getStartBoundary(); 
				double end = b.getEndBoundary(); 
							
				for (double d : data) 
				{
				if (d >= start && d < end) 
					normalizedResults.add(d);
				}
				} else
				{
					droppedBins++;
					System.out.println("empty bin!"+droppedBins);
				}
			}

			// Because data is sorted and the bins are visited in ascending order, the kept values
			// stay sorted. A second Normalize filters the already filtered set again, with 5% of
			// the new runsNum.
			runsNum = normalizedResults.size();
			this.data = new double[runsNum];
			statX = new TallyStore(runsNum);
			int p = 0;
			for (Double d : normalizedResults)
			{
				this.data[p] = d;	
				statX.add(d);
				p++;
			}
			statX.confidenceIntervalNormal(0.95, interval);

			chart = new BuiltinChart("", null, null, new double[][]
					{ this.data });

			// statX now holds the kept values, so the subtitle describes the histogram shown.
			chart.AddSubtitle("Mean=" + threeDec.format(statX.average())
					+ "\nStandard dev.="
					+ threeDec.format(statX.standardDeviation()) 
					+ "\n95% Confidence Interval = "
					+ "{ "
					+ threeDec.format(interval[0]) + " \u00b1 " + threeDec.format(interval[1]) 
					+ " }");
			
			HistogramSeriesCollection collec2 = chart.getSeriesCollection();
			collec2.setBins(0, 30);
			ChartPanel chartPanel = chart.getChartPanel(600, 300);

			histogramPanel.removeAll();
			histogramPanel.add(chartPanel);
			histogramPanel.setVisible(true);

			this.invalidate();
			this.pack();

			
		}
		else if ("run".equals(e.getActionCommand()))
		{
			// One trial sample shows whether the expression can be calculated, before the runs
			// and the results change.
			try
			{
				// A build failure in calculate surfaces here as an IllegalArgumentException. The
				// trial draw also advances every generator once.
				calculate();
			} catch (RuntimeException ex)
			{
				JOptionPane.showMessageDialog(this,
						"Sorry, I cannot calculate this expression.", "Error",
						JOptionPane.PLAIN_MESSAGE);
				return;
			}

			String RunsInput = ExperimentTextInput.getText();

			try
			{
				// Any text that does not parse as an int, including an empty field, falls back to
				// 10000, and the field is reset to show it.
				runsNum = Integer.parseInt(RunsInput);
			} catch (NumberFormatException ex)
			{
				runsNum = DEFAULT_EXPERIMENT_NUMBER;
				ExperimentTextInput.setText(Integer
						.toString(DEFAULT_EXPERIMENT_NUMBER));
			}

			statX = new TallyStore(runsNum);

			for (int i = 0; i < runsNum; i++)
			{
				statX.add(calculate());
			}
			// Sorting before taking the array keeps data ascending, which the bin filter in
			// Normalize relies on.
			statX.quickSort();
			data = statX.getArray();

			double[] interval = new double[2];
			// The subtitle format shows interval[0] as the centre and interval[1] as the
			// half-width after the ± sign.
			statX.confidenceIntervalNormal(0.95, interval);

			DecimalFormat threeDec = new DecimalFormat("0.000");
			chart = new BuiltinChart("", null, null, new double[][]
					{ this.data });

			chart.AddSubtitle("Mean=" + threeDec.format(statX.average())
					+ "\nStandard dev.="
					+ threeDec.format(statX.standardDeviation()) 
					+ "\n95% Confidence Interval = "
					+ "{ "
					+ threeDec.format(interval[0]) + " \u00b1 " + threeDec.format(interval[1]) 
					+ " }");
			HistogramSeriesCollection collec = chart.getSeriesCollection();
			collec.setBins(0, 30);
			ChartPanel chartPanel = chart.getChartPanel(600, 300);

			histogramPanel.removeAll();
			histogramPanel.add(chartPanel);
			histogramPanel.setVisible(true);

			// Without invalidate and pack, the newly added chart panel would not be laid out in
			// the frame.
			this.invalidate();
			this.pack();
		}

	}

	private boolean isValidAlgebraicExpression()
	{
		// Substitutes one fresh draw per variable and returns true only when the result lies
		// strictly between Double.MIN_VALUE and Double.MAX_VALUE. Zero, negative results and NaN
		// therefore give false, and a build failure also gives false.
		ExpressionBuilder exprs = new ExpressionBuilder(inputExpr);

		for (String key : variables.keySet())
		{
			RandomVariateGen gen = variables.get(key);

			exprs.withVariable(key, gen.nextDouble());
		}

		Calculable calc = null;
		try
		{
			calc = exprs.build();
		} catch (Exception ex)
		{
			System.out.println("uncalculable");
			return false;
		}
		if (calc != null)
		{
			double result = calc.calculate();
			System.out.println(result);
			if (result > Double.MIN_VALUE && result < Double.MAX_VALUE)
				return true;
			else
				return false;
		}

		System.out.println("bullshit");
		return false;
	}

	/**
	 * One Monte Carlo sample. Every call rebuilds the expression and draws a fresh value from each
	 * variable's generator, and an IllegalArgumentException is thrown when the expression cannot be
	 * built.
	 */
	private double calculate()
	{
		// The builder is recreated on every call because each variable gets a new constant value
		// per sample. With 10000 runs, the expression is built 10000 times.
		ExpressionBuilder exprs = new ExpressionBuilder(inputExpr);

		for (String key : variables.keySet())
		{
			RandomVariateGen gen = variables.get(key);

			exprs.withVariable(key, gen.nextDouble());
		}

		Calculable calc = null;
		try
		{
			calc = exprs.build();
		} catch (Exception ex)
		{
			System.out.println("uncalculable");
			throw new IllegalArgumentException(ex);
		}
		return calc.calculate();
	}

	private void initGUI()
	{
		try
		{
			this.setSize(600, 600);

			BoxLayout thisLayout = new BoxLayout(this.getContentPane(),
					BoxLayout.Y_AXIS);

			this.getContentPane().setLayout(thisLayout);
			this.getContentPane().setMaximumSize(new Dimension(600, 600));

			// One constraints object is reused for every grid cell. Each block sets fill, weightx,
			// gridx and gridy again before add, and GridBagLayout keeps its own copy at that
			// point.
			GridBagConstraints c = new GridBagConstraints();

			{
				aboutPanel = new JPanel();
				aboutPanel.setLayout(new BoxLayout(aboutPanel,
						BoxLayout.Y_AXIS));
				aboutPanel.setMaximumSize(new Dimension(200, 200));

				JLabel authorLabel = new JLabel();
				authorLabel.setText("Alex Example");
				authorLabel.setFont(largerFont);
				aboutPanel.add(authorLabel);

				JLabel coauthorLabel = new JLabel();
				coauthorLabel.setText("Dr. Sam Sample");
				coauthorLabel.setFont(largerFont);
				aboutPanel.add(coauthorLabel);
			}

			{
				expressionPanel = new JPanel();
				getContentPane().add(expressionPanel);
				expressionPanel.setLayout(new GridBagLayout());
				expressionPanel.setMaximumSize(new Dimension(600, 40));

				{
					YLabel = new JLabel();

					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.2;
					c.gridx = 0;
					c.gridy = 0;

					expressionPanel.add(YLabel, c);
					YLabel.setText("   Y = ");
					YLabel.setFont(largerFont);
				}
				{
					ExpressionTextInput = new JTextField();
					// The invitation text is cleared on the first click only while it is still
					// unchanged, so typed expressions are kept.
					ExpressionTextInput.addMouseListener(new MouseAdapter()
					{
						public void mouseClicked(MouseEvent e)
						{
							if (INVITATION.equals(ExpressionTextInput
									.getText()))
							{
								ExpressionTextInput.setText("");
							}
						}
					});

					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.6;
					c.gridx = 1;
					c.gridy = 0;

					expressionPanel.add(ExpressionTextInput, c);

					ExpressionTextInput.setText(INVITATION);
					ExpressionTextInput.setFont(largerFont);
					ExpressionTextInput.setPreferredSize(new Dimension(400, 50));
				}
				{
					parseButton = new JButton();
					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.2;
					c.gridx = 2;
					c.gridy = 0;

					expressionPanel.add(parseButton, c);
					parseButton.setText("Parse");
					parseButton.setActionCommand("parse");
					parseButton.setFont(largeFont);
					parseButton.setMinimumSize(new Dimension(50, 50));
					parseButton.setMaximumSize(new Dimension(50, 50));
					parseButton.addActionListener(this);
				}
			}
			{
				variableScrollPane = new JScrollPane();
				getContentPane().add(variableScrollPane);
				variableScrollPane.setPreferredSize(new Dimension(600, 130));
				// The table's four columns are name, first parameter, second parameter and
				// distribution, and tableChanged reads them by the indices 0 to 3.
				VariableTable = new ComboBoxTable(new DefaultTableModel(
						new String[][]
						{}, new Object[]
						{ "Variable name", "Mean / [a,...]",
								"Standard deviation / [...,b]", "Distribution" }));
				VariableTable.setFont(largeFont);
				variableScrollPane.setViewportView(VariableTable);
			}
			{
				runPanel = new JPanel();
				getContentPane().add(runPanel);
				runPanel.setLayout(new GridBagLayout());
				runPanel.setMaximumSize(new Dimension(600, 50));

				{
					MonteCarloLabel = new JLabel();
					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.6;
					c.gridx = 0;
					c.gridy = 0;

					runPanel.add(MonteCarloLabel, c);
					MonteCarloLabel
							.setText("  Perform the following number of experiments:");
					MonteCarloLabel.setFont(largerFont);
				}
				{
					ExperimentTextInput = new JTextField();
					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.2;
					c.gridx = 1;
					c.gridy = 0;

					runPanel.add(ExperimentTextInput, c);

					ExperimentTextInput.setText(Integer
							.toString(DEFAULT_EXPERIMENT_NUMBER));
					ExperimentTextInput.setFont(largeFont);
					ExperimentTextInput.setPreferredSize(new Dimension(80, 50));
				}
				{

					runButton = new JButton();

					c.fill = GridBagConstraints.BOTH;
					c.weightx = 0.2;
					c.gridx = 2;
					c.gridy = 0;

					runPanel.add(runButton, c);
					runButton.setText("Run");
					runButton.setActionCommand("run");

					runButton.setFont(largerFont);
					runButton.addActionListener(this);
				}
			}
			{
				// Histogram panel
				{
					histogramPanel = new JPanel();
					// The histogram panel starts empty with a width of 600. Run and Normalize
					// later fill it with one chart panel at a time.
					histogramPanel.setMinimumSize(new Dimension(600, 0));
					histogramPanel.setMaximumSize(new Dimension(600, 400));

					getContentPane().add(histogramPanel);

				}
			}
			{
				menuBar = new JMenuBar();

				BoxLayout menuBarLayout = new BoxLayout(menuBar,
						BoxLayout.X_AXIS);
				setJMenuBar(menuBar);
				menuBar.setLayout(menuBarLayout);

				fileMenu = new JMenu();

				menuBar.add(fileMenu);
				fileMenu.setText("File");

				saveHistogramMenuItem = new JMenuItem();
				fileMenu.add(saveHistogramMenuItem);
				saveHistogramMenuItem.setText("Save Histogram");
				saveHistogramMenuItem.setActionCommand("savepicture");
				saveHistogramMenuItem.addActionListener(this);

				saveRawDataMenuItem = new JMenuItem();
				fileMenu.add(saveRawDataMenuItem);
				saveRawDataMenuItem.setActionCommand("savetext");
				saveRawDataMenuItem.setText("Save Raw Data");
				saveRawDataMenuItem.addActionListener(this);

				{
					exitSeparator = new JSeparator();
					fileMenu.add(exitSeparator);
				}
				{
					exitMenuItem = new JMenuItem();
					fileMenu.add(exitMenuItem);
					exitMenuItem.setActionCommand("exitapp");
					exitMenuItem.setText("Exit");
					exitMenuItem.addActionListener(this);
				}
			}
			{
				toolsMenu = new JMenu();
				menuBar.add(toolsMenu);
				toolsMenu.setText("Tools");
				{
					normalizeMenuItem = new JMenuItem();
					toolsMenu.add(normalizeMenuItem);
					normalizeMenuItem.setText("Normalize");
					normalizeMenuItem.setActionCommand("normalize");
					normalizeMenuItem.addActionListener(this);
				}
			}
			{
				helpMenu = new JMenu();
				menuBar.add(helpMenu);
				helpMenu.setText("Help");
				{
					aboutMenuItem = new JMenuItem();
					helpMenu.add(aboutMenuItem);
					aboutMenuItem.setText("About");
					aboutMenuItem.setActionCommand("about");
					aboutMenuItem.addActionListener(this);
				}
				{
					helpMenuItem = new JMenuItem();
					helpMenu.add(helpMenuItem);
					helpMenuItem.setText("Help");
					helpMenuItem.setActionCommand("help");
					helpMenuItem.addActionListener(this);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
