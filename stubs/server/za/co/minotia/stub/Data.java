package za.co.minotia.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The stand-in backend's election data (areas.txt, votes.txt, roll.txt), read once at start. */
class Data {
    static final int COUNTRY = 0, PROVINCE = 1, DC = 2, MUN = 3, WARD = 4, VD = 5;
    static String base;                       // this server's own address, for image links
    static String stamp;                      // "last updated" of every result: the server's start
    static String[] parties;
    static final Map<String, Area> areas = new HashMap<String, Area>();
    static final List<Area> all = new ArrayList<Area>();
    static Area country;
    /** votes by "vdId|year|ballot": registered, spoilt, then one count per party */
    static final Map<String, int[]> votes = new HashMap<String, int[]>();
    /** years with data per ballot (N national, P provincial, L local), newest first */
    static final Map<Character, List<Integer>> years = new HashMap<Character, List<Integer>>();
    static final Map<String, String> roll = new LinkedHashMap<String, String>();

    static class Area {
        String id, name, town, street, suburb; int lvl, code, number, seats; boolean metro;
        double lat, lng;
        Area prov, dc, mun, ward;
        final List<Area> vds = new ArrayList<Area>();
        Area up(int level) {
            return level == COUNTRY ? country : level == PROVINCE ? prov : level == DC ? dc : level == MUN ? mun : level == WARD ? ward : this;
        }
        /** the areas of one level inside this one */
        List<Area> below(int level) {
            List<Area> l = new ArrayList<Area>();
            for (Area a : all) if (a.lvl == level && a.up(lvl) == this) l.add(a);
            return l;
        }
        String address() { return street + ", " + suburb + ", " + town; }
    }

    static synchronized void load(String self) throws IOException {
        if (parties != null) return;
        base = self;
        stamp = StubBackend.serverDate(new Date());
        country = add(new Area(), "za", "South Africa", COUNTRY);
        for (String line : StubBackend.lines("areas.txt")) {
            String[] f = line.split("\\|", -1);
            Area a = new Area();
            switch (f[0]) {
                case "P":
                    add(a, f[1], f[3], PROVINCE); a.code = Integer.parseInt(f[2]); a.lat = d(f[4]); a.lng = d(f[5]);
                    a.seats = Integer.parseInt(f[6]); a.prov = a; break;
                case "M":
                    add(a, f[2], f[4], MUN); a.code = Integer.parseInt(f[3]); a.prov = areas.get(f[1]); a.mun = a;
                    if (!f[5].isEmpty()) {
                        Area dc = areas.get(f[5]);
                        if (dc == null) { dc = add(new Area(), f[5], f[6], DC); dc.prov = a.prov; dc.dc = dc; }
                        a.dc = dc;
                    }
                    a.metro = f[7].equals("1"); a.town = f[8]; a.lat = d(f[9]); a.lng = d(f[10]); break;
                case "W":
                    Area m = areas.get(f[1]);
                    add(a, f[2], "Ward " + f[3], WARD); a.code = Integer.parseInt(f[2]); a.number = Integer.parseInt(f[3]);
                    a.mun = m; a.dc = m.dc; a.prov = m.prov; a.ward = a; break;
                case "V":
                    Area mu = areas.get(f[2]);
                    add(a, f[1], f[4], VD); a.code = Integer.parseInt(f[1]);
                    a.mun = mu; a.dc = mu.dc; a.prov = mu.prov; a.ward = f[3].isEmpty() ? null : areas.get(f[3]);
                    a.street = f[5]; a.suburb = f[6]; a.town = f[7]; a.lat = d(f[8]); a.lng = d(f[9]);
                    for (Area up : new Area[]{country, a.prov, a.dc, a.mun, a.ward, a}) if (up != null) up.vds.add(a);
                    break;
            }
        }
        Map<Character, TreeSet<Integer>> ys = new HashMap<Character, TreeSet<Integer>>();
        for (String line : StubBackend.lines("votes.txt")) {
            String[] f = line.split("\\|");
            if (f[0].equals("H")) { parties = new String[f.length - 1]; System.arraycopy(f, 1, parties, 0, parties.length); continue; }
            int[] v = new int[f.length - 3];
            for (int i = 0; i < v.length; i++) v[i] = Integer.parseInt(f[i + 3]);
            votes.put(f[0] + "|" + f[1] + "|" + f[2], v);
            char b = f[2].charAt(0);
            if (!ys.containsKey(b)) ys.put(b, new TreeSet<Integer>());
            ys.get(b).add(Integer.parseInt(f[1]));
        }
        for (Map.Entry<Character, TreeSet<Integer>> e : ys.entrySet()) years.put(e.getKey(), new ArrayList<Integer>(e.getValue().descendingSet()));
        for (String line : StubBackend.lines("roll.txt")) { String[] f = line.split("\\|"); roll.put(f[0], f[1]); }
    }

