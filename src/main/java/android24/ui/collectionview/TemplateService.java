package android24.ui.collectionview;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplateService {
	
	Map<String, TemplateSet> components = new LinkedHashMap<String, TemplateSet>();

	public Map<String, TemplateSet> getComponents() {
		return components;
	}

	public void setComponents(Map<String, TemplateSet> components) {
		this.components = components;
	}


	// retorna a primeira configuracao (da maior para a menor largura) que cabe em dpWidth,
	// ou a menor de todas se nenhuma couber
	public TemplateConfig resolve(int dpWidth, String... names) {
		
		// Names are tried in order, and the first registered one decides even if none of its
		// configs fits. Configs run widest first: with widths 600 and 320, 700dp gives 600, 400dp
		// gives 320, and 200dp falls back to 320 through last().
		for(String n: names) {
			if(components.containsKey(n)) {
				SortedSet<TemplateConfig> tpls = components.get(n);
				for(TemplateConfig config : tpls) {
					if(dpWidth >= config.getDpWidth())
						return config;
				}
				return tpls.last();
			}
		}
		return null;
		
	}
	
	// ordenado por largura decrescente
	public static class TemplateSet extends TreeSet<TemplateConfig> {
		static Comparator<TemplateConfig> tplOrder = new Comparator<TemplateConfig>() {
			@Override
			public int compare(TemplateConfig lhs, TemplateConfig rhs) {
				// Configs with equal dpWidth compare as equal, so the set keeps only the first one
				// added.
				return rhs.getDpWidth() - lhs.getDpWidth();
			}
		};
		public TemplateSet() {
			super(tplOrder);
		}
	}
}
