package android24.ui.collectionview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import android24.ui.collectionview.templates.BinderSection;

import app.EventBus;
import app.data.DataSource;

import com.miritix.ads.InterstitialAds;
import com.miritix.app.App;
import com.miritix.cms.CmsCategory;
import com.miritix.cms.CmsEvents;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FragmentViewActivity;
import com.miritix.ui.articles.ArticleGrid;
import com.miritix.ui.articles.ArticleViewPager;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/*
 *  ArticleCollectionView -> exemplo de uso de CollectionViewAdapter
 *
 *  O controlador tem como responsabilidade associar o CollectionViewAdapter a 
 *  GridView (método createAdapter). Ele tem acesso as propriedades dataSource*
 *  (DataSource) e gridView (GridView)
 */
public class ArticleCollectionView extends ArticleGrid implements CollectionViewHeaderFooterProvider {

	public CollectionViewAdapter getCollectionViewAdapter() {
		return collectionViewAdapter;
	}

	// declara uma instancia valorizada de CollectionViewAdapter
	CollectionViewAdapter collectionViewAdapter = new CollectionViewAdapter<Article>() {
		// notifica mudanca de configuracao/template (relacionado a layout por
		// size/orientation)
		@Override
		protected void onTemplateConfigChange(CollectionViewAdapter collectionView, SectionAdapter adapter,
				TemplateConfig oldConfig, TemplateConfig newConfig) {
			ArticleCollectionView.this.onTemplateConfigChange(collectionView, adapter, oldConfig, newConfig);
		}
	};
	private SectionAdapter adapter;

	

	// metodo acionado pelo collection view adapter para sinalizar de mudanca de
	// configuracao
	protected void onTemplateConfigChange(CollectionViewAdapter collectionView, SectionAdapter adapter,
			TemplateConfig oldConfig, TemplateConfig newConfig) {
		// mudanca de configuracao - configura o grid a partir do view adapter
		// (modificando o layout)
		gridView.setAdapter(adapter);
		// relocaliza o grid para o item mais proximo. Posted: the relayout that asked for the
		// config builds the new rows only after this returns.
		if (!TextUtils.isEmpty(lastVisibleArticleId)) {
			gridView.post(new Runnable() {
				@Override
				public void run() {
					gridView.setSelection(getRowIndexFromArticleId(lastVisibleArticleId));
				}
			});
		}
	}
	
	
	private String lastVisibleArticleId;

	
	
	// registra o clique de artigo, a categoria e os nomes usados para resolver
	// os templates
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		collectionViewAdapter.getUiContext().getEvents().on(CmsEvents.Article.Click, new EventBus.Listener<Article>() {
			// ao clicar sobre o artigo...
			@Override
			public void onEvent(String event, Article data) {
				        ArticleCollectionView.this.onArticleClick(data);
			}
		});
		
		
		collectionViewAdapter.getUiContext().set("category",   CmsApp.config().category(args().getCategory())); 
		collectionViewAdapter.setHeaderFooterProvider(this);

