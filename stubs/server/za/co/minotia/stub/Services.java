package za.co.minotia.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import za.co.minotia.stub.Data.Area;
import za.co.minotia.stub.StubBackend.Fail;
import za.co.minotia.stub.StubBackend.Raw;
import za.co.minotia.stub.StubBackend.Req;

import static za.co.minotia.stub.Data.*;
import static za.co.minotia.stub.StubBackend.get;
import static za.co.minotia.stub.StubBackend.obj;
import static za.co.minotia.stub.StubBackend.post;

/** Lookups, registration, voting stations, who's who, user content, push and images of the stand-in backend. */
class Services {
    static final String E = "Elections.svc/", V1 = "v1/elections/", U = "ElectionsUgc.svc/", W = "WhosWho.svc/", PUSH = "v1/push/";
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
    static final List<Map<String, Object>> tips = new ArrayList<Map<String, Object>>();
    static final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    static final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
    static final Map<Integer, byte[]> photoBytes = new ConcurrentHashMap<Integer, byte[]>();
    static final Map<String, Object> userInfo = new ConcurrentHashMap<String, Object>();
    static final Map<String, Object> pushUsers = new ConcurrentHashMap<String, Object>();
    static final Map<String, List<String>> pushTopics = new ConcurrentHashMap<String, List<String>>();
    static final List<JsonNode> pushSyncs = new ArrayList<JsonNode>();

