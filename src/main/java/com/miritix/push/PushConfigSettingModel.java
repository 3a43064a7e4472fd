/*
 * One push topic setting. Its on/off state lives in app preferences under "push.settings." plus
 * the topic, and defaultValue applies until a value has been stored.
 */
package com.miritix.push;

import app.StringUtils;

import com.miritix.app.App;

public class PushConfigSettingModel {
	public static final String EVENT_ENABLE_CHANGE = PushConfigSettingModel.class.getPackage().getName() + ".enabled-changed";
	String topic;
	String displayName;
	String description;
	boolean defaultValue;
	
	
	
	public boolean isEnabled() {
		// An empty topic has no preference key, so it counts as disabled whatever the default is.
		if (StringUtils.isEmpty(getTopic())) {
			App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
			return false;
		}
		
		return App.prefs().get("push.settings." + getTopic(), getDefaultValue());
	}

	/**
	 * Stores the choice and then fires EVENT_ENABLE_CHANGE with this model. An empty topic only
	 * logs a warning: nothing is stored and no event fires.
	 */
	public void setIsEnabled(boolean isEnabled) {
		if (StringUtils.isEmpty(getTopic())) {
			App.log().warn(this, "invalid push setting (topic empty) item: %s", getDisplayName());
			return;
		}
		
		App.prefs().set("push.settings." + getTopic(), isEnabled);
		App.events().trigger(EVENT_ENABLE_CHANGE, this);
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
