/*
 * Pairs the HTTP status code with the response body text, which may be null.
 */
package app.http.task;

public class HttpResponse {

    public int code;

    public String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
