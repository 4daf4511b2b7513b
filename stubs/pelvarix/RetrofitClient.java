// Stand-in for the Vpon ad SDK's internal client of its ad server (not served here).
package pelvarix;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetrofitClient {
    /**
     * The ad server answers an ad request with a redirect whose headers describe the ad, so
     * redirects are not followed.
     */
    public static AdService getInstance(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(AdService.class);
    }

    public interface AdService {
        @GET
        Call<ResponseBody> getResponse2(@Url String url);
    }
}
