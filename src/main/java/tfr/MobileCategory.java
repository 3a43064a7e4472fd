/*
 * Jackson-mapped description of a category as returned inside ResolveResponse, holding an id, name
 * and type, an ad zone, the owning site and several URL strings. @JsonProperty binds each field to
 * its JSON key, and the getters and setters are plain assignments with no checks.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MobileCategory {

    /**
     * The JSON key comes from the annotation value, never from the underscored field name, so
     * renaming the field does not change the wire format.
     */
    @JsonProperty("adZone")
    private String _adZone;

    /**
     * The id is kept as a String while siteId is a boxed Integer; every field stays null when its
     * key is missing from the payload.
     */
    @JsonProperty("id")
    private String _id;

    @JsonProperty("mobileUrl")
    private String _mobileUrl;

    @JsonProperty("name")
    private String _name;

    @JsonProperty("siteId")
    private Integer _siteId;

    @JsonProperty("siteUrl")
    private String _siteUrl;

    @JsonProperty("type")
    private String _type;

    @JsonProperty("url")
    private String _url;


    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }


    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }


    public void setUrl(String url) {
        _url = url;
    }

    public String getUrl() {
        return _url;
    }


    public void setAdZone(String adZone) {
        _adZone = adZone;
    }

    public String getAdZone() {
        return _adZone;
    }


    public void setType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }


    public void setSiteId(Integer siteId) {
        _siteId = siteId;
    }

    public Integer getSiteId() {
        return _siteId;
    }


    public void setSiteUrl(String siteUrl) {
        _siteUrl = siteUrl;
    }

    public String getSiteUrl() {
        return _siteUrl;
    }


    public void setMobileUrl(String mobileUrl) {
        _mobileUrl = mobileUrl;
    }

    public String getMobileUrl() {
        return _mobileUrl;
    }

}
