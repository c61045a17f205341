/*
 * Retrofit interface for the server calls. Each method returns a Call that the caller must execute
 * or enqueue. URLs come from ApiConfig, and login, client registration and password calls send
 * form-encoded fields. Authenticated calls take the token as a raw Authorization header. The phone
 * and SMS-code methods fill the braces in their URLs from @Path arguments.
 */
package net.dortato.zainmalonga.dortato.model.api;

import net.dortato.zainmalonga.dortato.ApiConfig;
import net.dortato.zainmalonga.dortato.model.pojos.AppDataSyncObject;
import net.dortato.zainmalonga.dortato.model.pojos.ClientRegistrationDataObject;
import net.dortato.zainmalonga.dortato.model.pojos.DashboardDataObject;
import net.dortato.zainmalonga.dortato.model.pojos.TestDataObject;
import net.dortato.zainmalonga.dortato.model.pojos.User;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    @POST(ApiConfig.AUTHENTICATION_URI)
    @FormUrlEncoded
    Call<User> authenticate(@Field("username") String username, @Field("password") String password);

    @GET(ApiConfig.TEST_URI)
    Call<TestDataObject> test();

    /**
     * The token is sent exactly as passed, so any scheme prefix the server expects must already be
     * in the string.
     */
    @GET(ApiConfig.DASHOARD_URI)
    Call<DashboardDataObject> getDashboardData(@Header("Authorization") String apiToken);

    @GET(ApiConfig.REGISTER_CLIENT_URL)
    Call<ClientRegistrationDataObject> getClientRegistrationData(@Header("Authorization") String apiToken);

    @GET(ApiConfig.SYNC_URI)
    Call<AppDataSyncObject> syncAppData(@Header("Authorization") String apiToken) ;


    @POST(ApiConfig.REGISTER_CLIENT_URL)
    @FormUrlEncoded
    Call<ResponseBody> registerClient(
            @Header("Authorization") String apiToken,
            @Field("card_number") String cardNumber,
            @Field("card_amount") String cardAmount,
            @Field("name") String name,
            @Field("phone") String phone,
            @Field("address_line") String addressLine,
            @Field("zone_id") String zoneId
    );

    @POST(ApiConfig.PASSWORD_CHANGE_REQUEST_URL)
    @FormUrlEncoded
    Call<ResponseBody> requestPasswordChange(@Field("username") String username) ;

    /**
     * Retrofit URL-encodes the phone value before putting it into {phone}.
     */
    @GET(ApiConfig.VERIFY_PHONE_URL)
    Call<ResponseBody> verifyPhone(@Path("phone") String phone) ;

    /**
     * All three values fill the URL path. Retrofit throws IllegalArgumentException if any of them
     * is null.
     */
    @GET(ApiConfig.VERIFY_SMS_CODE_URL)
    Call<User> verifySMSCode(@Path("phone") String phone, @Path("sms_code") String smsCode, @Path("name") String name) ;

    @POST(ApiConfig.PASSWORD_CHANGE_URL)
    @FormUrlEncoded
    Call<User> changePassword(
            @Field("sms_code") String smsCode,
            @Field("password") String password,
            @Field("password_confirmation") String password_confirmation
    );
}
