/*
 * Article collection screen for election news. After the base class builds its header sections, it
 * appends a sponsored section, and it logs a debug line when it is created.
 */
package za.co.minotia.config;

import android.os.Bundle;
import android.view.View;

import android24.ui.collectionview.ArticleCollectionView;

import com.miritix.app.App;
import com.miritix.ui.sections.Section;

import java.util.ArrayList;

import za.co.minotia.SponsoredSection;

public class ElectionNewsCategory extends ArticleCollectionView {

    public static class Builder extends ArticleCollectionView.Builder {
        public Builder(Bundle bundle) {
            super(bundle);
        }

        public Builder() {
            super();
        }

        @Override
        public ElectionNewsCategory build() {
            // The cast needs the base builder to produce an ElectionNewsCategory; any other type
            // throws ClassCastException here.
            return (ElectionNewsCategory) super.build();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.log().debug(this, "Loading ElectionNewsCategory");
    }

    @Override
    public void createHeaderSection(ArrayList<Section> sections) {
        super.createHeaderSection(sections);
        // Added after the base header sections, so the sponsored section comes last among them.
        sections.add(new SponsoredSection());
    }

    @Override
    public void afterViewCreated(View contentView) {
        super.afterViewCreated(contentView);

    }
}
