package com.miritix.ui.sections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.InjectionUtils;

/**
 * A one-row section that inflates its view with createView, injects its @InjectView fields from
 * it, and binds it.
 */
public abstract class BaseSection extends Section {

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public View getView(LayoutInflater inflater, int localPos, View recycled, ViewGroup parent) {
        View v = recycled != null ? recycled : createView(inflater, parent);
        InjectionUtils.injectClass(this, v, BaseSection.class);
        bind(localPos, v);
        return v;
    }
}
