/*
 * Static helpers that turn election result and voter-turnout objects into display text, colours,
 * ids and drill-down navigation state. A result object's concrete subclass fixes its ZoomLevel,
 * and that level then decides which subclass getter supplies a name or id and which sub-area label
 * applies. The number formatters and colour maps are shared static state, loaded from the app
 * config when the class initialises, so every caller formats and colours the same way. The stack
 * builders reset a caller's Criteria and drill stack together, so the stack holds one Criteria for
 * each ancestor area above the chosen place.
 */
package za.co.minotia.stats;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import app.StringUtils;

import com.miritix.DcPartyResult;
import com.miritix.LiveTickerResult;
import com.miritix.MetroPartyResult;
import com.miritix.MunicipalityPartyResult;
import com.miritix.MunicipalityVoterStats;
import com.miritix.PartyResult;
import com.miritix.PartyResultBase;
import com.miritix.ProvincePartyResult;
import com.miritix.ProvinceVoterStats;
import com.miritix.VoterStats;
import com.miritix.VotingDisctrictPartyResult;
import com.miritix.VotingDistrictVoterStats;
import com.miritix.WardPartyResult;
import com.miritix.app.App;
import com.miritix.v1.GeoVotingStation;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;

import za.co.minotia.ElectionType;
import za.co.minotia.ElectionsApp;
import za.co.minotia.R;
import za.co.minotia.stats.StatsFragment.Criteria;

public class StatsUtils {

	/**
	 * Colour strings keyed by uppercased party abbreviation, plus a "default" entry used for a
	 * null party or an unknown abbreviation.
	 */
	static Map<String,String> partyColors = ElectionsApp.config().getMapConfig().getPartyColors();
	/**
	 * Whole numbers with grouping; the static block sets the grouping separator to a space, so
	 * 1234567 prints as "1 234 567".
	 */
	public static DecimalFormat numberFormat = new DecimalFormat("#,###,###,##0");
	public static DecimalFormat percFormat = new DecimalFormat("##0.00");
	public static DecimalFormat percFormatOneDecimal = new DecimalFormat("###.0");
	public static DecimalFormat percFormatNoDecimal = new DecimalFormat("##0");
	static {
		DecimalFormatSymbols df = numberFormat.getDecimalFormatSymbols();
		df.setGroupingSeparator(' ');
		numberFormat.setDecimalFormatSymbols(df);
		DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance();
		sym.setDecimalSeparator('.');
		percFormatOneDecimal.setDecimalFormatSymbols(sym);
	}
	/**
	 * Turnout colours keyed by whole-number percentage threshold; key -1 holds the colour for
	 * missing stats, and the floorEntry lookup relies on the keys being ordered.
	 */
	static NavigableMap<Integer, String> voterTurnoutStatsColors = ElectionsApp.config().getMapConfig().getVoterTurnoutColors();

	/**
	 * The concrete result subclass decides the level; null and any other subclass give Country.
	 */
	public static ZoomLevel getPartyAreaType(PartyResultBase item, ElectionType electionType) {
		return item == null ? ZoomLevel.Country
				: item instanceof ProvincePartyResult ? ZoomLevel.Province
				:  item instanceof DcPartyResult ? ZoomLevel.District
				:  item instanceof MunicipalityPartyResult ? ZoomLevel.Municipality
				:  item instanceof WardPartyResult ? ZoomLevel.Ward
				:  item instanceof VotingDisctrictPartyResult ? ZoomLevel.VotingDistrict
				: ZoomLevel.Country;
	}

	/**
	 * Maps a zoom to a short code for the level shown beneath it, e.g. Country gives "prov" and
	 * Municipality gives "ward". District shares Province's code, Ward shares VotingDistrict's,
	 * and International falls to the empty default.
	 */
	public static String getLevelForZoom(ZoomLevel zoom) {
		switch (zoom) {
			case Country:
				return "prov";
			case Province:
				return "mun";
			case District:
				return "mun";
			case Municipality:
				return "ward";
			case Ward:
				return "vd";
			case VotingDistrict:
				return "vd";
			default:
				return "";
		}
	}

	/**
	 * Derives the zoom from the result's subclass, then labels its sub-areas, so a WardPartyResult
	 * yields the voting-district label.
	 */
	public static String getSubAreaName(PartyResultBase item, Criteria criteria) {
		return getSubAreaName(StatsUtils.getPartyAreaType(item, criteria.electionType), criteria);
	}

