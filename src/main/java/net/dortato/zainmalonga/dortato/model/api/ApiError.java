package net.dortato.zainmalonga.dortato.model.api;

/**
 * The back end's error body ({"message": "..."}), with the HTTP status code set by ApiErrorUtils.
 */
public class ApiError {
    private String message;
    private int statusCode;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The text that the error panels show.
     */
    @Override
    public String toString() {
        // Null until setMessage is called; the status code is never part of this text.
        return message;
    }
}
