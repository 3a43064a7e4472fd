/*
 * Holds one article record as exchanged in JSON. Jackson binds each key named in a @JsonProperty
 * annotation to the private field that follows it, and the public getter and setter pairs expose
 * those fields to the rest of the program. The class has no logic of its own: every setter
 * replaces the stored value and every getter returns it unchanged. Numeric fields use wrapper
 * types, so a key missing from the JSON leaves them null rather than zero.
 */
package com.miritix.services;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * No constructor is declared, so Jackson uses the implicit public no-argument one before filling
 * fields. Adding a constructor with parameters removes that default unless a no-argument
 * constructor is also written.
 */
public class Article {
    /**
     * Returns the boxed value as stored; assigning it to an int when the key was absent throws a
     * NullPointerException from unboxing.
     */
    public void setType(Integer Type) { _type = Type; }
    public Integer getType() { return _type; }
    /**
     * Jackson matches this key by exact case by default, so a payload sending "Type" would leave
     * the field null.
     */
    @JsonProperty("type")
    private Integer _type;
    
    /**
     * The article id is plain text and is not checked against any format, unlike the UUID-typed
     * association id further down.
     */
    public void setArticleId(String ArticleId) { _articleId = ArticleId; }
    public String getArticleId() { return _articleId; }
    @JsonProperty("articleId")
    private String _articleId;
    
    public void setTitle(String Title) { _title = Title; }
    public String getTitle() { return _title; }
    @JsonProperty("title")
    private String _title;
    
    public void setAuthor(String Author) { _author = Author; }
    public String getAuthor() { return _author; }
    @JsonProperty("author")
    private String _author;
    
    /**
     * The date arrives and stays as text with no parsing, so sorting these strings orders them by
     * characters, not by time.
     */
    public void setPublishedDate(String PublishedDate) { _publishedDate = PublishedDate; }
    public String getPublishedDate() { return _publishedDate; }
    @JsonProperty("publishedDate")
    private String _publishedDate;
    
    public void setSynopsis(String Synopsis) { _synopsis = Synopsis; }
    public String getSynopsis() { return _synopsis; }
    @JsonProperty("synopsis")
    private String _synopsis;
    
    public void setSource(String Source) { _source = Source; }
    public String getSource() { return _source; }
    @JsonProperty("source")
    private String _source;
    
    public void setBody(String Body) { _body = Body; }
    public String getBody() { return _body; }
    @JsonProperty("body")
    private String _body;
    
    public void setSiteId(Integer SiteId) { _siteId = SiteId; }
    public Integer getSiteId() { return _siteId; }
    @JsonProperty("siteId")
    private Integer _siteId;
    
    public void setThumbnailURL(String ThumbnailURL) { _thumbnailURL = ThumbnailURL; }
    public String getThumbnailURL() { return _thumbnailURL; }
    @JsonProperty("thumbnailURL")
    private String _thumbnailURL;

    public void setArticleURL(String ArticleURL) { _articleURL = ArticleURL; }
    public String getArticleURL() { return _articleURL; }
    @JsonProperty("articleURL")
    private String _articleURL;

    public void setMobileURL(String MobileURL) { _mobileURL = MobileURL; }
    public String getMobileURL() { return _mobileURL; }
    @JsonProperty("mobileURL")
    private String _mobileURL;

    /**
     * The list passed in is stored by reference, not copied, so later changes made through the
     * caller's reference or through this getter are seen by both.
     */
    public void setImages(ArrayList<ArticleImage> Images) { _images = Images; }
    public ArrayList<ArticleImage> getImages() { return _images; }
    @JsonProperty("images")
    private ArrayList<ArticleImage> _images;

    /**
     * Each string key maps to its own list of strings; a key not present in the map yields null
     * from get, not an empty list.
     */
    public void setKeywords(HashMap<String, ArrayList<String>> Keywords) { _keywords = Keywords; }
    public HashMap<String, ArrayList<String>> getKeywords() { return _keywords; }
    @JsonProperty("keywords")
    private HashMap<String, ArrayList<String>> _keywords;

