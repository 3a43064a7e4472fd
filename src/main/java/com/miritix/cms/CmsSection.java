/*
 * Holds one site section's id, name, colour and logo as a plain bean; the setters store values as
 * given, with no parsing or checks.
 */
package com.miritix.cms;

/** A site section: its colour and logo (a drawable name). */
public class CmsSection {
    private String id;
    private String name;
    private String color;
    private String logo;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
}
