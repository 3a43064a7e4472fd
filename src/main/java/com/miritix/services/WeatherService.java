/*
 * Declares the weather endpoints for Retrofit, each in an asynchronous Callback form and a
 * blocking form returning the same type. Path values are URL-encoded into the path, so a city name
 * with spaces still forms one segment.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WeatherService {
    @GET("/cities/")
    void GetCityList(Callback<ArrayList<WeatherLocation>> callback);
    @GET("/cities/")
    ArrayList<WeatherLocation> GetCityList();

    @GET("/{location}/cities/")
    void GetLocationCityList(@Path("location") String location,
                            Callback<ArrayList<WeatherLocation>> callback);
    @GET("/{location}/cities/")
    ArrayList<WeatherLocation> GetLocationCityList(@Path("location") String location);

    /**
     * The one-day and seven-day calls share the Weather type; only the path differs.
     */
    @GET("/{cityName}/1day/")
    void GetWeatherDataOneDay(@Path("cityName") String cityName,
                            Callback<Weather> callback);
    @GET("/{cityName}/1day/")
    Weather GetWeatherDataOneDay(@Path("cityName") String cityName);

    @GET("/{cityName}/7day/")
    void GetWeatherDataSevenDay(@Path("cityName") String cityName,
                               Callback<Weather> callback);
    @GET("/{cityName}/7day/")
    Weather GetWeatherDataSevenDay(@Path("cityName") String cityName);	
}
