package za.co.minotia.stats;

import android.support.design.widget.TabLayout;

import app.StringUtils;

import com.miritix.app.App;

import java.util.ArrayList;

import za.co.minotia.ElectionType;
import za.co.minotia.stats.StatsFragment.Criteria;

/**
 * Static rules for the stats drill-down. The stack holds the ancestors of the current criteria,
 * outermost first, so its top entry is always the immediate parent.
 */
public class ElectionRulesHelper {


	/**
	 * Does some additional logic when stepping back in the stack.
	 * There are a number of short cuts/workarounds here.
	 *
	 * @param criteria
	 * @param drillStack
	 */
	public static void doBackStackWork(Criteria criteria, ArrayList<Criteria> drillStack) {

		// An empty stack leaves the criteria unchanged.
		if (drillStack.size() > 0) {
			Criteria prev = drillStack.remove(drillStack.size() - 1);

			if (prev.zoom == ZoomLevel.District) {
				App.log().debug("StatsFragment", "DC-TAG-LOG DC REMOVED FROM GO BACK" +  prev.toString());
			}

			criteria.zoom = prev.zoom;
			criteria.areaName = prev.areaName;
			criteria.areaId = prev.areaId;
			criteria.parentAreaId = prev.parentAreaId;

			//   - If the previous is a DC and the election type isn't 'District', step back past the DC.
			if (prev.zoom == ZoomLevel.District && criteria.electionType != ElectionType.District) {
				// This second pop expects another entry below the district; district-level
				// criteria are only kept for district elections.
				prev = drillStack.remove(drillStack.size() - 1);
				criteria.zoom = prev.zoom;
				criteria.areaName = prev.areaName;
				criteria.areaId = prev.areaId;
				criteria.parentAreaId = prev.parentAreaId;
			}

			//big workaround hack - basically if we step back into a ward and it's flagged as municipality with no wards
			// then we have to set the criteria to the one before, and remove the last one as well
			if (prev.zoom == ZoomLevel.Ward && criteria.isMunWithNoWards) {
				prev = drillStack.remove(drillStack.size() - 1);
				criteria.zoom = prev.zoom;
				criteria.areaName = prev.areaName;
				criteria.areaId = prev.areaId;
				criteria.parentAreaId = prev.parentAreaId;
			}
		}
	}

	public static void updateMunNoWardsFlag(Criteria criteria, ArrayList<String> municipalitiesWithNoWards) {
		// Only 2006 tracks municipalities without wards. Any other year, an empty municipality id,
		// a null list, or a zoom coarser than Municipality clears the flag.
		if (criteria.electionYear.equals("2006") && StringUtils.isNotEmpty(criteria.municipalityId) && municipalitiesWithNoWards != null && getZoomRank(criteria.zoom) >= getZoomRank(ZoomLevel.Municipality)) {
			criteria.isMunWithNoWards = municipalitiesWithNoWards.contains(criteria.municipalityId);
		} else {
			criteria.isMunWithNoWards = false;
		}
	}

	/**
	 * decided if we should add the latest drilldown selection to the 'stack'.
	 * example: if you select a new province and the zoom stays the same as it was then you are not drilling down so you
	 * should not add it to the stack.
	 *
	 * @see StatsFragment.Criteria#zoom
	 */
	public static boolean updateStackFlag(Criteria criteria, ZoomLevel newZoom) {

		// True only when newZoom ranks strictly deeper than the current zoom, e.g. Country to
		// Province. Equal ranks, e.g. Province to Province, return false, so no entry is pushed.
		return getZoomRank(newZoom) > getZoomRank(criteria.zoom);
	}

	public static int getZoomRank(ZoomLevel zoom) {
		// Ranks run from Country (0) to VotingDistrict (6), and 2 is skipped, so only the order
		// matters, not the gaps. Any level not listed gets -1.
		int rank = -1;

		switch (zoom) {
			case Country:
				rank = 0;
				break;

			case Province:
				rank = 1;
				break;
			case District:
				rank = 3;
				break;
			case Municipality:
				rank = 4;
				break;
			case Ward:
				rank = 5;
				break;
			case VotingDistrict:
				rank = 6;
				break;
		}
		return rank;
	}

