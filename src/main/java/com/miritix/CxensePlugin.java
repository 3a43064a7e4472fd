/*
 * Registers a plugin that initializes CxenseInsight with the application context when the app
 * lifecycle's onCreate runs, and hands out one shared Tracker built on first request from the
 * configured cxense id.
 */
package com.miritix;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.cxense.insight.CxenseInsight;
import com.cxense.insight.Tracker;

import za.co.minotia.ElectionsApp;

public class CxensePlugin extends SimplePlugin {
  public static class ConfigEntry {
    String cxenseId;

    public String getCxenseId() {
      return cxenseId;
    }

    public void setCxenseId(String cxenseId) {
      this.cxenseId = cxenseId;
    }
  }

  /**
   * Builds the tracker lazily and caches it in a static field, so later calls and other instances
   * reuse it even if the configured id changes.
   */
  public Tracker getTracker() {
    if (tracker == null) {
      tracker = CxenseInsight.newTracker(ElectionsApp.config().getCxense().getCxenseId());
    }
    return tracker;
  }

  static public CxensePlugin instance() { return instance; }
  static Tracker tracker = null;
  static CxensePlugin instance = null;

  /**
   * Each construction overwrites the static instance, so instance() returns null until a plugin
   * exists and the latest one afterwards.
   */
  public CxensePlugin() {
    super();
    instance = this;
  }

  UiLifecycle appLifecycle = new SimpleLifecycle() {
    @Override
    public void onCreate(UiLifecycleController container) {
      super.onCreate(container);

      App.log().debug(this, "Plugin Init");

      CxenseInsight.init(App.instance().getApplicationContext());

    }
  };

  @Override
  public UiLifecycle appLifecycle() {
    return appLifecycle;
  }

}
