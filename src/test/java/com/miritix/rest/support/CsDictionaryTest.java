/*
 * Checks that the JSON mapper from TestCmsImpl writes an Article's string maps as lists of
 * Key/Value objects and reads them back into equal maps. The second test feeds the reader a plain
 * JSON object and a null instead. Both tests end by asking Cms.getArticleType which CmsType the
 * read-back article has.
 */
package com.miritix.rest.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.cms.TestCmsImpl;
import com.miritix.services.Article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Article maps through the Cs dictionary (de)serializers, with the mapper TestCmsImpl sets up. */
public class CsDictionaryTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own mapper.
     */
    private final ObjectMapper mapper = new TestCmsImpl().getJsonMapper();

    @Test
    public void articleMapsRoundTripAsKeyValueLists() throws Exception {
        Article a = new Article();
        // Both tests use type 0, so the asserted CmsType differs only with the extended properties
        // each article carries.
        a.setType(0);
        HashMap<String, String> props = new HashMap<>();
        props.put("Live", "updates");
        a.setExtendedProperties(props);
        HashMap<String, ArrayList<String>> keywords = new HashMap<>();
        keywords.put("Parties", new ArrayList<>(Arrays.asList("ANC", "DA")));
        a.setKeywords(keywords);

        String json = mapper.writeValueAsString(a);
        // json is also the assertion message, so a failure prints the whole written output.
        assertTrue(json, json.contains("\"extendedProperties\":[{\"Key\":\"Live\",\"Value\":\"updates\"}]"));
        Article back = mapper.readValue(json, Article.class);
        assertEquals(props, back.getExtendedProperties());
        assertEquals(keywords, back.getKeywords());
        assertEquals(CmsType.LIVEUPDATE, Cms.getArticleType(back));
    }

    @Test
    public void plainObjectsAndNullsAreReadToo() throws Exception {
        // The extendedProperties here are an object rather than a Key/Value list, and keywords is
        // null, so the reader must accept both shapes.
        Article a = mapper.readValue("{\"type\":0,\"extendedProperties\":{\"path\":\"x/soundslider.swf\"},\"keywords\":null}", Article.class);
        assertEquals("x/soundslider.swf", a.getExtendedProperties().get("path"));
        assertEquals(null, a.getKeywords());
        assertEquals(CmsType.SOUNDSLIDE, Cms.getArticleType(a));
    }
}