		// This is the lookup order for template resolution: the first name with a registered set
		// wins. So the instance name takes precedence over the class names.
		collectionViewAdapter.getNames().addAll(Arrays.asList(getName(), getClass().getSimpleName(), getClass().getName(),
				ArticleCollectionView.class.getSimpleName(),  ArticleCollectionView.class.getName()));

		
		// Lets the adapter follow start, stop, resume and destroy, which gate its relayouts.
		addLifecycleListener(collectionViewAdapter);
	};

	// associa o gridView ao collection view adapter

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);

		// The adapter measures this view to pick templates, so it needs the grid once it exists.
		collectionViewAdapter.setView(gridView);
	}
	
	@Override
	protected int calcNumColumns() {
	     // One column, because each row is a whole section that lays out its own articles.
	     return 1;
	   }

	// controlador dispara que preciso criar um grid view com um adaptador
	// default. com base no dataSource
	// que me foi passado.
	@Override
	public BaseAdapter createAdapter(DataSource<Article> dataSource) {

		adapter = new SectionAdapter(getActivity());
		adapter.registerAllLayouts();

		App.log().debug(this, "createAdapter");
		
		Article placeholder = new PlaceHolderArticle();
		// Nine entries of the same placeholder instance give the grid something to lay out before
		// the first page arrives. onResult clears them, and clicks on them are ignored.
		dataSource.update(new ArrayList<>(Arrays.asList(placeholder, placeholder, placeholder, placeholder, placeholder, placeholder, placeholder, placeholder, placeholder)));
		// coloca o dataSource para ser "resource" e gerenciar o evento de mudanca
		collectionViewAdapter.setDataSource(dataSource);

		collectionViewAdapter.setAdapter(adapter);

		return adapter;

	}

	// método para atualização de status do pull-to-refresh
	@Override
	public void setState(AsyncFeedbackView.FeedbackState state, String message, String error) {
		// Loading is never forwarded, so the base class does not show its loading feedback; other
		// states pass through.
		if(state!=AsyncFeedbackView.FeedbackState.Loading)
		    super.setState(state, message, error);
	}

	// método para atualização de status do pull-to-refresh
	@Override
	public void setState(AsyncFeedbackView.FeedbackState state) {
		// Same rule as the three-argument overload: Loading is dropped.
		if(state!=AsyncFeedbackView.FeedbackState.Loading)
		   super.setState(state);
	}

	
	@Override
	public void onResult(EntityList<Article> result) {
	     // Page 0 replaces everything. The placeholders, or an earlier first page, are dropped and
	     // the grid is relaid out empty before the base class adds the results.
	     if(getCurrentPage()==0) {
	    	 dataSource.clear();
	    	 collectionViewAdapter.relayout(dataSource);
	    	 App.log().debug(this, "clearing placeholders");
	     }
		super.onResult(result);
	}

	
	
	
	private static boolean POPUP_ADS_ENABLED = false;
	// quando é alterada a orientacao em tempo de execucao acionado pelo evento
	// onConfigurationChanged
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Captured before super handles the change, while the grid still shows the old layout.
		// onTemplateConfigChange uses it to scroll back to the same article.
		lastVisibleArticleId = getArticleIdNearRow(gridView.getFirstVisiblePosition());
		super.onConfigurationChanged(newConfig);
		App.log().debug(this, "onConfigurationChanged");
		// Relayout waits for the next layout pass so the new width is measured. That width change
		// then triggers template resolution and onTemplateConfigChange.
		collectionViewAdapter.attachLayoutListener();
		
	}

	    // metodo para obter o id do primeiro artigo da linha informada
		private String getArticleIdNearRow(int itemPosition) {
		try {
			// Only BinderSection rows carry articles. Any other row, or any error, returns "",
			// which means no position is restored.
			if (gridView.getItemAtPosition(itemPosition).getClass() == BinderSection.class) {
				
				BinderSection section = (BinderSection) gridView.getItemAtPosition(itemPosition);
				Article a = (Article) section.getData().get(0);
				return a.getArticleId();
			}
		} catch (Exception ex) {
			App.log().error(this, ex, "getArticleIdNearRow");
		}
		return "";
	}

	// metodo para obter o indice row com o artigo selecionado para  retornar ao mesmo artigo
		private int getRowIndexFromArticleId(String articleID) {
		int index = 0;
		try {

			// Scans rows from the top until one holds the id. No match or any failure yields row
			// 0.
			while (gridView.getItemAtPosition(index) != null) {
				if (gridView.getItemAtPosition(index).getClass() == BinderSection.class) {
					BinderSection currSec = (BinderSection) gridView.getItemAtPosition(index);
					for (Object a : currSec.getData()) {
						Article art = (Article) a;
						if (art.getArticleId().equals(articleID)) {
							return index;
						} 
					}
				}
				index++;
			}
		} catch (Exception e) {
			App.log().error(this, "getRowIndexFromArticleId");
		}
		return 0;
	} 
	
	
	@Override
	public void createFooterSection(ArrayList<Section> lstSections) {
		
		
	}

	@Override
	public void createHeaderSection(ArrayList<Section> lstSections) {
		
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		 
	}
	
	
//Inicio controle de clicks
public void onArticleClick(Article article) {
	
	if (article instanceof PlaceHolderArticle){
		return;
	}
	
	
	// Any Throwable from building or starting the screen is logged, not rethrown.
	try {
		FragmentViewActivity.Builder frag = new FragmentViewActivity.Builder();

		// Without a category, the article opens alone in a web view instead of the pager.
		if(category!=null){
			
			int start = 0;
			int end = dataSource.data().size();
			int selected = dataSource.data().indexOf(article);
			
			 
			// Passes a window of at most 20 articles around the selection. Selected 25 of 100
			// gives 15..35, and selected 4 gives 0..20. If the article is not in the data, indexOf
			// gives -1 and the window is 0..20.
			if (selected>10) {
				start = selected-10;
				end = Math.min(end, selected+10);
			} else {
				start = 0; 
				end = Math.min(end, 20);
			} 
			
			// The logo comes from the article's category section, else from this view's category
			// section. If neither has a section, the literal "logo" stays and the category name
			// becomes the title.
			String logo = "logo";
			CmsCategory articleCat = CmsApp.config().category(article.getCategoryBreadCrumb());
			
			if(articleCat!=null && articleCat.getSection()!=null){
				logo = articleCat.getSection().getLogo();
			} else if(category!=null && category.getSection()!=null){
				logo = category.getSection().getLogo();
			}
			
			
			frag
			    .setFragmentClass(ArticleViewPager.class)
			    .setIcon(logo)
				.setArgs(new ArticleViewPager.Builder()
				.setCategory(category.getId())
				.setCurrentPage(getCurrentPage())
				.setSelected(article.getArticleId())
				.setOffset(start)
				.articles(new ArrayList<Article>(dataSource.data().subList(start, end)))
				.articleWebViewArgs(createArticleWebViewArgs().bundle())
				.bundle());
			
			if(logo.equals("logo") && category!=null &&  category.getName()!=null){
				frag.setTitle(category.getName());
			}
			
			
		} else {
			frag
			    .setFragmentClass(ArticleWebView.class)
			    .setTitle(article.getTitle())
			    .setArgs(createArticleWebViewArgs().setArticle(article).bundle());
		}
		
		
		frag.start(getActivity());
	    
		// The interstitial is requested only after the article screen was started, in the category's ad zone.
		InterstitialAds.from(getActivity()).show(article, category != null ? category.getAdZone() : null);
	} catch (Throwable t) {
		App.log().error(this, t);
	}

}
//Fim controle de clicks

	// Rows are sections, not articles: article taps arrive as CmsEvents.Article.Click.
	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
	}
 
	public static class Builder extends ArticleGrid.Builder {
		public Builder( Bundle b ) {
			super(b);
		}

		public Builder() {
		}

		@Override
		public ArticleCollectionView build() {
			return (ArticleCollectionView) super.build();
		}
	}
}
