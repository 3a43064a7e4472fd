/*
 * Jackson-mapped result of a URL resolution, returned by UrlResolverService.ResolveUrl. It holds a
 * type string, a message, an article id and a nested MobileCategory. Fields bind to their JSON
 * keys through @JsonProperty.
 */
package tfr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResolveResponse {

    @JsonProperty("articleId")
    private String _articleId;

    /**
     * A nested JSON object is deserialized into MobileCategory through that class's own
     * annotations; the field stays null if the key is absent.
     */
    @JsonProperty("category")
    private MobileCategory _category;

    @JsonProperty("message")
    private String _message;

    @JsonProperty("type")
    private String _type;


    public void setType(String type) {
        _type = type;
    }

    public String getType() {
        return _type;
    }


    public void setMessage(String message) {
        _message = message;
    }

    public String getMessage() {
        return _message;
    }


    public void setArticleId(String articleId) {
        _articleId = articleId;
    }

    public String getArticleId() {
        return _articleId;
    }


    public void setCategory(MobileCategory category) {
        _category = category;
    }

    public MobileCategory getCategory() {
        return _category;
    }
}
