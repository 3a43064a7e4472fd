package za.co.minotia.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import za.co.minotia.stub.Data.Area;
import za.co.minotia.stub.StubBackend.Req;

import static za.co.minotia.stub.Data.*;
import static za.co.minotia.stub.StubBackend.get;
import static za.co.minotia.stub.StubBackend.obj;

/**
 * Results, leading parties, voter stats, comparisons and vote shifts of the stand-in backend, all
 * computed from the votes per voting district. {t} is the election type (1 National, 2
 * Provincial, 3 Ward, 4 Municipality, 5 District), {y} the year, {py} "previousYear-year".
 */
class Results {
    static final String PR = "ElectionsPartyResults.svc/", LP = "ElectionsLeadingPartyResults.svc/",
            VS = "ElectionsVoterStats.svc/", CR = "ElectionsComparativeResults.svc/", SH = "ElectionsPartyVoteShifting.svc/";
    static final int RULING = 0; // the first party of votes.txt is the ruling party of the comparisons

    static void routes() {
        // party results of one area
        get(PR + "{t}/{y}", r -> entity(r, results(country, r)));
        get(PR + "{t}/{y}/province/{p}", r -> entity(r, results(area(r.p("p"), PROVINCE), r)));
        get(PR + "{t}/{y}/dc/{a}", r -> entity(r, results(area(r.p("a"), DC), r)));
        get(PR + "{t}/{y}/municipality/{m}", r -> entity(r, results(area(r.p("m"), MUN), r)));
        get(PR + "{t}/{y}/province/{p}/municipality/{m}", r -> entity(r, results(area(r.p("m"), MUN), r)));
        get(PR + "{t}/{y}/ward/{a}", r -> entity(r, results(area(r.p("a"), WARD), r)));
        get(PR + "{t}/{y}/votingdistrict/{a}", r -> entity(r, results(area(r.p("a"), VD), r)));
        // one party over the years
        get(PR + "{t}/party/{party}", r -> yearly(country, r));
        get(PR + "{t}/province/{a}/party/{party}", r -> yearly(area(r.p("a"), PROVINCE), r));
        get(PR + "{t}/municipality/{a}/party/{party}", r -> yearly(area(r.p("a"), MUN), r));
        get(PR + "{t}/ward/{a}/party/{party}", r -> yearly(area(r.p("a"), WARD), r));
        get(PR + "{t}/votingdistrict/{a}/party/{party}", r -> yearly(area(r.p("a"), VD), r));
        // one party in each area below
        get(PR + "{t}/{y}/provinces/party/{party}", r -> forParty(country, PROVINCE, r));
        get(PR + "{t}/{y}/municipalities/party/{party}", r -> forParty(country, MUN, r));
        get(PR + "{t}/{y}/province/{p}/party/{party}", r -> forParty(area(r.p("p"), PROVINCE), MUN, r));
        get(PR + "{t}/{y}/municipality/{m}/party/{party}", r -> forParty(area(r.p("m"), MUN), VD, r));
        get(PR + "{t}/{y}/province/{p}/municipality/{m}/party/{party}", r -> forParty(area(r.p("m"), MUN), VD, r));
        get(PR + "live/{t}/{region}/{id}", Results::grouped);
        get(PR + "majorMetros/{t}/{y}", Results::metros);
        get(PR + "liveTicker", r -> ticker());

        // the leading party of each area below
        get(LP + "{y}/international", r -> results(areaAbroad(), "1", Integer.parseInt(r.p("y"))));
        get(LP + "{t}/{y}", r -> first(results(country, r)));
        get(LP + "{t}/{y}/provinces", r -> entity(r, leading(country, PROVINCE, r)));
        get(LP + "{t}/{y}/dcs", r -> entity(r, leading(country, DC, r)));
        get(LP + "{t}/{y}/municipalities", r -> entity(r, leading(country, MUN, r)));
        get(LP + "{t}/{y}/province/{p}/dcs", r -> entity(r, leading(area(r.p("p"), PROVINCE), DC, r)));
        get(LP + "{t}/{y}/province/{p}", r -> entity(r, leading(area(r.p("p"), PROVINCE), MUN, r)));
        get(LP + "{t}/{y}/dc/{a}", r -> entity(r, leading(area(r.p("a"), DC), MUN, r)));
        get(LP + "{t}/{y}/province/{p}/{m}", r -> entity(r, leading(area(r.p("m"), MUN), WARD, r)));
        get(LP + "{t}/{y}/province/{p}/municipality/{m}", r -> entity(r, leading(area(r.p("m"), MUN), VD, r)));
        get(LP + "{t}/{y}/municipality/{m}", r -> entity(r, leading(area(r.p("m"), MUN), VD, r)));
        get(LP + "{t}/{y}/ward/{a}", r -> entity(r, leading(area(r.p("a"), WARD), VD, r)));
        get(LP + "{t}/{y}/municipality/{m}/{size}/{page}", r -> entity(r, page(leading(area(r.p("m"), MUN), VD, r), r)));
        get(LP + "{t}/{y}/province/{p}/municipality/{m}/{size}/{page}", r -> entity(r, page(leading(area(r.p("m"), MUN), VD, r), r)));

        // voter stats
        get(VS + "{t}/{y}", r -> stats(country, r, false));
        get(VS + "{t}/{y}/province/{p}", r -> stats(area(r.p("p"), PROVINCE), r, false));
        get(VS + "{t}/{y}/dc/{a}", r -> stats(area(r.p("a"), DC), r, false));
        get(VS + "{t}/{y}/municipality/{m}", r -> stats(area(r.p("m"), MUN), r, false));
        get(VS + "{t}/{y}/province/{p}/municipality/{m}", r -> stats(area(r.p("m"), MUN), r, false));
        get(VS + "{t}/{y}/ward/{a}", r -> stats(area(r.p("a"), WARD), r, false));
        get(VS + "{t}/{y}/votingdistrict/{a}", r -> stats(area(r.p("a"), VD), r, false));
        get(VS + "{t}/{y}/provinces", r -> statsBelow(country, PROVINCE, r));
        get(VS + "{t}/{y}/municipalities", r -> statsBelow(country, MUN, r));
        get(VS + "{t}/{y}/province/{p}/municipalities", r -> statsBelow(area(r.p("p"), PROVINCE), MUN, r));
        get(VS + "{t}/{y}/municipality/{m}/votingdistricts", r -> statsBelow(area(r.p("m"), MUN), VD, r));

        // comparisons between two years
        get(CR + "{t}/{py}", r -> compare(country, r, false));
        get(CR + "{t}/{py}/province/{p}", r -> compare(area(r.p("p"), PROVINCE), r, true));
        get(CR + "{t}/{py}/municipality/{m}", r -> compare(area(r.p("m"), MUN), r, true));
        get(CR + "{t}/{py}/province/{p}/municipality/{m}", r -> compare(area(r.p("m"), MUN), r, true));
        get(CR + "{t}/{py}/votingdistrict/{a}", r -> compare(area(r.p("a"), VD), r, true));
        get(CR + "{t}/{py}/provinces", r -> compareBelow(country, PROVINCE, r));
        get(CR + "{t}/{py}/municipalities", r -> compareBelow(country, MUN, r));
        get(CR + "{t}/{py}/province/{p}/municipalities", r -> compareBelow(area(r.p("p"), PROVINCE), MUN, r));
        get(CR + "{t}/{py}/municipality/{m}/votingdistrics", r -> compareBelow(area(r.p("m"), MUN), VD, r));
        get(CR + "{t}/{py}/province/{p}/municipality/{m}/votingdistrics", r -> compareBelow(area(r.p("m"), MUN), VD, r));

        // vote shifts of the areas below
        get(SH + "{t}/{py}/provinces", r -> shifts(country, PROVINCE, r));
        get(SH + "{t}/{py}/province/{p}/municipalities", r -> shifts(area(r.p("p"), PROVINCE), MUN, r));
        get(SH + "{t}/{py}/province/{p}/municipality/{m}/votingdistrics", r -> shifts(area(r.p("m"), MUN), VD, r));
    }

