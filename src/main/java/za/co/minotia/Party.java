/*
 * Data holder for a party read from configuration. It holds text fields and two expressions bound
 * to this instance that default to a template over the acronym. PartyView evaluates whoswhoId to
 * choose which members to load.
 */
package za.co.minotia;

import com.miritix.ui.config.Expression;

public class Party {
    String name;
    String image;
    String historyArticleId;
    private String acronym;
    private String adId;
    private String featureAdUrl;
    /**
     * Both expressions default to the same template over the acronym and are bound to this party,
     * so each party gets its own default.
     */
    private Expression whoswhoId = new Expression("#{acronym.toLowerCase}").bind(this);
    private Expression mapId = new Expression("#{acronym.toLowerCase}").bind(this);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHistoryArticleId() {
        return historyArticleId;
    }

    public void setHistoryArticleId(String historyArticleId) {
        this.historyArticleId = historyArticleId;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getFeatureAdUrl() {
        return featureAdUrl;
    }

    public void setFeatureAdUrl(String featureAdUrl) {
        this.featureAdUrl = featureAdUrl;
    }

    public Expression getWhoswhoId() {
        return whoswhoId;
    }

    public void setWhoswhoId(Expression whoswhoId) {
        // A replacement expression is bound to this party like the default; null is stored without
        // binding.
        this.whoswhoId = whoswhoId;
        if (whoswhoId != null)
            whoswhoId.bind(this);
    }

    public Expression getMapId() {
        return mapId;
    }

    public void setMapId(Expression mapId) {
        this.mapId = mapId;
        if (mapId != null)
            mapId.bind(this);
    }
}
