/*
 * Two parent election kinds, each with a numeric code returned as text by value() and a readable
 * description returned by toString().
 */
package za.co.minotia;

public enum ParentElectionType {
    National(1, "National Elections"),
    Local(2, "Local Government Elections");

    private String val;
    private String desc;
    ParentElectionType(int val, String desc) {
        // The code is stored as a string, so National gives "1" from value().
        this.val = "" + val;
        this.desc = desc;
    }

    public String value() {
        return val;
    }

    @Override
    public String toString() {
        return desc;
    }
}