	/**
	 * Short election-type code; a type with no case of its own gives an empty string.
	 */
	public static String getElectionTypeNameForUrl(@NonNull ElectionType electionType) {
		switch (electionType) {
			case National:
				return "national";
			case Provincial:
				return "prov";
			case District:
				return "dc";
			case Municipality:
				return isLocalElection(electionType) ? "pr" : "mun";
			case Ward:
				return "ward";
			default:
				return "";
		}
	}

	/**
	 * Local elections (see isLocalElection) get lowercase singular labels, and national or
	 * provincial ones get capitalised plurals. In the local case, Province splits on electionType
	 * District into district or local municipalities, and a municipality flagged isMunWithNoWards
	 * drops straight to voting districts. For example, a District election at Province zoom gives
	 * "district municipality", a National one at Country zoom gives "Provinces", and null or
	 * unmatched levels give an empty string.
	 */
	public static String getSubAreaName(ZoomLevel type, Criteria criteria) {
		return
				type == null ? "" :
				isLocalElection(criteria.electionType) ? 
				type == ZoomLevel.Country? "province" :
				type == ZoomLevel.Province? 
						(criteria.electionType == ElectionType.District) ? "district municipality" : "local municipality" :
        			type == ZoomLevel.District? "local municipality":
				type == ZoomLevel.Municipality? (!criteria.isMunWithNoWards ? "ward" : "voting district"): 
				type == ZoomLevel.Ward? "voting district" : "":
				type == ZoomLevel.Country? "Provinces" :
				type == ZoomLevel.Province? (criteria.electionType == ElectionType.District) ? "Districts" : "Municipalities" :
        			type == ZoomLevel.District? "Municipalities":
				type == ZoomLevel.Municipality? (isLocalElection(criteria.electionType) && !criteria.isMunWithNoWards ? "Wards": "Voting Districts"): 
				type == ZoomLevel.Ward? "Voting Districts" : "";
	}
	
	/**
	 * Everything except National and Provincial counts as local, including District, Municipality
	 * and Ward.
	 */
	public static boolean isLocalElection(ElectionType electionType) {
		return electionType != ElectionType.National && electionType != ElectionType.Provincial;
	}

	/**
	 * Re-derives the area type for each branch and casts to the matching subclass to read its
	 * display name. Country shows the party abbreviation, a voting district with an empty display
	 * name shows its id instead, and null gives an empty string.
	 */
	public static String getPartyResultDisplayName(PartyResultBase item, ElectionType electionType) {
		return
				item == null ? "" :
				getPartyAreaType(item, electionType) == ZoomLevel.Country? ((PartyResult)item).getPartyDisplayAbbreviation() :
				getPartyAreaType(item, electionType) == ZoomLevel.Province?((ProvincePartyResult)item).getProvinceDisplayName() :
        			getPartyAreaType(item, electionType) == ZoomLevel.District? ((DcPartyResult)item).getDcDisplayName():
				getPartyAreaType(item, electionType) == ZoomLevel.Municipality? ((MunicipalityPartyResult)item).getMunicipalityDisplayName(): 
				getPartyAreaType(item, electionType) == ZoomLevel.Ward?  ((WardPartyResult)item).getWardDisplayName(): 
				getPartyAreaType(item, electionType) == ZoomLevel.VotingDistrict? 
						StringUtils.isEmpty(((VotingDisctrictPartyResult)item).getVotingDistrictDisplayName()) ?
								((VotingDisctrictPartyResult)item).getVotingDistrictId() : 
								((VotingDisctrictPartyResult)item).getVotingDistrictDisplayName():
				item.getPartyDisplayAbbreviation();
	}
	
	/**
	 * Same dispatch as getPartyResultDisplayName, but returns the area id, with the party
	 * abbreviation standing in at Country level.
	 */
	public static String getPartyResultId(PartyResultBase item, ElectionType electionType) {
		return 
				item == null ? "" :
				getPartyAreaType(item, electionType) == ZoomLevel.Country? ((PartyResult)item).getPartyDisplayAbbreviation() :
				getPartyAreaType(item, electionType) == ZoomLevel.Province? ((ProvincePartyResult)item).getProvinceId()	:
        			getPartyAreaType(item, electionType) == ZoomLevel.District? ((DcPartyResult)item).getDcId() :
				getPartyAreaType(item, electionType) == ZoomLevel.Municipality? ((MunicipalityPartyResult)item).getMunicipalityId() : 
				getPartyAreaType(item, electionType) == ZoomLevel.Ward?  ((WardPartyResult)item).getWardId() : 
				getPartyAreaType(item, electionType) == ZoomLevel.VotingDistrict?  ((VotingDisctrictPartyResult)item).getVotingDistrictId() : 
				item.getPartyDisplayAbbreviation();
	}

