package android24.ui.collectionview;

import android.view.View;
import android.view.ViewGroup;

import android24.ui.collectionview.templates.BaseTemplate;

import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;
import app.lifecycle.LifecycleWrapper;
import app.lifecycle.UiLifecycleController;

import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

// classe de controle para collectionviews (listas) (android24)
public abstract class CollectionViewAdapter<TItem> extends LifecycleWrapper  {

	// customizacao/interceptacao
	CollectionViewHeaderFooterProvider headerFooterProvider;

	public CollectionViewHeaderFooterProvider getHeaderFooterProvider() {
		return headerFooterProvider;
	}

	public void setHeaderFooterProvider(CollectionViewHeaderFooterProvider headerFooterProvider) {
		this.headerFooterProvider = headerFooterProvider;
	}

	// Controle de layouts-templates para a listagem
	List<String> names = new ArrayList<String>();
	TemplateConfig currentConfig;

	// Controle do adapter
	private SectionAdapter adapter;
	// Controle do adapter
	private DataSource<TItem> dataSource = new ListDataSource<TItem>();
	private OnChanged<DataSource<TItem>> onDataSourceChange;

	// Controles de contexto
	RootUiContext uiContext = new RootUiContext();

	// Se tiver mudando o tipo de layout/template
	int lastResolveWidth = -1;

	// Listener de ouvinte da mudanca de layout da view
	// alterando de portrait para landscape
	private View.OnLayoutChangeListener onLayoutChange;
	boolean hasLayoutListenerAttached = false;

	public List<String> getNames() {
		return names;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public SectionAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SectionAdapter adapter) {
		this.adapter = adapter;
	}

	public DataSource<TItem> getDataSource() {
		return dataSource;
	}

	public RootUiContext getUiContext() {
		return uiContext;
	}

	public void setUiContext(RootUiContext uiContext) {
		this.uiContext = uiContext;
	}

	public TemplateService getTemplateService() {
		return templateService;
	}

	public void setTemplateService(TemplateService templateService) {
		this.templateService = templateService;
	}

	// Repositorio e controladores de templates
	TemplateService templateService = App.instance().service(TemplateService.class);