    static Area add(Area a, String id, String name, int lvl) {
        a.id = id; a.name = name; a.lvl = lvl;
        areas.put(id.toLowerCase(), a); areas.put(id, a); all.add(a);
        return a;
    }

    static double d(String s) { return Double.parseDouble(s); }

    static Area area(String id, int lvl) {
        Area a = id == null ? null : areas.get(id);
        if (a == null) a = id == null ? null : areas.get(id.toLowerCase());
        if (a == null || (lvl >= 0 && a.lvl != lvl)) throw new StubBackend.Fail(404, "no such area: " + id);
        return a;
    }

    static List<Area> level(int lvl) {
        List<Area> l = new ArrayList<Area>();
        for (Area a : all) if (a.lvl == lvl) l.add(a);
        return l;
    }

    /** The ballot that an election type (1 National ... 5 District) is counted from. */
    static char ballot(String type) {
        return "1".equals(type) ? 'N' : "2".equals(type) ? 'P' : 'L';
    }

    static int party(String id) {
        for (int i = 0; i < parties.length; i++) if (parties[i].equalsIgnoreCase(id)) return i;
        throw new StubBackend.Fail(404, "no such party: " + id);
    }

    /** The votes of an area: [registered, spoilt, party 0, party 1, ...]; the country also counts votes cast abroad. */
    static int[] tally(Area a, int year, char ballot) {
        int[] t = new int[parties.length + 2];
        List<Area> vds = a.vds;
        if (a == country) { vds = new ArrayList<Area>(vds); Area abroad = new Area(); abroad.id = "INT"; vds.add(abroad); }
        for (Area v : vds) {
            int[] x = votes.get(v.id + "|" + year + "|" + ballot);
            if (x != null) for (int i = 0; i < t.length; i++) t[i] += x[i];
        }
        return t;
    }

    static int valid(int[] t) {
        int s = 0;
        for (int i = 2; i < t.length; i++) s += t[i];
        return s;
    }

    static double pct(int[] t, int party) {
        int v = valid(t);
        return v == 0 ? 0 : Math.round(t[party + 2] * 10000.0 / v) / 100.0;
    }

    /** Party indexes with votes, most votes first. */
    static List<Integer> ranked(final int[] t) {
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; i < parties.length; i++) if (t[i + 2] > 0) l.add(i);
        Collections.sort(l, (a, b) -> t[b + 2] - t[a + 2]);
        return l;
    }

    /** The year before this one among the years of the same ballot, or 0. */
    static int previous(int year, char ballot) {
        for (int y : years.get(ballot)) if (y < year) return y;
        return 0;
    }

    /** Seats by largest remainder (Hare quota) over the votes of each party. */
    static int[] seats(int[] t, int seats) {
        int v = valid(t), n = parties.length, given = 0;
        int[] s = new int[n];
        if (v == 0) return s;
        final double[] rem = new double[n];
        for (int i = 0; i < n; i++) { double q = (double) t[i + 2] * seats / v; s[i] = (int) q; rem[i] = q - s[i]; given += s[i]; }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) order.add(i);
        Collections.sort(order, (a, b) -> Double.compare(rem[b], rem[a]));
        for (int i = 0; given < seats; i++, given++) s[order.get(i)]++;
        return s;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371;
    }

    static String img(String name) { return base + "img/" + name.replaceAll("[^A-Za-z0-9]", "") + ".png"; }
}
