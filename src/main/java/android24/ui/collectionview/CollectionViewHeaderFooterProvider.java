package android24.ui.collectionview;

import com.miritix.ui.sections.Section;

import java.util.ArrayList;

/** Adds the sections shown before and after a collection's template sections. */
public interface CollectionViewHeaderFooterProvider {

	void createHeaderSection(ArrayList<Section> sections);

	void createFooterSection(ArrayList<Section> sections);
}