	// controle de referencia a view
	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}

	ViewGroup view;

	// Controle se ativo (start) para disparar layouts com troca de dados
	// somente com app ativo.
	boolean started;
	// A change that came while stopped, laid out on resume.
	boolean changedWhileStopped;

	@Override
	public void onStart(UiLifecycleController container) {
		super.onStart(container);
		started = true;
	}

	@Override
	public void onStop(UiLifecycleController container) {
		started = false;
		super.onStop(container);
	}

	@Override
	public void onResume(UiLifecycleController container) {
		super.onResume(container);

		// Changes arriving while stopped are not laid out then, so a relayout is done here after
		// one, or if data exists but no sections were built.
		if (changedWhileStopped || (dataSource.size() > 0 && adapter.size() == 0))
			relayout(dataSource);
		changedWhileStopped = false;
	}

	// Controle de assinatura do listener para caso queira alterar o adapter ou
	// a fonte de dados
	public void setDataSource(DataSource<TItem> dataSource) {

		// Unhooks from the old source so it no longer triggers relayouts.
		if (this.dataSource != null && onDataSourceChange != null) {
			this.dataSource.removeOnChangedListener(onDataSourceChange);
		}
		this.dataSource = dataSource;
		dataSource.addOnChangedListener(onDataSourceChange = new OnChanged<DataSource<TItem>>() {
			@Override
			public void onChanged(final DataSource<TItem> sender, final ChangeEvent change) {
				// Change events may arrive on any thread, and relayout touches views.
				Ui.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Layout only runs while started; onResume catches up on changes missed
						// while stopped.
						if (started) {
      						relayout(sender);
							App.log().debug(this, "datasource onchange " + change.getClass().getName());
						} else {
							changedWhileStopped = true;
							App.log().debug(this, "datasource onchange ignored - not started");
						}
					}
				});
			}
		});
	}

	protected void relayout(DataSource<TItem> dataSource) {
		App.log().debug(this, "updating datasource - items: %s  gridView:[%sx%s]", dataSource.size(), view != null ? view.getMeasuredWidth() : "(null)",
				view != null ? view.getMeasuredHeight() : "null");

		List<BaseTemplate> templates = getTemplates();
		// With no templates (view not measured yet, or no config), wait for a layout pass and
		// retry then. The adapter keeps its current sections.
		if (templates == null || templates.size() == 0) {
			App.log().debug(this, "failed to resolve templates: items: %s size:%s", dataSource.size(), view != null ? view.getMeasuredWidth() : "(null)");
			attachLayoutListener();
			return;
		}

		adapter.clear();
		List<TItem> articles = new ArrayList<TItem>(dataSource.data());
		int currTpl = 0;
		int left = dataSource.data().size();
		ArrayList<Section> sections = new ArrayList<Section>();

		if (headerFooterProvider != null) {
			headerFooterProvider.createHeaderSection(sections);
		}

		// Templates are used in turn, wrapping around, and each takes getItemCount items; the last
		// section may get fewer. For example, 9 items with counts 3 and 2 give sections of 3, 2, 3
		// and 1.
		while (left > 0 && templates != null && templates.size() > 0) {
			Template tpl = templates.get(currTpl);
			App.log().debug(this, "creating template %s of %s", currTpl, templates.size());

			int start = articles.size() - left;
			int end = start + tpl.getItemCount();

			if (end >= articles.size()) {
				end = articles.size();
			}

			left -= tpl.getItemCount();

			List<TItem> items = articles.subList(start, end);
			App.log().debug(this, "picking articles: start:%s, end:%s, left:%s, size:%s, tplCount:%s, totalArticles: %s",
					start, end, left, items.size(), tpl.getItemCount(), articles.size());
			Section t = tpl.create(getUiContext(), items);
			sections.add(t);

			App.log().debug(this, "created tpl %s articles left: %s", t.getClass().getName(), left);
			if (++currTpl >= templates.size())
				currTpl = 0;
		}

		if (headerFooterProvider != null) {
			headerFooterProvider.createFooterSection(sections);
		}

		App.log().debug(this, "created sections: " + sections.size());

		// Sections are pushed in a single update, after header and footer sections were added.
		adapter.getDataSource().update(sections);

	}

	public List<BaseTemplate> getTemplates() {
		int pxWidth = view.getMeasuredWidth();
		// Zero width means the view has not been measured yet; the empty result makes relayout
		// defer.
		if (pxWidth == 0) {
			return new ArrayList<BaseTemplate>();
		}
		int dpWidth = Units.pxToDp(pxWidth);
		TemplateConfig cfg = currentConfig;
		// resolve a configuracao somente quando a largura da view muda
		if (lastResolveWidth != pxWidth) {
			cfg = templateService.resolve(dpWidth, names.toArray(new String[] {}));
			lastResolveWidth = pxWidth;
			// This is a reference comparison. The callback receives the old and new config before
			// currentConfig is replaced.
			if (cfg != currentConfig) {
				App.log().debug(this, "recreating view cache");
				onTemplateConfigChange(this, adapter, this.currentConfig, cfg);
			}
			this.currentConfig = cfg;
		}

		return cfg != null ? cfg.getTemplates() : new ArrayList<BaseTemplate>();

	}

	protected abstract void onTemplateConfigChange(CollectionViewAdapter collectionViewAdapter, SectionAdapter adapter, TemplateConfig oldConfig, TemplateConfig newConfig);

	// reconfigura o layout quando a orientacao da screen muda
	public void attachLayoutListener() {
		// This guard keeps at most one layout listener registered.
		if (!hasLayoutListenerAttached) {
			hasLayoutListenerAttached = true;
			App.log().debug(this, "attachLayoutListener");

			if (onLayoutChange == null) {
				onLayoutChange = new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
							int oldBottom) {
						App.log().debug(this, "onLayoutChange");
						final View.OnLayoutChangeListener o = this;
						// Posted so relayout runs after the current layout pass. The listener
						// removes itself first, so it fires once per attach and a relayout that
						// still finds no templates can attach it again.
						CollectionViewAdapter.this.view.post(new Runnable() {
							@Override
							public void run() {
								view.removeOnLayoutChangeListener(o);
								onLayoutChange = null;
								hasLayoutListenerAttached = false;
								relayout(dataSource);
							}
						});
					}
				};
			}
			view.addOnLayoutChangeListener(onLayoutChange);
		} else {
			App.log().debug(this, "attachLayoutListener - already attached");
		}

	}

	@Override
	public void onDestroy(UiLifecycleController container) {
		// Detaches both listeners so neither the view nor the data source keeps calling into this
		// adapter.
		if (onLayoutChange != null) {
			view.removeOnLayoutChangeListener(onLayoutChange);
		}

		if (onDataSourceChange != null) {
			dataSource.removeOnChangedListener(onDataSourceChange);
		}

		super.onDestroy(container);
	}
}
