package za.co.minotia.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import za.co.minotia.stub.StubBackend.Fail;
import za.co.minotia.stub.StubBackend.Raw;
import za.co.minotia.stub.StubBackend.Req;

import static za.co.minotia.stub.Data.base;
import static za.co.minotia.stub.Data.img;
import static za.co.minotia.stub.StubBackend.get;
import static za.co.minotia.stub.StubBackend.obj;
import static za.co.minotia.stub.StubBackend.post;

/**
 * The CMS of the stand-in backend (articles, components, polls), the URL resolver and the few web
 * pages the app links to. Articles come from data/cms.json; their dates are given as an age in
 * hours before the server's start, so that the news is always recent.
 */
class CmsContent {
    static final String C = "cms/";
    static final List<JsonNode> articles = new ArrayList<JsonNode>();
    static JsonNode components;
    static final Map<String, Integer> votes = new ConcurrentHashMap<String, Integer>();
    static final List<JsonNode> demographics = new ArrayList<JsonNode>();
    static final long start = System.currentTimeMillis();

    static void routes() throws IOException {
        JsonNode cms = StubBackend.jsonFile("cms.json");
        articles.clear();
        for (JsonNode a : cms.get("articles")) articles.add(a);
        articles.sort((a, b) -> a.get("age").asInt() - b.get("age").asInt());
        components = cms.get("components");

        get(C + "articles/{id}", r -> article(find(r.p("id"))));
        get(C + "articles", CmsContent::list);
        get(C + "articles/{id}/media", r -> {
            JsonNode a = find(r.p("id"));
            List<Object> l = new ArrayList<Object>();
            for (int i = 1; i <= 3; i++) l.add(obj("title", a.get("title").asText() + " (" + i + ")", "caption", a.get("synopsis").asText(), "url", img(a.get("id").asText() + i)));
            return obj("entities", l, "pageNo", 1, "pageSize", l.size(), "totalEntities", l.size());
        });
        get(C + "components/{id}", r -> {
            JsonNode items = components.get(r.p("id"));
            if (items == null) throw new Fail(404, "no such component");
            return obj("items", items(items));
        });
        get(C + "options/{id}", r -> options(find(r.p("id"))));
        post(C + "vote", r -> vote(r.text("voteOptionId")));
        post(C + "addvote", r -> vote(r.json().asText()));
        post(C + "logvote", r -> { synchronized (demographics) { demographics.add(r.json()); } return null; });

        post("v1/url/resolve", r -> resolve(r.json().asText()));
        get("articles/{id}", r -> {
            JsonNode a = find(r.p("id"));
            return page(a.get("title").asText(), a.get("body").asText());
        });
        get("elections/info", r -> page("Election information",
                "<div id=\"header_fixed\">News site header</div><div class=\"menu\">Menu</div><div class=\"news-sections\">Sections</div>"
                        + "<div class=\"breadcrum\">Home / Elections</div><p>Voting stations are open from 07:00 to 21:00. Bring your green barcoded ID book or smart ID card.</p>"
                        + "<div class=\"bodyend\">Footer</div>"));
        get("User/{id}", r -> {
            Map<String, Object> u = Services.find(r.p("id"), null);
            if (u == null) throw new Fail(404, "no such user");
            return page(String.valueOf(u.get("displayName")), "<p>" + Services.full(u).get("totalPhotos") + " photos</p>");
        });
    }

