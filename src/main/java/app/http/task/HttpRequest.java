/*
 * Describes one request for HttpTask: method defaults to GET, and a null body means nothing is
 * written.
 */
package app.http.task;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    public String url;

    public String method = "GET";

    public String body;

    public Map<String, String> headers = new HashMap<>();

}
