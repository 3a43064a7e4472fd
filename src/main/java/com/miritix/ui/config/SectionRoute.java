package com.miritix.ui.config;

/**
 * A CMS section, shown as the article list of its category ("section" in config JSON).
 */
public class SectionRoute extends CmsCategoryRoute {
}
