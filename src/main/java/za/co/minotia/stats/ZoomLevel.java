/*
 * Drill levels from Country down to VotingDistrict, plus International, each carrying a numeric
 * string code from "0" to "6" that getValue returns.
 */
package za.co.minotia.stats;

public enum ZoomLevel {

    Country ("0"), 
    Province("1"), 
    District("2"), 
    Municipality("3"), 
    Ward("4"), 
    VotingDistrict("5"),
    International("6");
    
    private final String regionValue;

    ZoomLevel(String s) {
        regionValue = s;

    }

    public String getValue() {
        return regionValue;
    }
    
    /**
     * Steps Country to Province to Municipality to VotingDistrict, skipping District and Ward;
     * other levels give null.
     */
    public static ZoomLevel drillDown(ZoomLevel t) {
        switch (t) {
            case Country:
                return ZoomLevel.Province;
            case Province:
                return ZoomLevel.Municipality;
            case Municipality:
                return ZoomLevel.VotingDistrict;
            default:
                return null;
        }
    }
    
    /**
     * The exact reverse of drillDown, giving null for Country, District, Ward and International.
     */
    public static ZoomLevel drillUp(ZoomLevel t) {
        switch (t) {
            case Province:
                return ZoomLevel.Country;
            case Municipality:
                return ZoomLevel.Province;
            case VotingDistrict:
                return ZoomLevel.Municipality;
            default:
                return null;
        }
    }
    
   
}
