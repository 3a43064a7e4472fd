package com.miritix.services;

import java.util.ArrayList;

/** A CMS component: an ordered list of items. */
public class Component {
    public ArrayList<ComponentItem> items;

    public ArrayList<ComponentItem> getItems() { return items; }
}
