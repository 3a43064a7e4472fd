/*
 * Jackson-mapped record of an application, holding its numeric id, name and production flag.
 * @JsonProperty binds each underscored private field to its JSON key, and each field has a plain
 * getter and setter. PushService.ListApps returns a list of these.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Application {

    @JsonProperty("applicationId")
    private Integer _applicationId;

    /**
     * The flag is a boxed Boolean, so it stays null when the JSON key is absent or the setter is
     * never called, rather than defaulting to false.
     */
    @JsonProperty("isProduction")
    private Boolean _isProduction;

    @JsonProperty("name")
    private String _name;


    public void setApplicationId(Integer applicationId) {
        _applicationId = applicationId;
    }

    public Integer getApplicationId() {
        return _applicationId;
    }


    public void setName(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }


    public void setIsProduction(Boolean isProduction) {
        _isProduction = isProduction;
    }

    public Boolean getIsProduction() {
        return _isProduction;
    }

}