    static Area areaAbroad() {
        Area a = new Area(); a.id = "INT"; a.lvl = -1; a.vds.add(a);
        return a;
    }

    static int year(Req r) {
        try { return Integer.parseInt(r.p("y")); } catch (NumberFormatException e) { throw new StubBackend.Fail(404, "bad year " + r.p("y")); }
    }

    /** A result entity; a live request whose lastUpdatedDate is already the latest gets no results ("unchanged"). */
    static Object entity(Req r, List<?> results) {
        return obj("results", stamp.equals(r.q("lastUpdatedDate")) ? new ArrayList<Object>() : results, "lastUpdated", stamp);
    }

    static Object first(List<Map<String, Object>> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static List<Map<String, Object>> results(Area a, Req r) {
        return results(a, r.p("t"), year(r));
    }

    /** Every party's result in one area, most votes first. */
    static List<Map<String, Object>> results(Area a, String type, int year) {
        char b = ballot(type);
        int[] t = tally(a, year, b), prev = tally(a, previous(year, b), b);
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int p : ranked(t)) l.add(result(a, type, year, p, t, prev));
        return l;
    }

    static Map<String, Object> result(Area a, String type, int year, int p, int[] t, int[] prev) {
        Map<String, Object> m = obj("party", p < 0 ? null : parties[p], "votes", p < 0 ? 0 : t[p + 2], "percOfVotes", p < 0 ? 0.0 : pct(t, p),
                "electionYear", year, "partyDisplayAbbreviation", p < 0 ? null : parties[p],
                "percentageChange", p < 0 || valid(prev) == 0 ? null : round(pct(t, p) - pct(prev, p)));
        if (a.lvl < 0) return m;
        if (a.lvl == COUNTRY || a.lvl == PROVINCE) {
            int[] s = p < 0 ? null : a.lvl == COUNTRY && "1".equals(type) ? seats(t, 400) : a.lvl == PROVINCE && "2".equals(type) ? seats(t, a.seats) : null;
            if (a.lvl == PROVINCE) where(m, a);
            m.put("seats", s == null ? null : obj("party", parties[p], "seatsCalculate", s[p], "seatsAssigned", s[p], "seatsForfeited", 0));
            return m;
        }
        return where(m, a);
    }

