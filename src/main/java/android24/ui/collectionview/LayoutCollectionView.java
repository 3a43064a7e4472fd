/*
 * Renders sections straight into a plain ViewGroup instead of a list view. The constructor builds
 * a SectionAdapter with all layouts registered and makes this object its own header/footer
 * provider. Each relayout lets the superclass turn data into sections through templates, then
 * rebuilds the group's children with one view per section, in order. Header/footer and
 * template-change hooks add nothing here.
 */
package android24.ui.collectionview;

import android.view.View;
import android.view.ViewGroup;

import app.data.DataSource;

import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;

    // Utils para listagem de componentes em um layout (android24) 
 	public class LayoutCollectionView<TItem> extends CollectionViewAdapter<TItem> implements CollectionViewHeaderFooterProvider {
 		// view group que recebe as views das secoes
 		private final ViewGroup layout;

 		// associa o view group informado a um adapter de secoes
 		public LayoutCollectionView(ViewGroup layout) {
 			this.layout = layout;
 			setHeaderFooterProvider(this);
 			SectionAdapter adapter = new SectionAdapter(layout.getContext());
 			adapter.registerAllLayouts();
 			setAdapter(adapter);
 			setView(layout);
 		}

 	
 		
 		@Override
 		protected void relayout(DataSource<TItem> dataSource) {
 			super.relayout(dataSource);

 			// Children are rebuilt from scratch each time, with null as convertView, so no view is
 			// reused. If the superclass found no templates, it returns before clearing, and the
 			// previous sections are drawn again.
 			layout.removeAllViews();
 			DataSource<Section> sections = getAdapter().getDataSource();
 			for (int i = 0; i < sections.size(); i++) {
 				View v = getAdapter().getView(i, null, layout);
 				layout.addView(v);
 			}

 		}

 		@Override
 		protected void onTemplateConfigChange(CollectionViewAdapter collectionViewAdapter, SectionAdapter adapter, TemplateConfig oldConfig, TemplateConfig newConfig) {

 		}

 		@Override
 		public void createFooterSection(ArrayList<Section> lstSections) {
 			

 		}

 		@Override
 		public void createHeaderSection(ArrayList<Section> lstSections) {
 			

 		}
 	}
