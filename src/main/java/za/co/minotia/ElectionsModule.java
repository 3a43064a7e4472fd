package za.co.minotia;

import com.miritix.app.SimplePlugin;
import com.fasterxml.jackson.databind.ObjectMapper;

import za.co.minotia.config.ElectionRoutes;

/**
 * Plugin that registers the election route types on the config JSON mapper after the default
 * setup.
 */
public class ElectionsModule extends SimplePlugin {
    @Override
    public void onCreateConfigJsonMapper(ObjectMapper mapper) {
	super.onCreateConfigJsonMapper(mapper);
	ElectionRoutes.registerTypes(mapper);
    }
}
