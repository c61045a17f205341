/*
 * Turns a failed Retrofit response into an ApiError, using the app's shared Retrofit Gson
 * converter to read the error body. If reading fails, it falls back to a generic French message.
 * It sets the HTTP status code in both cases.
 */
package net.dortato.zainmalonga.dortato.model.api;

import java.io.IOException;
import java.lang.annotation.Annotation;

import net.dortato.zainmalonga.dortato.AppDelegate;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ApiErrorUtils {
    public static ApiError parseApiError( Response<?> response){
        // Needs AppDelegate.onCreate to have run already; otherwise getInstance() returns null.
        Converter<ResponseBody, ApiError> converter = AppDelegate.getInstance().getApiServiceBuilder().
                responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException exception) {
            error = new ApiError();
            error.setMessage("Erreur inconnue") ;
        }
        error.setStatusCode(response.code());

        return error;

    }
}
