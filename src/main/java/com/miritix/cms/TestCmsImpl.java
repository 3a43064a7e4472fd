/*
 * Supplies a fixed test configuration for Cms, to be installed with Cms.setInstance. Background
 * work runs inline on the caller's thread. The service cache is a no-op, sections come from a
 * public in-memory map, and debug mode turns on full REST logging.
 */
package com.miritix.cms;

import app.EventBus;

import com.miritix.rest.Cache;
import com.miritix.rest.CacheNoOp;
import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;
import java.util.Map;

public class TestCmsImpl extends Cms {
	ObjectMapper mapper;
	
	
	@Override
	public String getSvcUrl() {
		return "http://wsmobile.example/";
	}

	@Override
	public String getServiceUsername() {
		return "YOUR_SERVICE_USERNAME";
	}

	@Override
	public String getServicePassword() {
		return "YOUR_SERVICE_PASSWORD";
	}

	@Override
	public String getAppVersionName() {
		return "123";
	}

	@Override
	public ObjectMapper getJsonMapper() {
		// The mapper is built on first use and reused. HashMap values go through the dictionary
		// serializer and deserializer, unknown JSON properties are ignored, and enums are read and
		// written through toString.
		if (mapper == null) {
			SimpleModule mod = new SimpleModule()
					.addDeserializer(HashMap.class, new CsDictionaryDeserializer())
					.addSerializer(HashMap.class, new CsDictionarySerializer());
			mapper = new ObjectMapper().registerModule(mod)
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
					.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
					.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
		}
		return mapper;
	}

	@Override
	public String getSiteName() {
		return "News";
	}

	@Override
	public boolean isOnline() {
		return true;
	}

	@Override
	public String stripHtmlTags(String body) {
		return body;
	}

	@Override
	public void runOnBackgroundThread(Runnable runnable) {
		// Runs the task synchronously, so its callbacks finish before this call returns.
		runnable.run();
	}

	@Override
	public Cache getServiceCache() {
		return cache;
	}
	Cache cache = CacheNoOp.instance;
	
	@Override
	public EventBus events() {
		return bus;
	}
	EventBus bus = new EventBus();
	
	
	@Override
	public CmsSection section(String sectionId) {
		return sections.get(sectionId);
	}
	/**
	 * Tests fill this map. A missing id yields null, which CmsCategory.getSection retries on its
	 * next call.
	 */
	public Map<String, CmsSection> sections = new HashMap<String, CmsSection>();

	@Override
	public String getSearchSiteFilter() {
		return "";
	}

	@Override
	public boolean isDebug() {
		// Always true, so createRestClientBuilder sets REST logging to FULL.
		return true;
	}
}
