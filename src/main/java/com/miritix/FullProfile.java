package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
   * Elections
   * contains elements unique to the profile stored on the server */
public class FullProfile extends Profile {
    /**
     * Total photos submitted */
    @JsonProperty("totalPhotos")
    private Integer _totalPhotos;
    

    /**
     * Total photos submitted
     * @param totalPhotos Total photos
     */
    public void setTotalPhotos(Integer totalPhotos)
    {
        // Arrives in CreateUser and GetUser responses under totalPhotos. It stays null when the
        // server omits it.
        _totalPhotos = totalPhotos;
    }

    /**
     * Total photos submitted
     * @return Total photos
     */
    public Integer getTotalPhotos()
    {
        return _totalPhotos;
    }
	}
