/*
 * Endpoint addresses for the Retrofit client, built by joining paths onto one server base.
 * Dashboard, sync, test and client registration share the mobile prefix below, while the auth
 * calls hang directly off the base. The values are compile-time constants, so they can be used in
 * ApiService annotations. Because each value is a full URL, Retrofit uses it as given instead of
 * resolving it against its base.
 */
package net.dortato.zainmalonga.dortato;

public class ApiConfig {


    /**
     * Package-private and also passed to Retrofit.Builder.baseUrl in AppDelegate, which rejects a
     * base URL that does not end in "/".
     */
    static final String API_BASE_URI = "http://203.0.113.10:8082/api/";
    private static final String ANDROID_BASE_URI = API_BASE_URI + "android/ebiz/" ;
    public static final String AUTHENTICATION_URI = API_BASE_URI + "auth/authenticate-with-password";
    public static final String DASHOARD_URI = ANDROID_BASE_URI + "dashboard";
    public static final String SYNC_URI = ANDROID_BASE_URI + "sync";
    public static final String TEST_URI = ANDROID_BASE_URI + "test";
    public static final String REGISTER_CLIENT_URL = ANDROID_BASE_URI + "register-client";

    public static final String PASSWORD_CHANGE_REQUEST_URL = API_BASE_URI + "auth/request-password-change" ;
    public static final String VERIFY_PHONE_URL = API_BASE_URI + "auth/get-sms-code/{phone}" ;
    public static final String TRIGGER_PHONE_VERIFICATION_CALL_URL = API_BASE_URI + "auth/trigger-phone-call/{phone}" ;
    public static final String VERIFY_SMS_CODE_URL = API_BASE_URI + "auth/check-sms-code/{phone}/{sms_code}/{name}" ;
    public static final String CANCEL_SMS_CODE_VERIFICATION_URL = API_BASE_URI + "auth/cancel-sms-verification/{phone}" ;
    public static final String PASSWORD_CHANGE_URL = API_BASE_URI + "auth/change-password" ;

}
