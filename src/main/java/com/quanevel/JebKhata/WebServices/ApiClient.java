package com.quanevel.JebKhata.WebServices;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients for the two backends. The base URLs arrive at run time (from AppData), so a
 * client is built for the URL set at the time of the call, and rebuilt when it changes.
 */
public class ApiClient {

    /**
     * The khata.php backend; ends with "/".
     */
    public static String baseUrl;

    /**
     * The backend of the api/ endpoints (groups, api/login); ends with "/".
     */
    public static String baseUrlSplitwise;

    /**
     * The billing checksum service. A relative URL, so that it resolves against baseUrl.
     */
    public static String checksumUrl = "paytm/generateChecksum.php";

    private static Retrofit retrofit, retrofitSplitwise;

    public static ApiService getApi() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl);
        }
        return retrofit.create(ApiService.class);
    }

    /**
     * The api/ calls that carry the user's bearer token; the token is passed with each call.
     */
    public static ApiService getApiWithToken() {
        return getApiSplitwise();
    }

    public static ApiService getApiSplitwise() {
        if (retrofitSplitwise == null || !retrofitSplitwise.baseUrl().toString().equals(baseUrlSplitwise)) {
            retrofitSplitwise = build(baseUrlSplitwise);
        }
        return retrofitSplitwise.create(ApiService.class);
    }

    private static Retrofit build(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
