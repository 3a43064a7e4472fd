/*
 * Lists the kinds of stats view; toString gives each one's display label, and mapName gives the
 * short name paired with it.
 */
package za.co.minotia.stats;

public enum StatsType {
	PreviousResults("Previous Results", "previous"),
	LiveResults("Live Results", "live"),
	ComparativeResults("Voting Shifts", "compare"),
	PartyResults("Party Results",	"party"),
	VoterTurnoutResults("Voter Turnout", "voter");
	
	private final String desc;
	private final String mapName;
	
	private StatsType(String desc, String mapName) {
		this.desc = desc;
		this.mapName = mapName;
	}
	
	@Override
	public String toString() {
		return desc;
	}
	
	public String mapName() {
		return mapName;
	}
}
