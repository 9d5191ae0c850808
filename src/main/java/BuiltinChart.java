import java.awt.Dimension;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.title.TextTitle;

import umontreal.iro.lecuyer.charts.HistogramChart;

/**
 * The histogram that UI draws its results with: SSJ's HistogramChart, with subtitles and an
 * embedded Swing panel.
 */
public class BuiltinChart extends HistogramChart
{
	public BuiltinChart(String title, String XLabel, String YLabel,
			double[]... data)
	{
		super(title, XLabel, YLabel, data);
	}

	/**
	 * Puts each line of text, split at "\n", under the chart's title.
	 */
	public void AddSubtitle(String text)
	{
		for (String line : text.split("\n"))
		{
			getJFreeChart().addSubtitle(new TextTitle(line));
		}
	}

	/**
	 * The chart in a panel of the given size, its axes fitted to the bins as they are now
	 * set.
	 */
	public ChartPanel getChartPanel(int width, int height)
	{
		setAutoRange();
		// SSJ starts the value axis at the smallest bin count; the bars rise from zero.
		getJFreeChart().getXYPlot().getRangeAxis().setLowerBound(0);
		ChartPanel chartPanel = new ChartPanel(getJFreeChart());
		chartPanel.setPreferredSize(new Dimension(width, height));
		return chartPanel;
	}
}
