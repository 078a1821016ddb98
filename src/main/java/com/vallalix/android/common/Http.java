/*
 * Each public call builds its request, and execute then applies the user agent, headers and
 * credentials, runs the request on a fresh DefaultHttpClient, and reads the whole body as UTF-8
 * text before shutting the client down. Callers get the status code and body as a Response, so
 * error statuses come back as values while transport failures surface as IOException. The user
 * agent is the only state kept between calls.
 */
package com.vallalix.android.common;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP requests; the user agent and the given headers go with each request,
 * and basic credentials when a user name is given.
 */
public class Http {

    /**
     * Immutable result of one request: the HTTP status and the body, which is empty when the
     * response had no entity.
     */
    public static class Response {
        private final int statusCode;
        private final String responseBody;

        Response(int statusCode, String responseBody) {
            this.statusCode = statusCode;
            this.responseBody = responseBody;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponseBody() {
            return responseBody;
        }
    }

    /**
     * Null means execute sets no User-Agent header.
     */
    private String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Response get(String url, Map<String, String> headers, String user, String password)
            throws IOException {
        return execute(new HttpGet(url), headers, user, password);
    }

    public Response post(String url, Map<String, String> headers, String body, String user,
            String password) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(body, "UTF-8"));
        return execute(post, headers, user, password);
    }

    public Response multiPartPost(String url, Map<String, String> headers, String user,
            String password, Map<String, ContentBody> parts) throws IOException {
        HttpPost post = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();
        // Each map entry becomes one named part, added in the map's iteration order.
        for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
            entity.addPart(part.getKey(), part.getValue());
        }
        post.setEntity(entity);
        return execute(post, headers, user, password);
    }

    private Response execute(HttpRequestBase request, Map<String, String> headers, String user,
            String password) throws IOException {
        // A new client for each request, so credentials set on it never carry over to another
        // call.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            if (userAgent != null) {
                request.setHeader("User-Agent", userAgent);
            }
            // Applied after the user agent, so a User-Agent entry in the map replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
            // A null or empty user name sends no credentials at all.
            if (user != null && user.length() > 0) {
                client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(user, password));
            }
            HttpResponse response = client.execute(request);
            // The body is read in full here, before the finally shuts the connection manager down.
            String body = response.getEntity() == null ? ""
                    : EntityUtils.toString(response.getEntity(), "UTF-8");
            return new Response(response.getStatusLine().getStatusCode(), body);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