	/**
	 * mapUrl needs ten %s slots in this order: results type, rollup, election, year, level,
	 * province, district, municipality, ward, voting district. The level is the one shown beneath
	 * the current area.
	 */
	public static String generateLgeElectionUrl(String mapUrl, Criteria criteria, ArrayList<Criteria> drillStack, boolean isRollupActive, boolean isDistrictOnStack, boolean isWardOnStack) {

		String level = "";
		String provId = "";
		String districtId = "";
		String munId = "";
		String wardId = "";
		String vd = "";

		String rollup = Boolean.toString(isRollupActive);
		String election = StatsUtils.getElectionTypeNameForUrl(criteria.electionType);

		switch (criteria.zoom) {

			case Country: { //ZoomLevel=prov only
				level = "prov";
				break;
			}
			case Province: {
				provId = criteria.areaId;

				//district elections show the districts of the province, otherwise its municipalities
				if (criteria.electionType == ElectionType.District) {
					level = "dc";
				} else {
					level = "mun";
				}
				break;
			}
			case District: { //ZoomLevel=mun only (when a district is clicked, then ALL municipalities for that district will be shown)
				// At district zoom the top of the stack is the province.
				provId = drillStack.get(drillStack.size() - 1).areaId;
				districtId = criteria.areaId;
				level = "mun";
				break;
			}
			case Municipality: {
				if (isDistrictOnStack) {
					// With a district on the stack, its tail is province then district.
					provId = drillStack.get(drillStack.size() - 2).areaId;
					districtId = drillStack.get(drillStack.size() - 1).areaId;
				} else {
					provId = drillStack.get(drillStack.size() - 1).areaId;
				}
				munId = criteria.areaId;
				level = "ward";
				break;
			}

			case Ward: {

				if (isDistrictOnStack) {
					provId = drillStack.get(drillStack.size() - 3).areaId;
					districtId = drillStack.get(drillStack.size() - 2).areaId;
				} else {
					provId = drillStack.get(drillStack.size() - 2).areaId;
				}
				munId = drillStack.get(drillStack.size() - 1).areaId;
				wardId = criteria.areaId;
				level = "vd";
				break;
			}

			case VotingDistrict: {

				//take all the parent ids from the stack
				provId = drillStack.get(1).areaId;

				if (isDistrictOnStack) {
					districtId = drillStack.get(2).areaId;
				} else {
					districtId = "";
				}

				//the municipality's position on the stack depends on whether a DC is on the stack or not.
				if (isDistrictOnStack) {
					munId = drillStack.get(3).areaId;
				} else {
					munId = drillStack.get(2).areaId;
				}

				//the ward's position also depends on whether a DC is on the stack.
				if (isDistrictOnStack && isWardOnStack) {
					wardId = drillStack.get(4).areaId;
				} else if (isDistrictOnStack) {
					// With a district but no ward on the stack the ward id is left empty. With
					// neither, it keeps its initial empty value.
					wardId = "";
				} else if (isWardOnStack) {
					wardId = drillStack.get(3).areaId;
				}

				level = "vd";
				vd = criteria.areaId;
				break;
			}
		}

		// The map slot is the stats type's map name ("previous", "live", "compare", ...). Unset ids
		// go in as empty strings.
		return String.format(mapUrl, criteria.type.mapName(), rollup, election, criteria.electionYear, level, provId, districtId, munId, wardId, vd);
	}

	public static boolean shouldHideMap(Criteria criteria, String level, String year) {
		//for a 2000 local election, dont show the map below the prov/dc/mun levels
		return (StatsUtils.isLocalElection(criteria.electionType) && StringUtils.isNotEmpty(year) && year.equals("2000")) && (!level.equals("prov") && !level.equals("dc") && !level.equals("mun"));
	}