    public void setUserId(String UserId) { _userId = UserId; }
    public String getUserId() { return _userId; }
    @JsonProperty("userId")
    private String _userId;

    /**
     * commentStatus and commentCount are separate values, and the count is not computed from any
     * list here.
     */
    public void setCommentStatus(Integer CommentStatus) { _commentStatus = CommentStatus; }
    public Integer getCommentStatus() { return _commentStatus; }
    @JsonProperty("commentStatus")
    private Integer _commentStatus;

    public void setCommentCount(Integer CommentCount) { _commentCount = CommentCount; }
    public Integer getCommentCount() { return _commentCount; }
    @JsonProperty("commentCount")
    private Integer _commentCount;

    /**
     * Values in this map are strings only, so any number or flag kept here has to be parsed by the
     * reader.
     */
    public void setExtendedProperties(HashMap<String, String> ExtendedProperties) { _extendedProperties = ExtendedProperties; }
    public HashMap<String, String> getExtendedProperties() { return _extendedProperties; }
    @JsonProperty("extendedProperties")
    private HashMap<String, String> _extendedProperties;

    public void setRelatedArticleLinks(ArrayList<RelatedArticle> RelatedArticleLinks) { _relatedArticleLinks = RelatedArticleLinks; }
    public ArrayList<RelatedArticle> getRelatedArticleLinks() { return _relatedArticleLinks; }
    @JsonProperty("relatedArticleLinks")
    private ArrayList<RelatedArticle> _relatedArticleLinks;

    public void setMetaArticleAssociationType(Integer MetaArticleAssociationType) { _metaArticleAssociationType = MetaArticleAssociationType; }
    public Integer getMetaArticleAssociationType() { return _metaArticleAssociationType; }
    @JsonProperty("metaArticleAssociationType")
    private Integer _metaArticleAssociationType;

    public void setMetaArticleAssociatedURL(String MetaArticleAssociatedURL) { _metaArticleAssociatedURL = MetaArticleAssociatedURL; }
    public String getMetaArticleAssociatedURL() { return _metaArticleAssociatedURL; }
    @JsonProperty("metaArticleAssociatedURL")
    private String _metaArticleAssociatedURL;

    /**
     * The four metaArticleAssociated fields are set independently; nothing in this class requires
     * them to be filled together.
     */
    public void setMetaArticleAssociatedArticleType(Integer MetaArticleAssociatedArticleType) { _metaArticleAssociatedArticleType = MetaArticleAssociatedArticleType; }
    public Integer getMetaArticleAssociatedArticleType() { return _metaArticleAssociatedArticleType; }
    @JsonProperty("metaArticleAssociatedArticleType")
    private Integer _metaArticleAssociatedArticleType;

    /**
     * Jackson reads a UUID from its standard hyphenated text form; a malformed value makes reading
     * the whole Article fail rather than leaving this field null.
     */
    public void setMetaArticleAssociatedId(UUID MetaArticleAssociatedId) { _metaArticleAssociatedId = MetaArticleAssociatedId; }
    public UUID getMetaArticleAssociatedId() { return _metaArticleAssociatedId; }
    @JsonProperty("metaArticleAssociatedId")
    private UUID _metaArticleAssociatedId;

    /**
     * displayDate is a separate string from publishedDate, and neither is derived from the other
     * here.
     */
    public void setDisplayDate(String DisplayDate) { _displayDate = DisplayDate; }
    public String getDisplayDate() { return _displayDate; }
    @JsonProperty("displayDate")
    private String _displayDate;

    public void setDisplayName(String DisplayName) { _displayName = DisplayName; }
    public String getDisplayName() { return _displayName; }
    @JsonProperty("displayName")
    private String _displayName;
    
