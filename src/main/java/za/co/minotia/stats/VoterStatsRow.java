/*
 * A list row showing one labelled voter statistic with an optional divider line; its value is
 * formatted once in the constructor and bound as HTML.
 */
package za.co.minotia.stats;

import android.view.View;

import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.R;

public class VoterStatsRow extends SimpleSection {
	
	private String text;
	private String value;
	private String emptyText;
	private boolean showLine;

	public VoterStatsRow(String text, Integer value, String emptyText, boolean showLine, boolean isValuePercentage) {
		super(R.layout.stats_voterstats_item, View.NO_ID);

		this.text = text;
		this.emptyText = emptyText;
		// Percentages are rounded to whole numbers, and counts of zero or less show emptyText
		// instead.
		this.value = (isValuePercentage) ? StatsUtils.formatPercNoDecimal(value) : (value > 0 ? StatsUtils.format(value) : emptyText);
		this.showLine = showLine;
	}

	@Override
	public void bindView(int index, View view) {
		new ViewBinder(view)
		.html(R.id.label, text)
		.html(R.id.value, value)
		.visibility(R.id.line, showLine);
	}
}