	/**
	 * Expects a non-null party, since the abbreviation is read before any null check.
	 */
	public static String getPartyIcon(PartyResultBase party) {
		return getPartyIcon(party.getPartyDisplayAbbreviation());
	}
	
	/**
	 * Builds the logo URL with the id URL-encoded as UTF-8, so spaces and symbols in an
	 * abbreviation are escaped; a null id or an encoding failure gives an empty string.
	 */
	public static String getPartyIcon(String partyId) {
		try {
			return 
				partyId == null ? "" :
					"http://www.partylogos.example/elections/PartyLogo.axd?id=" +URLEncoder.encode(partyId,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Looks up the uppercased abbreviation and falls back to the "default" colour when it is
	 * missing or the party is null, then parses the string into an int colour with
	 * Color.parseColor.
	 */
	public static int getPartyColor(PartyResultBase party) {
		return
				party == null ?
						Color.parseColor((partyColors.get("default"))) :
						Color.parseColor((partyColors.get(party.getPartyDisplayAbbreviation().toUpperCase())) == null ?
								partyColors.get("default") : partyColors.get(party.getPartyDisplayAbbreviation().toUpperCase()))
				;
	}
	
	/**
	 * String form of the method above; it uppercases the given id before the lookup, so "abc" and
	 * "ABC" share a colour.
	 */
	public static int getPartyColor(String party) {
		return
		party == null ?
			Color.parseColor((partyColors.get("default"))) :
			Color.parseColor((partyColors.get(party.toUpperCase())) == null ? 
					partyColors.get("default") : partyColors.get(party.toUpperCase()))
		;
	}

	/**
	 * Returns the raw colour string for HTML use; if neither the party's entry nor "default"
	 * yields text, it falls back to a light grey.
	 */
	public static String getPartyHtmlColor(PartyResultBase party) {
		String color
				=
				party == null ?
						(partyColors.get("default")) :
						(partyColors.get(party.getPartyDisplayAbbreviation().toUpperCase())) == null ?
								partyColors.get("default") : partyColors.get(party.getPartyDisplayAbbreviation().toUpperCase());

		if (StringUtils.isEmpty(color))
			color = "#CCCCCC";

		return color;
	}
	
	/**
	 * Steps back one election year, national (2014 to 1994) or local (2016 to 2000). Any year not
	 * listed, including null, gives "1994".
	 */
	public static String prevYear(String year) {
		return 
				"2016".equals(year) ? "2011" :
				"2011".equals(year) ? "2006" :
				"2006".equals(year) ? "2000" :
				"2014".equals(year) ? "2009" :
				"2009".equals(year) ? "2004" :
				"2004".equals(year) ? "1999" :
				"1994"; 
	}

	/**
	 * DecimalFormat rejects null with an exception, which the catch turns into "--"; any other
	 * failure prints the value's own string form.
	 */
	public static String format(Number value) {
		try {
			return numberFormat.format(value);
		} catch (Exception e) {
			return value == null ? "--" : "" + value;
		}
	}
	
	/**
	 * Rounds to two decimals and appends a percent sign, so 12.3 becomes "12.30%"; null gives
	 * "--".
	 */
	public static String formatPerc(Number value) {
		try {
			return percFormat.format(value) + "%";
		} catch (Exception e) {
			return value == null ? "--" : value + "%";
		}
	}
	
	/**
	 * One decimal with a dot separator in any locale, so 45.67 becomes "45.7%".
	 */
	public static String formatPercOneDecimal(Number value) {
		try {
			return percFormatOneDecimal.format(value) + "%";
		} catch (Exception e) {
			return value == null ? "--" : value + "%";
		}
	}
	
	/**
	 * Rounds to a whole number with DecimalFormat's default half-even rounding, so 49.6 becomes
	 * "50%".
	 */
	public static String formatPercNoDecimal(Number value) {
		try {
			return percFormatNoDecimal.format(value) + "%";
		} catch (Exception e) {
			return value == null ? "--" : value + "%";
		}
	}
	
	/**
	 * Concatenates v into text and shows "--" only when that text is empty.
	 */
	public static String value(Object v) {
		try {
			return StringUtils.isNotEmpty(""+v) ? (""+v) : "--";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "--";
	}
	
	/**
	 * Positive change is green with an up triangle and negative change is red with a down
	 * triangle. Null or zero stays plain, so 2.5 gives "<font color='#009700'>2.50%
	 * &#9650;</font>".
	 */
	public static String formatPercChange(Double perc) {
		// Formatting comes first, so null still yields "--" and zero yields "0.00%" without any
		// markup.
		String val = formatPerc(perc);
		if (perc != null && perc != 0) {
			String color = perc > 0 ? "#009700" : "#FF0000";
			// The triangles are HTML character references, so the caller must render the string as
			// HTML.
			val = String.format("<font color='%s'>%s %s</font>", color, val, perc > 0 ? "&#9650;" : "&#9660;");
		} 
		return val;
	}
	
	/**
	 * MunicipalityVoterStats is tested before ProvinceVoterStats; null and unrecognised subclasses
	 * map to Country.
	 */
	public static ZoomLevel getVoterTurnoutStatsType(VoterStats item) {
		return item == null ? ZoomLevel.Country
				: item instanceof MunicipalityVoterStats ? ZoomLevel.Municipality
				:  item instanceof ProvinceVoterStats ? ZoomLevel.Province
				:  item instanceof VotingDistrictVoterStats ? ZoomLevel.VotingDistrict
				: ZoomLevel.Country;
	}

	/**
	 * Country-level and unrecognised stats have no id and give an empty string.
	 */
	public static String getVoterStatsResultId(VoterStats item) {
		return
				item == null ? "" :
				getVoterTurnoutStatsType(item) == ZoomLevel.Province? ((ProvinceVoterStats)item).getProvinceId()	:
				getVoterTurnoutStatsType(item) == ZoomLevel.Municipality? ((MunicipalityVoterStats)item).getMunicipalityId() :
				getVoterTurnoutStatsType(item) == ZoomLevel.VotingDistrict?  ((VotingDistrictVoterStats)item).getVotingDistrictId() :
				"";
	}

	/**
	 * The turnout percentage is truncated to an int and then matched exactly or by the nearest
	 * lower key. With keys 50 and 70, a turnout of 63.8 becomes 63, has no exact entry, and takes
	 * the colour stored at 50. Null stats use the -1 entry, and an empty result ends in a mid
	 * grey.
	 */
	public static String getVoterStatsHtmlColor(VoterStats voterStats) {
		String color;

		if (voterStats == null) {
			color = voterTurnoutStatsColors.get(-1);
		} else {
			int votePercentage = (int) getVoterStatsPercentage(voterStats);
			App.log().debug(StatsUtils.class.getSimpleName(),"fetching colour for : "+votePercentage);
			color = voterTurnoutStatsColors.get(votePercentage);

			// no exact match: use the colour of the nearest lower threshold
			if (StringUtils.isEmpty(color))
				color = voterTurnoutStatsColors.floorEntry(votePercentage).getValue();

			// Covers a floor entry whose stored colour is null by falling back to the
			// missing-stats colour.
			if(color == null)
				color = voterTurnoutStatsColors.get(-1);
		}

		if (StringUtils.isEmpty(color))
			color = "#959595";

		return color;
	}

	/**
	 * Turnout is (valid + spoilt) / registered * 100 in float arithmetic, so 600 valid and 10
	 * spoilt out of 1000 registered give 61.0. Null returns -1. Zero registered voters divides by
	 * zero in float and gives Infinity, or NaN when valid and spoilt are also zero.
	 */
	public static double getVoterStatsPercentage(VoterStats voterStats){
		double percentageValue = -1;

		if(voterStats == null)
			return percentageValue;
		percentageValue = ((voterStats.getValidVotes() * 1.0f + voterStats.getSpoiltVotes() * 1.0f)/(voterStats.getRegisteredVoters() * 1.0f))*100;

		App.log().debug(StatsUtils.class.getSimpleName(),"percentageValue calculated is : "+percentageValue);
		return percentageValue;
	}


	/**
	 * Points criteria at the metro municipality, then rebuilds the drill stack as Country and its
	 * Province, the ancestors above that municipality. The country name comes from the string
	 * resource, uppercased, when a context is given, and from a fixed fallback otherwise.
	 */
	public static void createMajorMetrosStackAndUpdateCriteria(Context context, MetroPartyResult metro, Criteria criteria, ArrayList<Criteria> drillStack) {
		criteria.zoom = ZoomLevel.Municipality;
		criteria.areaId = metro.getMunicipalityId();
		criteria.areaName = metro.getMunicipalityDisplayName();
		criteria.parentAreaId = metro.getProvinceId();

		//fix stack
		drillStack.clear();
		drillStack.add(createCriteria(criteria, ZoomLevel.Country,  "", context!=null ? context.getString(R.string.south_africa).toUpperCase() : "SOUTH AFRICA",""));
		drillStack.add(createCriteria(criteria, ZoomLevel.Province, metro.getProvinceId(), metro.getProvinceName(),""));
	}

	/**
	 * Points criteria at the searched voting district, with its ward number as parent, and
	 * rebuilds the stack from Country down to that Ward. The voting district and ward values are
	 * converted with toString to serve as ids.
	 */
	public static void createSearchResultBackStackAndUpdateCriteria(Context context, GeoVotingStation geoVotingStation, Criteria criteria, ArrayList<Criteria> drillStack) {
		criteria.zoom = ZoomLevel.VotingDistrict;
		criteria.areaId = geoVotingStation.getVotingDistrict().toString();
		criteria.areaName = geoVotingStation.getName();
		criteria.parentAreaId = geoVotingStation.getWardNumber().toString();

		drillStack.clear();
		drillStack.add(createCriteria(criteria, ZoomLevel.Country, "", context!=null ? context.getString(R.string.south_africa).toUpperCase() : "SOUTH AFRICA", ""));
		drillStack.add(createCriteria(criteria, ZoomLevel.Province, geoVotingStation.getProvinceId(), geoVotingStation.getProvince(),""));

		// The District entry is only added when a district id exists. The municipality's parent is
		// its province either way, as the services expect.
		boolean isDcIdEmpty = StringUtils.isEmpty(geoVotingStation.getDistrictId());
		if (!isDcIdEmpty)
			drillStack.add(createCriteria(criteria, ZoomLevel.District, geoVotingStation.getDistrictId(), geoVotingStation.getDistrict(), geoVotingStation.getProvinceId()));
		drillStack.add(createCriteria(criteria, ZoomLevel.Municipality, geoVotingStation.getMunicipalityId(), geoVotingStation.getMunicipality(), geoVotingStation.getProvinceId()));
		// The ward number serves as both id and name, with the municipality as parent.
		drillStack.add(createCriteria(criteria, ZoomLevel.Ward, geoVotingStation.getWardNumber().toString(), geoVotingStation.getWardNumber().toString(), geoVotingStation.getMunicipalityId()));
	}

	/**
	 * Copies type, election type and year from the current criteria and computes the sub-area
	 * label for the new zoom, while the area fields come from the arguments. No other field of
	 * currentCriteria is carried over.
	 */
	public static Criteria createCriteria(Criteria currentCriteria, ZoomLevel zoom, String areaId, String areaName, final String parentAreaId) {
			Criteria criteriaNew = new Criteria(currentCriteria.type, currentCriteria.electionType, zoom, currentCriteria.electionYear);
			criteriaNew.areaName = areaName;
			criteriaNew.subAreaName = StatsUtils.getSubAreaName(zoom, currentCriteria);
			criteriaNew.areaId = areaId;
			criteriaNew.parentAreaId = parentAreaId;
			return criteriaNew;
	}

	/**
	 * Linear scan by zoom; an empty stack gives false.
	 */
	public static boolean isZoomLevelOnStack(ZoomLevel zoom, ArrayList<Criteria> drillStack) {
		for (Criteria c : drillStack)
			if (c.zoom == zoom)
				return true;
		return false;
	}

	/**
	 * Wraps the live-ticker area in a MetroPartyResult so the metro stack builder can do the rest.
	 * subAreaName and municipalityId are set here because that builder does not touch them.
	 */
	public static void createMetroCriteriaObjectAndDrillStack(Context context, LiveTickerResult liveTickerResult, Criteria criteria, ArrayList<Criteria> drillStack) {
		criteria.subAreaName = "Wards";
		criteria.municipalityId = liveTickerResult.getMunicipalityId();
		criteria.areaId = criteria.municipalityId;
		criteria.areaName = liveTickerResult.getAreaName();

		MetroPartyResult metroPartyResult = new MetroPartyResult();
		metroPartyResult.setMunicipalityId(criteria.municipalityId);
		metroPartyResult.setMunicipalityDisplayName(criteria.areaName);
		metroPartyResult.setProvinceId(liveTickerResult.getProvinceId());
		metroPartyResult.setProvinceName(liveTickerResult.getProvinceName());
		createMajorMetrosStackAndUpdateCriteria(context, metroPartyResult, criteria, drillStack);
	}

	
}