    static void routes() throws IOException {
        // where to vote
        get(E + "locations/provinces", r -> provinces());
        get(E + "locations/provinces/{year}", r -> provinces());
        get(E + "locations/{p}/cities", r -> {
            Area p = areas.get(r.p("p"));
            return p == null || p.lvl != PROVINCE ? new ArrayList<String>() : distinct(p.vds, true);
        });
        get(E + "locations/{city}/suburbs", r -> distinct(inTown(r.p("city")), false));
        get(E + "locations/{p}/municipalities/{year}", r -> {
            List<Object> l = new ArrayList<Object>();
            for (Area m : area(r.p("p"), PROVINCE).below(MUN)) l.add(obj("Id", m.id, "Name", m.name));
            return l;
        });
        get(E + "locations/{m}/votingdistricts/{year}", r -> {
            List<Object> l = new ArrayList<Object>();
            for (Area v : area(r.p("m"), MUN).vds) l.add(obj("id", v.id, "displayName", v.name));
            return l;
        });
        get(E + "stations/{city}/{suburb}", r -> {
            List<Object> l = new ArrayList<Object>();
            for (Area v : inTown(r.p("city"))) if (v.suburb.equalsIgnoreCase(r.p("suburb"))) l.add(station(v));
            return l;
        });
        get(E + "stations/geo/{at}", r -> {
            String[] ll = r.p("at").split(",");
            List<Object> l = new ArrayList<Object>();
            for (Area v : nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), 5)) l.add(station(v));
            return l;
        });
        get(E + "stationsorsuburbs/{city}", r -> {
            List<Object> s = new ArrayList<Object>();
            for (Area v : inTown(r.p("city"))) s.add(station(v));
            return obj("Stations", s, "Suburbs", distinct(inTown(r.p("city")), false));
        });

        // news from the queues and election updates
        get(E + "usertip/{size}/{page}", r -> {
            synchronized (tips) { return obj("TotalUnPaged", tips.size(), "Items", page(tips, r)); }
        });
        post(E + "usertip", r -> {
            JsonNode b = r.json();
            String msg = b.path("message").asText("").trim();
            if (msg.isEmpty()) return false;
            synchronized (tips) {
                tips.add(0, obj("tipId", tips.size() + 1, "user", b.path("displayname").asText(null), "province", b.path("provinceId").asText(null),
                        "createdOn", StubBackend.serverDate(new Date()), "message", msg));
            }
            return true;
        });
        post(E + "updatestream", r -> updates());

        // am I registered
        get(E + "userid", r -> {
            String id = UUID.randomUUID().toString();
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 5; i++) code.append(RND.nextInt(10));
            captchas.put(id, code.toString());
            return id;
        });
        get("ElectionsCaptchaFetch.ashx", r -> new Raw(200, "image/png", captcha(r.q("userId"))));
        post(E + "electionscaptchafetch", r -> captcha(r.text("userId")));
        get("__stub/captcha", r -> captchas.get(r.q("userId"))); // lets a test read the code it is shown
        get(E + "registrationstatus/{user}/{idNo}/{code}", r -> {
            String code = captchas.remove(r.p("user"));
            if (code == null || !code.equalsIgnoreCase(r.p("code").replace(" ", "")))
                return obj("Registred", false, "Station", null, "RequestError", "The code you entered does not match the image. Please try again.");
            if (!validId(r.p("idNo"))) return obj("Registred", false, "Station", null, "RequestError", "Please enter a valid South African ID number.");
            String vd = roll.get(r.p("idNo"));
            Map<String, Object> s = vd == null ? null : station(area(vd, VD));
            if (s != null) { s.remove("Latitude"); s.remove("Longitude"); }
            return obj("Registred", vd != null, "Station", s, "RequestError", null);
        });

        // v1: the set-up wizard, address search and the maps' lookup data
        get(V1 + "voter/{id}", r -> {
            String vd = roll.get(r.p("id"));
            return obj("id", r.p("id"), "voterStatus", vd != null ? "Registered" : validId(r.p("id")) ? "Not registered" : "Invalid ID number",
                    "isRegistered", vd != null, "votingStation", vd == null ? null : v1Station(area(vd, VD)));
        });
        get(V1 + "votingstations/byaddress/{q}", r -> addressSearch(r.p("q")));
        get(V1 + "votingstations/bylocation/{lat}/{lng}", r -> v1Station(nearest(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")), 1).get(0)));
        get(V1 + "votingstations/{id}", r -> v1Station(area(r.p("id"), VD)));
        get(V1 + "getVotingStationBasedOnCoordinates/{lat}/{lng}/{year}", r -> {
            Area v = nearest(Double.parseDouble(r.p("lat")), Double.parseDouble(r.p("lng")), 1).get(0);
            Map<String, Object> m = station(v);
            m.remove("Latitude"); m.remove("Longitude");
            m.put("WardNumber", v.ward == null ? 0 : v.ward.code); // the maps take the ward id as its number
            m.putAll(obj("provinceId", v.prov.id, "municipalityId", v.mun.id, "districtId", v.dc == null ? "" : v.dc.id, "longitude", v.lng, "latitude", v.lat));
            return m;
        });
        post(V1 + "user/updateinfo", r -> {
            JsonNode b = r.json();
            if (!b.hasNonNull("userId")) return false;
            userInfo.put(b.get("userId").asText(), StubBackend.JSON.convertValue(b, Map.class));
            return true;
        });
        get(V1 + "user/info/{id}", r -> {
            Object o = userInfo.get(r.p("id"));
            if (o == null) throw new Fail(404, "no such user");
            return o;
        });
        get(V1 + "getMunicipalitiesWithNoWards", r -> {
            List<String> l = new ArrayList<String>();
            for (Area m : level(MUN)) if (m.below(WARD).isEmpty()) l.add(m.id);
            return l;
        });
        get(V1 + "mapLookupData", r -> StubBackend.JSON.writeValueAsString(mapLookup()));

        // who's who
        final JsonNode who = StubBackend.jsonFile("whoswho.json");
        get(W + "elections/parties", r -> {
            List<Object> l = new ArrayList<Object>();
            for (Iterator<String> i = who.fieldNames(); i.hasNext(); ) {
                String p = i.next();
                l.add(obj("abbreviation", p, "name", who.get(p).get("name").asText(), "pictureUrl", img(p)));
            }
            return l;
        });
        get(W + "elections/parties/{party}", r -> {
            JsonNode p = who.get(r.p("party").toUpperCase());
            if (p == null) throw new Fail(404, "no such party");
            List<Object> l = new ArrayList<Object>();
            int n = 0;
            for (JsonNode m : p.get("members")) {
                Map<String, Object> o = obj("name", m.get("name").asText(), "billboard", img(m.get("name").asText() + "b"),
                        "dateOfBirth", m.get("born").asText() + "T00:00:00", "pictureUrl", img(m.get("name").asText()), "synopsis", m.get("synopsis").asText(),
                        "comment", m.get("role").asText(), "whosWhoUrl", base + "whoswho/" + r.p("party").toUpperCase() + "/" + n++, "birthPlace", m.get("place").asText());
                l.add(o);
            }
            return l;
        });
        get("whoswho/{party}/{n}", r -> {
            JsonNode m = who.path(r.p("party")).path("members").path(Integer.parseInt(r.p("n")));
            if (m.isMissingNode()) throw new Fail(404, "no such member");
            return new Raw(200, "text/html; charset=utf-8", ("<html><body><h1>" + m.get("name").asText() + "</h1><p>" + m.get("role").asText() + "</p><p>"
                    + m.get("synopsis").asText() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });

        ugc();
        push();
        get("img/{name}", r -> new Raw(200, "image/png", solid(r.p("name"))));
    }

    static Object provinces() {
        List<Object> l = new ArrayList<Object>();
        for (Area p : level(PROVINCE)) l.add(obj("Id", p.id, "Name", p.name));
        return l;
    }

    static List<String> distinct(List<Area> vds, boolean towns) {
        TreeSet<String> s = new TreeSet<String>();
        for (Area v : vds) s.add(towns ? v.town : v.suburb);
        return new ArrayList<String>(s);
    }

    static List<Area> inTown(String town) {
        List<Area> l = new ArrayList<Area>();
        for (Area v : country.vds) if (v.town.equalsIgnoreCase(town)) l.add(v);
        return l;
    }

    static List<Area> nearest(final double lat, final double lng, int n) {
        List<Area> l = new ArrayList<Area>(country.vds);
        Collections.sort(l, (a, b) -> Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng)));
        return l.subList(0, Math.min(n, l.size()));
    }

    /** A voting station in the keys of VotingStation (VotingStationBase plus its position). */
    static Map<String, Object> station(Area v) {
        return obj("Name", v.name, "Address", v.address(), "Province", v.prov.name, "District", v.dc == null ? null : v.dc.name,
                "Municipality", v.mun.name, "VotingDistrict", v.code, "WardNumber", v.ward == null ? null : v.ward.number,
                "Latitude", v.lat, "Longitude", v.lng);
    }

    static Map<String, Object> v1Station(Area v) {
        return obj("id", v.id, "name", v.name, "image", img(v.name),
                "delimitation", obj("municipality", v.mun.name, "municipalityId", v.mun.code, "votingDistrictId", v.code,
                        "province", v.prov.name, "provinceId", v.prov.code, "wardId", v.ward == null ? null : v.ward.code),
                "location", obj("latitude", v.lat, "longitude", v.lng, "street", v.street, "suburb", v.suburb, "town", v.town));
    }

    /** Addresses whose street, suburb, town or municipality hold the most words of the query. */
    static List<Object> addressSearch(String q) {
        List<String> words = new ArrayList<String>();
        for (String w : q.toLowerCase().split("[^\\p{L}0-9]+")) if (w.length() > 1) words.add(w);
        int best = 0;
        List<Object> l = new ArrayList<Object>();
        for (Area v : country.vds) {
            String text = (v.address() + " " + v.mun.name + " " + v.prov.name).toLowerCase();
            int score = 0;
            for (String w : words) if (Pattern.compile("\\b" + Pattern.quote(w) + "\\b").matcher(text).find()) score++;
            if (score == 0 || score < best) continue;
            if (score > best) { best = score; l.clear(); }
            l.add(obj("formattedAddress", v.address() + ", South Africa", "latitude", String.valueOf(v.lat), "longitude", String.valueOf(v.lng)));
        }
        return l;
    }

    /** Updates of the latest local election, one per municipality, computed from its votes. */
    static List<Object> updates() {
        int y = years.get('L').get(0);
        List<Object> l = new ArrayList<Object>();
        String date = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
        for (Area m : level(MUN)) {
            int[] t = tally(m, y, 'L');
            List<Integer> rank = ranked(t);
            if (rank.isEmpty()) continue;
            int p = rank.get(0);
            l.add(obj("type", "result", "heading", m.name + ": " + parties[p] + " leads",
                    "message", parties[p] + " has <b>" + pct(t, p) + "%</b> of " + valid(t) + " valid votes in " + m.name + ", " + m.prov.name + ".",
                    "icon", img(parties[p]), "metadata", m.id, "date", date));
            if (l.size() == 10) break;
        }
        return l;
    }

    static Map<String, Object> mapLookup() {
        List<Object> ps = new ArrayList<Object>(), ms = new ArrayList<Object>();
        for (Area p : level(PROVINCE)) ps.add(obj("id", p.id, "code", p.code, "name", p.name));
        for (Area m : level(MUN)) {
            List<String> wards = new ArrayList<String>();
            for (Area w : m.below(WARD)) wards.add(w.id);
            ms.add(obj("id", m.id, "name", m.name, "provinceId", m.prov.id, "dcId", m.dc == null ? null : m.dc.id,
                    "dcName", m.dc == null ? null : m.dc.name, "metro", m.metro, "wards", wards));
        }
        return obj("provinces", ps, "municipalities", ms);
    }

    /** A South African ID number: 13 digits, a valid date of birth and the Luhn check digit. */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{13}")) return false;
        int mm = Integer.parseInt(id.substring(2, 4)), dd = Integer.parseInt(id.substring(4, 6)), sum = 0;
        if (mm < 1 || mm > 12 || dd < 1 || dd > 31) return false;
        for (int i = 0; i < 13; i++) {
            int n = id.charAt(12 - i) - '0';
            if (i % 2 == 1) { n *= 2; if (n > 9) n -= 9; }
            sum += n;
        }
        return sum % 10 == 0;
    }

    static <T> List<T> page(List<T> l, Req r) {
        int size = Integer.parseInt(r.p("size")), from = (Integer.parseInt(r.p("page")) - 1) * size;
        return from < 0 || from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
    }

    // ---- user content ----

    static void ugc() {
        post(U + "user", r -> {
            JsonNode b = r.json();
            Map<String, Object> u = find(b.path("userId").asText(null), b.path("fbUserId").asText(null));
            if (u == null) {
                Map<String, Object> none = profile(null, b);
                none.put("totalPhotos", 0);
                return none;
            }
            return full(u);
        });
        post(U + "newuser", r -> {
            JsonNode b = r.json();
            Map<String, Object> u = find(null, b.path("fbUserId").asText(null));
            if (u != null) return full(u);
            u = profile(UUID.randomUUID().toString(), b);
            if (u.get("provinceId") == null && u.get("fbLocationName") != null) u.put("provinceId", provinceOf((String) u.get("fbLocationName")));
            if (u.get("displayName") == null) u.put("displayName", u.get("fbProfileName"));
            u.put("avatarUrl", img("user" + u.get("userId")));
            if (u.get("queueTime") == null) u.put("queueTime", 0);
            synchronized (users) { users.put((String) u.get("userId"), u); }
            return full(u);
        });
        get(U + "latestPhotos/{size}/{page}", r -> {
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            synchronized (photos) { for (Map<String, Object> p : photos) if (Boolean.TRUE.equals(p.get("visible"))) l.add(p); }
            return obj("TotalUnPaged", l.size(), "Items", page(l, r));
        });
        post(U + "userphotos", r -> {
            JsonNode b = r.json();
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            synchronized (photos) {
                for (Map<String, Object> p : photos)
                    if (b.path("userId").asText("").equals(p.get("userId")) && (b.path("includeHidden").asBoolean() || Boolean.TRUE.equals(p.get("visible")))) l.add(p);
            }
            Req pr = new Req();
            pr.p.put("size", String.valueOf(b.path("pageSize").asInt(20)));
            pr.p.put("page", String.valueOf(b.path("pageNumber").asInt(1)));
            return obj("TotalUnPaged", l.size(), "Items", page(l, pr));
        });
        post(U + "location", r -> update(r, "provinceId", "provinceId", null));
        post(U + "mood", r -> {
            JsonNode b = r.json();
            Map<String, Object> u = find(b.path("userId").asText(null), null);
            if (u == null) return false;
            synchronized (users) {
                u.put("mood", b.path("mood").asInt() == 1 ? "Happy" : "Sad");
                u.put("moodMessage", b.path("message").asText(null));
                u.put("moodDate", StubBackend.serverDate(new Date()));
            }
            return true;
        });
        post(U + "queuetime", r -> update(r, "minutes", "queueTime", "queueTimeDate"));
        post("ElectionsUgcPhoto.ashx", Services::upload);
        get("photos/{id}", r -> {
            byte[] b = photoBytes.get(Integer.parseInt(r.p("id").replaceAll("\\D", "")));
            if (b == null) throw new Fail(404, "no such photo");
            return new Raw(200, "image/jpeg", b);
        });
    }

    static Map<String, Object> find(String userId, String fbUserId) {
        synchronized (users) {
            if (userId != null && users.containsKey(userId)) return users.get(userId);
            for (Map<String, Object> u : users.values()) if (fbUserId != null && fbUserId.equals(u.get("fbUserId"))) return u;
            return null;
        }
    }

    static final String[] PROFILE = {"userId", "displayName", "fbProfileName", "fbUserId", "fbLocationName", "mood", "moodDate", "moodMessage",
            "provinceId", "queueTime", "queueTimeDate", "avatarUrl"};

    static Map<String, Object> profile(String id, JsonNode b) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        for (String k : PROFILE) u.put(k, b.hasNonNull(k) ? (k.equals("queueTime") ? (Object) b.get(k).asInt() : b.get(k).asText()) : null);
        u.put("userId", id);
        u.put("mood", null);
        return u;
    }

    static Map<String, Object> full(Map<String, Object> u) {
        synchronized (users) {
            Map<String, Object> f = new LinkedHashMap<String, Object>(u);
            int n = 0;
            synchronized (photos) { for (Map<String, Object> p : photos) if (u.get("userId").equals(p.get("userId"))) n++; }
            f.put("totalPhotos", n);
            return f;
        }
    }

    static Object update(Req r, String from, String key, String dateKey) throws IOException {
        JsonNode b = r.json();
        Map<String, Object> u = find(b.path("userId").asText(null), null);
        if (u == null || !b.hasNonNull(from)) return false;
        synchronized (users) {
            u.put(key, b.get(from).isNumber() ? (Object) b.get(from).asInt() : b.get(from).asText());
            if (dateKey != null) u.put(dateKey, StubBackend.serverDate(new Date()));
        }
        return true;
    }

    /** The province whose name, or one of whose towns or municipalities, the location name holds. */
    static String provinceOf(String location) {
        String l = location.toLowerCase();
        for (Area p : level(PROVINCE)) if (l.contains(p.name.toLowerCase())) return p.id;
        for (Area v : country.vds) if (l.contains(v.town.toLowerCase()) || l.contains(v.mun.name.toLowerCase())) return v.prov.id;
        return null;
    }

    /** The photo upload: a multipart form with userId, caption and photo, read leniently. */
    static Object upload(Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!bm.find()) throw new Fail(400, "not a multipart form");
        String body = new String(r.body, StandardCharsets.ISO_8859_1), userId = null, caption = null;
        byte[] photo = null;
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, h));
            if (!nm.find()) continue;
            String data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (nm.group(1).equals("userId")) userId = data;
            else if (nm.group(1).equals("caption")) caption = data;
            else if (nm.group(1).equals("photo")) photo = data.getBytes(StandardCharsets.ISO_8859_1);
        }
        Map<String, Object> u = find(userId, null);
        if (u == null || photo == null || photo.length == 0) throw new Fail(400, u == null ? "unknown user" : "no photo");
        synchronized (photos) {
            int id = photos.size() + 1;
            photoBytes.put(id, photo);
            String url = base + "photos/" + id + ".jpg";
            photos.add(0, obj("caption", caption == null ? null : new String(caption.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                    "createdOn", StubBackend.serverDate(new Date()), "originalUrl", url, "pictureId", id, "reports", 0, "smallUrl", url, "thumbUrl", url,
                    "userId", userId, "visible", true, "votes", 0, "userAvatarUrl", u.get("avatarUrl"), "userdisplayName", u.get("displayName")));
            return obj("pictureId", id);
        }
    }

    // ---- push registrations ----

    static void push() {
        post(PUSH + "sync", r -> { synchronized (pushSyncs) { pushSyncs.add(r.json()); } return true; });
        post(PUSH + "user/{app}/{device}/subscriptions", r -> {
            List<String> l = new ArrayList<String>();
            for (JsonNode t : r.json()) l.add(t.asText());
            pushTopics.put(r.p("app") + "/" + r.p("device"), l);
            return true;
        });
        get(PUSH + "user/{app}/{device}/subscriptions", r -> {
            List<String> l = pushTopics.get(r.p("app") + "/" + r.p("device"));
            return l == null ? new ArrayList<String>() : l;
        });
        post(PUSH + "user/{app}/{device}", r -> { pushUsers.put(r.p("app") + "/" + r.p("device"), r.json()); return true; });
        get(PUSH + "user/{app}/{device}", r -> {
            Object u = pushUsers.get(r.p("app") + "/" + r.p("device"));
            if (u == null) throw new Fail(404, "no such device");
            return u;
        });
        get(PUSH + "admin/queue/count", r -> Collections.singletonList(0)); // nothing is ever queued: no pushes are sent
        get(PUSH + "admin/queueCount", r -> 0);
        get(PUSH + "admin/topics", r -> topics(null));
        get(PUSH + "admin/topic/{topic}", r -> topics(r.p("topic")));
        get(PUSH + "admin/topic/{topic}/users", r -> {
            List<Object> l = new ArrayList<Object>();
            int n = 0;
            for (Map.Entry<String, List<String>> e : pushTopics.entrySet()) {
                n++;
                if (e.getValue().contains(r.p("topic"))) l.add(obj("topicId", r.p("topic"), "topicName", r.p("topic"), "userId", n, "userTopicARN", null));
            }
            return l;
        });
    }

    static List<Object> topics(String only) {
        TreeSet<String> s = new TreeSet<String>();
        for (List<String> l : pushTopics.values()) s.addAll(l);
        List<Object> l = new ArrayList<Object>();
        for (String t : s) if (only == null || only.equals(t)) l.add(obj("applicationId", 1, "topicARN", null, "topicId", t, "topicName", t));
        return l;
    }

    // ---- images ----

    static byte[] solid(String name) throws IOException {
        int c = name.hashCode(), w = 96;
        int[] px = new int[w * w];
        java.util.Arrays.fill(px, (c & 0x7f7f7f) | 0x404040);
        return png(w, w, px);
    }

    static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7292, 0x7bef, 0x7bcf};

    /** The captcha image: the code's digits in a 3x5 pixel font, scaled, on a speckled ground. */
    static byte[] captcha(String userId) throws IOException {
        String code = userId == null ? null : captchas.get(userId);
        if (code == null) throw new Fail(404, "no captcha for this user id");
        int s = 6, w = code.length() * 4 * s + 2 * s, h = 7 * s;
        int[] px = new int[w * h];
        java.util.Random rnd = new java.util.Random(userId.hashCode());
        for (int i = 0; i < px.length; i++) px[i] = rnd.nextInt(8) == 0 ? 0xb0b0b0 : 0xf4f4f4;
        for (int k = 0; k < code.length(); k++) {
            int g = DIGITS[code.charAt(k) - '0'];
            for (int y = 0; y < 5 * s; y++)
                for (int x = 0; x < 3 * s; x++)
                    if ((g >> (14 - (y / s) * 3 - x / s) & 1) == 1) px[(y + s) * w + s + k * 4 * s + x] = 0x203060;
        }
        return png(w, h, px);
    }

    static byte[] png(int w, int h, int[] rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            z.write(0);
            for (int x = 0; x < w; x++) { int c = rgb[y * w + x]; z.write(c >> 16); z.write(c >> 8); z.write(c); }
        }
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t); d.write(data);
        CRC32 crc = new CRC32(); crc.update(t); crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
