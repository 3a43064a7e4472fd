/*
 * Ordered map levels, with one-step moves between Country, Province, Municaplity and
 * VotingDistrict. Both moves return null at the ends and for International.
 */
package za.co.minotia;

public enum ZoomLevel {
	Country, Province, Municaplity, VotingDistrict, International;

	/**
	 * VotingDistrict and International have nothing below them and give null; a null argument
	 * throws NullPointerException.
	 */
	public static ZoomLevel drillDown(ZoomLevel t) {

		switch (t) {
		case Country:
			return Province;
		case Municaplity:
			return VotingDistrict;
		case Province:
			return Municaplity;
		default:
			return null;
		}
	}

	/**
	 * Country and International have nothing above them and give null.
	 */
	public static ZoomLevel drillUp(ZoomLevel t) {

		switch (t) {
		case Municaplity:
			return Province;
		case Province:
			return Country;
		case VotingDistrict:
			return Municaplity;
		default:
			return null;
		}
	}

}
