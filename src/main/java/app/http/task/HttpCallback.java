/*
 * Receives the outcome of an HttpTask; the response is null when the request failed.
 */
package app.http.task;

public interface HttpCallback {

    void onResult(HttpResponse response);

}