    public void setUserName(String UserName) { _userName = UserName; }
    public String getUserName() { return _userName; }
    @JsonProperty("userName")
    private String _userName;
    
    public void setAvatarUrl(String AvatarUrl) { _avatarUrl = AvatarUrl; }
    public String getAvatarUrl() { return _avatarUrl; }
    @JsonProperty("avatarUrl")
    private String _avatarUrl;

    public void setAccreditationLogoURL(String AccreditationLogoURL) { _accreditationLogoURL = AccreditationLogoURL; }
    public String getAccreditationLogoURL() { return _accreditationLogoURL; }
    @JsonProperty("accreditationLogoURL")
    private String _accreditationLogoURL;

    public void setCategoryBreadCrumb(String CategoryBreadCrumb) { _categoryBreadCrumb = CategoryBreadCrumb; }
    public String getCategoryBreadCrumb() { return _categoryBreadCrumb; }
    @JsonProperty("categoryBreadCrumb")
    private String _categoryBreadCrumb;

    public void setAggregationLabels(ArrayList<String> AggregationLabels) { _aggregationLabels = AggregationLabels; }
    public ArrayList<String> getAggregationLabels() { return _aggregationLabels; }
    @JsonProperty("aggregationLabels")
    private ArrayList<String> _aggregationLabels;

    /**
     * This list and the single categoryBreadCrumb string above are separate fields; setting one
     * leaves the other unchanged.
     */
    public void setCategoryBreadCrumbs(ArrayList<String> CategoryBreadCrumbs) { _categoryBreadCrumbs = CategoryBreadCrumbs; }
    public ArrayList<String> getCategoryBreadCrumbs() { return _categoryBreadCrumbs; }
    @JsonProperty("categoryBreadCrumbs")
    private ArrayList<String> _categoryBreadCrumbs;

    public void setVideoURL(String VideoURL) { _videoURL = VideoURL; }
    public String getVideoURL() { return _videoURL; }
    @JsonProperty("videoURL")
    private String _videoURL;

    /**
     * Jackson leaves this null when the key is missing or null in the JSON, so callers must check
     * it before reading its members.
     */
    public void setAdSettings(AdSettings AdSettings) { _adSettings = AdSettings; }
    public AdSettings getAdSettings() { return _adSettings; }
    @JsonProperty("adSettings")
    private AdSettings _adSettings;

    public void setArticleSponsor(ArticleSponsor ArticleSponsor) { _articleSponsor = ArticleSponsor; }
    public ArticleSponsor getArticleSponsor() { return _articleSponsor; }
    @JsonProperty("articleSponsor")
    private ArticleSponsor _articleSponsor;
    
    public void setThumbnailMediumURL(String ThumbnailMediumURL) { _thumbnailMediumURL = ThumbnailMediumURL; }
    public String getThumbnailMediumURL() { return _thumbnailMediumURL; }
    @JsonProperty("thumbnailMediumURL")
    private String _thumbnailMediumURL;
    
    /**
     * The three thumbnail URLs are independent fields; none falls back to another when it is null.
     */
    public void setThumbnailLargeURL(String ThumbnailLargeURL) { _thumbnailLargeURL = ThumbnailLargeURL; }
    public String getThumbnailLargeURL() { return _thumbnailLargeURL; }
    @JsonProperty("thumbnailLargeURL")
    private String _thumbnailLargeURL;
    
    public void setStrapHead(String StrapHead) { _strapHead = StrapHead; }
    public String getStrapHead() { return _strapHead; }
    @JsonProperty("strapHead")
    private String _strapHead;  

    /**
     * shortHeading is stored apart from title and is not filled from it when absent.
     */
    public void setShortHeading(String ShortHeading) { _shortHeading = ShortHeading; }
    public String getShortHeading() { return _shortHeading; }
    @JsonProperty("shortHeading")
    private String _shortHeading;
    
}
