package android24.ui.collectionview;

import android24.ui.collectionview.templates.BaseTemplate;

import java.util.ArrayList;
import java.util.List;

/** The templates to use, in turn, for screens at least dpWidth dp wide (config templateService). */
public class TemplateConfig {

	int dpWidth;
	List<BaseTemplate> templates = new ArrayList<BaseTemplate>();

	public int getDpWidth() {
		return dpWidth;
	}

	public void setDpWidth(int dpWidth) {
		this.dpWidth = dpWidth;
	}

	public List<BaseTemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(List<BaseTemplate> templates) {
		this.templates = templates;
	}
}
