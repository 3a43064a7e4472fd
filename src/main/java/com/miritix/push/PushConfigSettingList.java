package com.miritix.push;

import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which push topics to subscribe to from the configured setting items. getSubscriptions
 * returns, in item order, the topic of each item whose isEnabled() is true, so switched-off items
 * and empty-topic items are left out.
 */
public class PushConfigSettingList implements PushManager.PushSubscriptionPlugin, ConfigInit {
	List<PushConfigSettingModel> items = new ArrayList<>();

	

	public List<PushConfigSettingModel> getItems() {
		return items;
	}
	
	public void setItems(List<PushConfigSettingModel> items) {
		this.items = items;
	}

	@Override
	public void init(AppConfig config) {
		
	}

	@Override
	public List<String> getSubscriptions() {
		List<String> topics = new ArrayList<String>();
		for (PushConfigSettingModel m : getItems()) {
			if (m.isEnabled())
				topics.add(m.getTopic());
		}
		return topics;
	}
}
