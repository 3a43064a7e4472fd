package za.co.minotia.stats;

/**
 * The colour of one map area, serialised into the map page's window.setMapColors call as
 * {"color": ..., "opacity": ...}.
 */
public class MapColor {
    public String color;
    public float opacity;

    public MapColor() {
    }
}
