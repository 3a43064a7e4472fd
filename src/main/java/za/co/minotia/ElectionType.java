/*
 * Election kinds, each with a numeric code (returned as a string by value()) and a display label
 * returned by toString().
 */
package za.co.minotia;

public enum ElectionType {
	National(1, "National Election"),
	Provincial(2, "Provincial Election"),
	Ward(3, "Ward Election"),
	Municipality(4, "Local Election"),
	District(5, "District Election");

	private String val;
	private String desc;

	ElectionType(int val, String desc){
		this.val = "" + val;
		this.desc = desc;
	}

	public String value(){
		return this.val;
	}

	public String toString(){
		return desc;
	}
}
