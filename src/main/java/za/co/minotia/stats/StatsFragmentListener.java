package za.co.minotia.stats;

/**
 * Implemented by screens that react to a drill-down into an area.
 */
public interface StatsFragmentListener {
	/**
	 * Callback function when a user drills down on an area.
	 */
	public void drillDown(ZoomLevel zoom, String areaId, String areaName);
}
