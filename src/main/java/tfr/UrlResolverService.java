/*
 * Retrofit interface that POSTs a URL string as the body and receives a ResolveResponse, either
 * through a callback or synchronously.
 */
package tfr;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface UrlResolverService
{
    @POST("/v1/url/resolve")
    public void ResolveUrl(@Body String urlIn, Callback<ResolveResponse> callback);

    @POST("/v1/url/resolve")
    public ResolveResponse ResolveUrl(@Body String urlIn);
}