    /** The keys that name the area of a result, by its level. */
    static Map<String, Object> where(Map<String, Object> m, Area a) {
        String[] k = {null, "province", "dc", "municipality", "ward", "votingDistrict"};
        if (a.lvl == VD) {
            m.put("votingDistrictId", a.id); m.put("suburbDisplayName", a.suburb); m.put("votingDistrictDisplayName", a.name);
        } else if (a.lvl > 0) {
            m.put(k[a.lvl] + "Id", a.id); m.put(k[a.lvl] + "DisplayName", a.name);
        }
        return m;
    }

    static List<Map<String, Object>> leading(Area in, int level, Req r) {
        int y = year(r); char b = ballot(r.p("t"));
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Area a : in.below(level)) {
            int[] t = tally(a, y, b);
            List<Integer> rank = ranked(t);
            l.add(result(a, r.p("t"), y, rank.isEmpty() ? -1 : rank.get(0), t, tally(a, previous(y, b), b)));
        }
        return l;
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> l, Req r) {
        int size = Integer.parseInt(r.p("size")), from = (Integer.parseInt(r.p("page")) - 1) * size;
        return from >= l.size() || from < 0 ? new ArrayList<Map<String, Object>>() : l.subList(from, Math.min(l.size(), from + size));
    }

    static List<Map<String, Object>> yearly(Area a, Req r) {
        int p = party(r.p("party")); char b = ballot(r.p("t"));
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (int y : years.get(b)) {
            int[] t = tally(a, y, b);
            if (t[p + 2] > 0) l.add(result(a, r.p("t"), y, p, t, tally(a, previous(y, b), b)));
        }
        return l;
    }

    static List<Map<String, Object>> forParty(Area in, int level, Req r) {
        int p = party(r.p("party")), y = year(r); char b = ballot(r.p("t"));
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Area a : in.below(level)) l.add(result(a, r.p("t"), y, p, tally(a, y, b), tally(a, previous(y, b), b)));
        return l;
    }

    static Map<String, Object> voterStats(Area a, int y, char b) {
        int[] t = tally(a, y, b);
        int valid = valid(t);
        return where(obj("registeredVoters", t[0], "votesCast", valid + t[1], "validVotes", valid, "spoiltVotes", t[1], "lastUpdated", stamp), a);
    }

    static Object stats(Area a, Req r, boolean keys) {
        Map<String, Object> m = voterStats(a, year(r), ballot(r.p("t")));
        if (!keys) for (String k : new ArrayList<String>(m.keySet())) if (k.endsWith("Id") || k.endsWith("DisplayName")) m.remove(k);
        return m;
    }

    static Object statsBelow(Area in, int level, Req r) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Area a : in.below(level)) {
            Map<String, Object> m = voterStats(a, year(r), ballot(r.p("t")));
            m.remove("votingDistrictDisplayName");
            l.add(m);
        }
        return l;
    }

    static double round(double d) { return Math.round(d * 100) / 100.0; }

    /** The ruling party's and the strongest other party's share and margin in one year. */
    static double[] contest(int[] t) {
        int opp = -1;
        for (int p : ranked(t)) if (p != RULING) { opp = p; break; }
        double r = pct(t, RULING), o = opp < 0 ? 0 : pct(t, opp);
        return new double[]{r, o, Math.max(0, round(r - o)), Math.max(0, round(o - r)), opp};
    }

    static Object compare(Area a, Req r, boolean keys) {
        String[] py = r.p("py").split("-");
        int prevYear = Integer.parseInt(py[0]), y = Integer.parseInt(py[1]); char b = ballot(r.p("t"));
        int[] t = tally(a, y, b), prev = tally(a, prevYear, b);
        double[] c = contest(t);
        boolean hasPrev = valid(prev) > 0;
        int opp = (int) c[4];
        List<Integer> now = ranked(t), then = ranked(prev);
        Map<String, Object> m = obj("year", y, "previousYear", prevYear,
                "rulingPartyVotePercentage", c[0], "rulingPartyPercentageChange", hasPrev ? round(c[0] - pct(prev, RULING)) : null,
                "rulingPartyWinningMargin", c[2],
                "oppositionVotePercentange", c[1], "oppositionPercentageChange", hasPrev && opp >= 0 ? round(c[1] - pct(prev, opp)) : null,
                "oppositionWinningMargin", c[3],
                "overallWinnerPartyId", now.isEmpty() ? null : parties[now.get(0)],
                "overallWinnerVoteCount", now.isEmpty() ? null : t[now.get(0) + 2],
                "overallWinnerVotePercentage", now.isEmpty() ? null : pct(t, now.get(0)),
                "previousWinnerPartyId", then.isEmpty() ? null : parties[then.get(0)],
                "previousWinnerVoteCount", then.isEmpty() ? null : prev[then.get(0) + 2],
                "previousWinnerVotePercentage", then.isEmpty() ? null : pct(prev, then.get(0)));
        return keys ? where(m, a) : m;
    }

    static Object compareBelow(Area in, int level, Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Area a : in.below(level)) l.add(compare(a, r, true));
        return l;
    }

    static Object shifts(Area in, int level, Req r) {
        String[] py = r.p("py").split("-");
        char b = ballot(r.p("t"));
        List<Object> l = new ArrayList<Object>();
        for (Area a : in.below(level))
            l.add(obj("Id", a.id, "previous", shift(tally(a, Integer.parseInt(py[0]), b), Integer.parseInt(py[0])),
                    "current", shift(tally(a, Integer.parseInt(py[1]), b), Integer.parseInt(py[1]))));
        return l;
    }

    static Object shift(int[] t, int year) {
        if (valid(t) == 0) return null;
        double[] c = contest(t);
        return obj("rulingPartyVotePercentage", c[0], "rulingPartyWinningMargin", c[2], "oppositionPartyWinningMargin", c[3],
                "oppositionVotePercentage", c[1], "year", year);
    }

    /** Live results of one region per party, with the same party's share in the earlier elections. */
    static Object grouped(Req r) {
        int[] lv = {COUNTRY, PROVINCE, DC, MUN, WARD, VD};
        int code = Integer.parseInt(r.p("region"));
        if (code < 0 || code > 5) throw new StubBackend.Fail(404, "no region " + code);
        Area a = code == 0 ? country : area(r.p("id"), lv[code]);
        char b = ballot(r.p("t"));
        List<Integer> ys = years.get(b);
        int[] t = tally(a, ys.get(0), b);
        List<Object> l = new ArrayList<Object>();
        for (int p : ranked(t)) {
            List<Object> e = new ArrayList<Object>();
            for (int y : ys.subList(0, Math.min(3, ys.size()))) {
                int[] ty = tally(a, y, b);
                if (ty[p + 2] > 0) e.add(obj("ElectionYear", y, "PartyId", parties[p], "Votes", ty[p + 2], "VotesPercentage", pct(ty, p)));
            }
            l.add(obj("Party", parties[p], "ElectionResults", e));
        }
        return entity(r, l);
    }

    static Object metros(Req r) {
        int y = year(r); char b = ballot(r.p("t"));
        List<Object> l = new ArrayList<Object>();
        for (Area m : level(MUN)) {
            if (!m.metro) continue;
            int[] t = tally(m, y, b);
            List<Object> leaders = new ArrayList<Object>();
            for (int p : ranked(t)) if (leaders.size() < 3) leaders.add(obj("Party", parties[p], "Votes", t[p + 2], "PercOfVotes", pct(t, p)));
            l.add(obj("Leaders", leaders, "ProvinceId", m.prov.id, "ProvinceName", m.prov.name, "MunicipalityId", m.id, "MunicipalityDisplayName", m.name));
        }
        return entity(r, l);
    }

    /** The live ticker: the winner and runner-up of the latest local election, in the country and each metro. */
    static Object ticker() {
        List<Object> l = new ArrayList<Object>();
        List<Area> places = new ArrayList<Area>();
        places.add(country);
        for (Area m : level(MUN)) if (m.metro) places.add(m);
        int y = years.get('L').get(0);
        for (Area a : places) {
            int[] t = tally(a, y, 'L');
            List<Integer> rank = ranked(t);
            Area plain = new Area(); plain.lvl = -1;
            l.add(obj("LastUpdated", stamp, "AreaName", a.name,
                    "WinningParty", rank.isEmpty() ? null : result(plain, "4", y, rank.get(0), t, tally(a, previous(y, 'L'), 'L')),
                    "OtherParty", rank.size() < 2 ? null : result(plain, "4", y, rank.get(1), t, tally(a, previous(y, 'L'), 'L')),
                    "ProvinceId", a.prov == null ? null : a.prov.id, "ProvinceName", a.prov == null ? null : a.prov.name,
                    "MunicipalityId", a == country ? null : a.id));
        }
        return l;
    }
}
