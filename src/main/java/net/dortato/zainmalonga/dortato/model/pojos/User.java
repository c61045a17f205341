package net.dortato.zainmalonga.dortato.model.pojos;

/**
 * The agent returned by the SMS code check; the field names are the JSON names.
 */
public class User {
    private String code;
    private String name;
    private String phone;
    private String email;
    /**
     * The name must match the JSON key api_token; FragmentMainTest sends it as "Bearer " plus the
     * token.
     */
    private String api_token;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getApi_token() {
        return api_token;
    }
}
