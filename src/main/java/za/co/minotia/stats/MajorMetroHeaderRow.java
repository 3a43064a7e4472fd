/*
 * A header row section that shows one text label. bindView writes the stored text into
 * header_text, and writes an empty string when the text is null or empty. setText stores new text
 * and calls fireChanged.
 */
package za.co.minotia.stats;

import android.view.View;

import app.StringUtils;

import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.sections.SimpleSection;

import za.co.minotia.R;

public class MajorMetroHeaderRow extends SimpleSection
{
	private String text;

	public MajorMetroHeaderRow()
	{
		super( R.layout.stats_local_major_metro_results_header, View.NO_ID );
	}

	public MajorMetroHeaderRow( int layoutResourceId )
	{
		super( layoutResourceId, View.NO_ID );
	}

	@Override
	public void bindView( int index, View view )
	{
		new ViewBinder( view ).text( R.id.header_text, StringUtils.isEmpty( text ) ? "" : text );
	}

	public void setText( String text )
	{
		this.text = text;
		fireChanged();
	}
}