    static Raw page(String title, String body) {
        return new Raw(200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static JsonNode find(String id) {
        for (JsonNode a : articles) if (a.get("id").asText().equals(id)) return a;
        throw new Fail(404, "no such article: " + id);
    }

    static String date(double hoursFromStart) {
        return StubBackend.serverDate(new Date(start + (long) (hoursFromStart * 3600000)));
    }

    /** A page of a category's articles, newest first. A keyword search url ends in group/keyword. */
    static Object list(Req r) {
        String url = r.q("url") == null ? "" : r.q("url"), type = r.q("type");
        int page = Integer.parseInt(r.q("page") == null ? "1" : r.q("page")), size = Integer.parseInt(r.q("pageSize") == null ? "10" : r.q("pageSize"));
        if (url.contains("?")) url = url.substring(0, url.indexOf('?'));
        String keyword = url.substring(url.lastIndexOf('/') + 1);
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode a : articles) {
            boolean hit = "KeywordSearch".equalsIgnoreCase(type)
                    ? a.path("parties").toString().toLowerCase().contains("\"" + keyword.toLowerCase() + "\"")
                    : a.get("cat").asText().equalsIgnoreCase(url);
            if (hit) found.add(a);
        }
        List<Object> l = new ArrayList<Object>();
        for (int i = (page - 1) * size; i >= 0 && i < found.size() && l.size() < size; i++) l.add(article(found.get(i)));
        return obj("entities", l, "pageNo", page, "pageSize", size, "totalEntities", found.size());
    }

    static Map<String, Object> keywords(JsonNode a) {
        List<String> l = new ArrayList<String>();
        for (JsonNode p : a.path("parties")) l.add(p.asText());
        return obj("Companies", l);
    }

    static Map<String, Object> article(JsonNode a) {
        String id = a.get("id").asText(), cat = a.get("cat").asText(), url = base + "articles/" + id, date = date(-a.get("age").asDouble());
        List<Object> related = new ArrayList<Object>();
        for (JsonNode o : articles)
            if (o != a && o.get("cat").asText().equals(cat) && related.size() < 2)
                related.add(obj("title", o.get("title").asText(), "url", base + "articles/" + o.get("id").asText()));
        Map<String, Object> m = obj("type", a.path("type").asInt(0), "articleId", id, "title", a.get("title").asText(), "author", "Elections desk",
                "publishedDate", date, "displayDate", date, "synopsis", a.get("synopsis").asText(), "source", "Elections", "body", a.get("body").asText(),
                "siteId", 1, "thumbnailURL", img(id), "thumbnailMediumURL", img(id), "thumbnailLargeURL", img(id), "articleURL", url, "mobileURL", url,
                "images", java.util.Arrays.asList(obj("url", img(id + 1), "position", 1), obj("url", img(id + 2), "position", 2)),
                "keywords", keywords(a), "commentStatus", 0, "commentCount", 0, "relatedArticleLinks", related,
                "displayName", "Elections desk", "userName", "elections", "categoryBreadCrumb", cat.replace("/", " > "),
                "categoryBreadCrumbs", java.util.Arrays.asList(cat.split("/")), "aggregationLabels", new ArrayList<Object>(),
                "adSettings", obj("adZone", cat.toLowerCase().replace("/", "_")), "shortHeading", a.get("title").asText());
        return m;
    }

    /** Component items with relative dates ("+7d": days after the server's start), image names ("img:x") and site paths resolved. */
    static List<Object> items(JsonNode items) {
        List<Object> l = new ArrayList<Object>();
        for (JsonNode i : items) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Iterator<String> k = i.fieldNames(); k.hasNext(); ) {
                String key = k.next(); JsonNode v = i.get(key);
                if (v.isArray()) { m.put(key, items(v)); continue; }
                String s = v.asText();
                if (s.matches("\\+[0-9.]+d")) s = date(Double.parseDouble(s.substring(1, s.length() - 1)) * 24);
                else if (s.startsWith("img:")) s = img(s.substring(4));
                else if (s.startsWith("/")) s = base + s.substring(1);
                m.put(key, s);
            }
            l.add(m);
        }
        return l;
    }

    static String optionId(String article, int i) {
        return UUID.nameUUIDFromBytes((article + "#" + i).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static Object options(JsonNode a) {
        JsonNode opts = a.get("options");
        if (opts == null) throw new Fail(404, "not a poll");
        int total = 0;
        for (int i = 0; i < opts.size(); i++) total += count(optionId(a.get("id").asText(), i));
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < opts.size(); i++) {
            int n = count(optionId(a.get("id").asText(), i));
            l.add(obj("CmsArticleVoteOptionId", optionId(a.get("id").asText(), i), "Title", opts.get(i).asText(), "VoteCount", n,
                    "VotePercentage", total == 0 ? 0.0 : Math.round(n * 10000.0 / total) / 100.0));
        }
        return obj("Items", l, "TotalVoteCount", total);
    }

    static int count(String option) {
        Integer n = votes.get(option);
        return n == null ? 0 : n;
    }

    /** A vote for an option, given by its id or its title. */
    static Object vote(String option) {
        for (JsonNode a : articles) {
            JsonNode opts = a.get("options");
            if (opts != null)
                for (int i = 0; i < opts.size(); i++) {
                    String id = optionId(a.get("id").asText(), i);
                    if (id.equalsIgnoreCase(option) || opts.get(i).asText().equalsIgnoreCase(option)) {
                        synchronized (votes) { votes.put(id, count(id) + 1); }
                        return null;
                    }
                }
        }
        throw new Fail(404, "no such vote option: " + option);
    }

    /** An article address gives its id, a category address its category. */
    static Object resolve(String url) {
        String path;
        try { path = URI.create(url.trim()).getPath(); } catch (IllegalArgumentException e) { path = null; }
        if (path != null) {
            path = path.replaceAll("^/+|/+$", "");
            if (path.startsWith("articles/"))
                for (JsonNode a : articles)
                    if (a.get("id").asText().equals(path.substring(9))) return obj("articleId", a.get("id").asText(), "category", null, "message", null, "type", "article");
            for (JsonNode a : articles)
                if (a.get("cat").asText().equalsIgnoreCase(path)) {
                    String cat = a.get("cat").asText();
                    return obj("articleId", null, "category", obj("adZone", cat.toLowerCase().replace("/", "_"), "id", cat, "mobileUrl", base + cat, "name",
                            cat.substring(cat.lastIndexOf('/') + 1), "siteId", 1, "siteUrl", base, "type", "Article", "url", cat), "message", null, "type", "category");
                }
        }
        return obj("articleId", null, "category", null, "message", "Nothing in the app answers to " + url, "type", "unknown");
    }
}