	/**
	 * Injects the dc into the 'stack' if it is missing, i.e. the stack only holds two items (which is why we check
	 * the stack size 2) and the criteria has a district.
	 */

	public static boolean injectDcStackItem(Criteria criteria, ArrayList<Criteria> drillStack) {
		// Returns true only when a district entry was inserted.
		boolean result = false;

		//check if a dc exists
		if (drillStack.size() == 2 && StringUtils.isNotEmpty(criteria.districtId) && StringUtils.isNotEmpty(criteria.districtName)) {
			//re-construct the district and add it to the stack
			Criteria province = drillStack.get(drillStack.size() - 1);
			// The rebuilt district's parent is the province entry, and it is inserted at index 2,
			// right after the two existing entries.
			Criteria district = new Criteria(criteria.type, criteria.electionType, ZoomLevel.District, criteria.electionYear);
			district.areaName = criteria.districtName;
			district.parentAreaId = province.areaId;
			district.areaId = criteria.districtId;
			district.subAreaName = "local municipality";
			drillStack.add(2, district);
			result = true;
		}
		return result;
	}


	/**
	 * Maps a map level back to the zoom of the area that was clicked. "ward" with a non-empty ward
	 * id, or any unmatched level, falls through to VotingDistrict with vdId.
	 */
	public static void drillDown(StatsFragmentListener listener, Criteria criteria, String levelNew, String name, String provinceId, String districtId, String municipalityId, String wardId, String vdId) {
		if (levelNew.equals("prov")) {
			listener.drillDown(ZoomLevel.Country, "", name); // COUNTRY
		} else  if (levelNew.equals("dc")) {
			listener.drillDown(ZoomLevel.Province, provinceId, name); // PROVINCE
		} else if (levelNew.equals("mun")) {
			if (criteria.electionType == ElectionType.District) {
				listener.drillDown(ZoomLevel.District, districtId, name); // DC
			} else {
				listener.drillDown(ZoomLevel.Province, provinceId, name); // PROVINCE
			}
		} else if (levelNew.equals("ward") && StringUtils.isEmpty(wardId)) {
			listener.drillDown(ZoomLevel.Municipality, municipalityId, name);
		} else if (levelNew.equals("vd") && StringUtils.isEmpty(vdId)) {
			listener.drillDown(ZoomLevel.Ward, wardId, name);
		} else {
			listener.drillDown(ZoomLevel.VotingDistrict, vdId, name);
		}
	}

	/**
	 * Returns false for an empty stack; otherwise it stops at the first matching zoom.
	 */
	public static boolean isZoomInStack(ArrayList<Criteria> drillStack, ZoomLevel checkZoom) {
		boolean result = false;

		for (Criteria c : drillStack) {
			if (c.zoom == checkZoom) {
				result = true;
				break;
			}
		}

		return result;
	}


	public static void updateTabSelectionForElectionType(TabLayout tabElectionTypes, ElectionType electionType, TabLayout.OnTabSelectedListener tabListener) {
		if (tabElectionTypes != null) {
			TabLayout.Tab tab = null;
			int size = tabElectionTypes.getTabCount();
			if (size >= 2) {
				// National and District share tab 0, and Provincial and Municipality share tab 1.
				// Ward needs a third tab although only two are checked.
				switch (electionType) {
					case National:
						tab = tabElectionTypes.getTabAt(0);
						break;

					case Provincial:
						tab = tabElectionTypes.getTabAt(1);
						break;

					case District:
						tab = tabElectionTypes.getTabAt(0);
						break;

					case Municipality:
						tab = tabElectionTypes.getTabAt(1);
						break;

					case Ward:
						tab = tabElectionTypes.getTabAt(2);
						break;
				}

				if (tab != null) {
					// The listener is detached so that selecting a tab from code does not fire
					// tabListener, then it is restored.
					tabElectionTypes.setOnTabSelectedListener(null);
					tab.select();
					tabElectionTypes.setOnTabSelectedListener(tabListener);
				}

			}
		}
	}
}
