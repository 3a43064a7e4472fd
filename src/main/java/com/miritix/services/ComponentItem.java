package com.miritix.services;

import java.util.ArrayList;

/** An item of a CMS component, with its free properties and its own child items. */
public class ComponentItem {
    public String name;
    public String text;
    public String property1;
    public String property2;
    public String url;
    public String cdnUrl;
    public ArrayList<ComponentItem> secondLevelItems;

    public String getName() { return name; }
    public String getText() { return text; }
    public String getProperty1() { return property1; }
    public String getProperty2() { return property2; }
    public String getUrl() { return url; }
    public String getCdnUrl() { return cdnUrl; }
    public ArrayList<ComponentItem> getSecondLevelItems() { return secondLevelItems; }
}
