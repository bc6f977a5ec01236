/*
 * Sends one parameterised call to the directory API and maps the JSON answer into the chosen
 * result class. Builder collects the request's own parameters, and create copies them into a
 * ClientRequest. On each asyncGet or asyncPost that copy is merged over the shared static
 * settings, encoded as a query string and fetched on a shared thread pool. The answer is posted
 * back to the main looper and reaches the listener only if no later send or cancel has happened
 * since. The static settings are read afresh on every send, so a change to them applies to the
 * next request.
 */
package com.garbetra.lib.api.client;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.CheckInModule;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.constant.SearchBy;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.lib.api.client.model.BaseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One call to the directory API, built by {@link Builder}. It runs off the main thread and hands
 * its result to the listener on the main thread; the same request may be sent again, for example
 * for another page.
 */
public class ClientRequest<T extends BaseResult> {

    /**
     * Process-wide settings read at send time, not captured at create; a null key, username,
     * password or language is left out of the query by encode.
     */
    public static String API_URL;
    public static String API_KEY;
    public static String API_USERNAME;
    public static String API_PASSWORD;
    public static String EDIR_LANG;
    /**
     * Always sent, 0 included; a builder that puts its own account_id overrides it in buildParams.
     */
    public static long ACCOUNT_ID;
    /**
     * When null, no my_lat and my_lng pair is sent.
     */
    public static Location MY_LOCATION;

    /**
     * A cached pool runs each send on an idle or new thread, so one slow request does not hold
     * back others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The delivery runnable runs on this looper, so the mSend comparison and every listener call
     * happen on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .setTimeZone(TimeZone.getDefault());

    private final Class<T> mResultClass;
    /**
     * The builder's parameters, copied at create; orderBy can change them later, and they win over
     * shared parameters of the same name.
     */
    private final Map<String, String> mParams;
    /**
     * May be null; the answer is then dropped after mRunning is cleared.
     */
    private RequestListener<T> mListener;
    /** Counts the sends; a result is delivered only while its send is still the current one. */
    private int mSend;
    /**
     * True from a send until its answer is delivered or the request is cancelled; a superseded
     * send's late answer does not clear it.
     */
    private boolean mRunning;

    private ClientRequest(Class<T> resultClass, Map<String, String> params) {
        mResultClass = resultClass;
        mParams = params;
    }

    /**
     * Can be swapped while a send is pending, because delivery reads this field only when it runs,
     * so the new listener gets the answer.
     */
    public void setRequestListener(RequestListener<T> listener) {
        mListener = listener;
    }

    public void asyncGet() {
        asyncGet(1);
    }

    /**
     * Builds fresh parameters on every call, so a page number never carries over into the next
     * send; asyncGet(2) ends the query with page=2.
     */
    public void asyncGet(int page) {
        Map<String, String> params = buildParams();
        // Put last, so it replaces any page parameter that came from the builder.
        params.put("page", String.valueOf(page));
        // Everything travels in the URL; the null body tells fetch not to write one.
        send(API_URL + "?" + encode(params), null);
    }

    public void asyncPost() {
        // Sends the same parameters as a form body to the bare API_URL, with no page parameter.
        send(API_URL, encode(buildParams()));
    }

    /** Stops delivery of the pending result; the listener hears onCancel instead. */
    public void cancel() {
        // Only a running request is cancelled, so a second cancel, or one after delivery, does not
        // call onCancel again.
        if (mRunning) {
            // Bumping the counter makes the pending delivery find a stale number and return; the
            // network call itself still runs to its end.
            mSend++;
            mRunning = false;
            if (mListener != null) mListener.onCancel();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Asks for the results in another order from the next send on. */
    public void orderBy(String orderBy) {
        // Written into this request's own map, so it lasts for every later send and replaces any
        // order given to the builder.
        mParams.put("order_by", orderBy);
    }

    private Map<String, String> buildParams() {
        // Insertion order is kept, so the encoded query lists parameters in the order they were
        // put.
        Map<String, String> params = new LinkedHashMap<>();
        // Takes the resource from the result class's ApiResource annotation, so EVENT_CATEGORY
        // becomes event_category; a result class without the annotation makes this throw
        // NullPointerException on the caller's thread.
        params.put("resource", mResultClass.getAnnotation(ApiResource.class).value().name().toLowerCase(Locale.US));
        params.put("key", API_KEY);
        params.put("api_username", API_USERNAME);
        params.put("api_password", API_PASSWORD);
        params.put("lang", EDIR_LANG);
        params.put("account_id", String.valueOf(ACCOUNT_ID));
        if (MY_LOCATION != null) {
            params.put("my_lat", String.valueOf(MY_LOCATION.getLatitude()));
            params.put("my_lng", String.valueOf(MY_LOCATION.getLongitude()));
        }
        // Builder parameters go last and replace shared ones with the same key, such as account_id
        // from a check-in builder.
        params.putAll(mParams);
        return params;
    }

    /**
     * Null values are skipped rather than sent as the text null, and Uri.Builder percent-encodes
     * keys and values, so a keyword of a b goes out as keyword=a%20b.
     */
    private static String encode(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    private void send(final String url, final String body) {
        // Each send takes a new number and captures it. If sends 1 and 2 are in flight and send
        // 1's answer arrives after send 2 started, that answer sees 1 != 2 and is dropped.
        final int send = ++mSend;
        mRunning = true;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                // Any exception from the network or from JSON mapping is carried to the main
                // thread as the failure, instead of ending the pool thread.
                try {
                    result = fetch(url, body);
                } catch (Exception e) {
                    error = e;
                }
                final T r = result;
                final Throwable t = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer send or a cancel has happened since, so this answer is discarded
                        // without touching mRunning.
                        if (send != mSend) return;
                        // Cleared before the listener runs, so a listener that sends again sees
                        // its own send set this back to true.
                        mRunning = false;
                        if (mListener == null) return;
                        if (t == null) mListener.onSuccess(r);
                        else mListener.onFail(t);
                    }
                });
            }
        });
    }

    private T fetch(String url, String body) throws IOException {
        // A new connection on every send; the finally block disconnects it whether the read
        // succeeds or throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A body turns the request into a form-encoded POST, since setDoOutput makes
            // HttpURLConnection switch from GET to POST.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is already percent-encoded by encode, so writing it as UTF-8 yields
                    // plain ASCII.
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 fails the send, other 2xx codes included; the message
            // names the shared API_URL, not the full URL with its query.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + API_URL);
            }
            try (InputStream in = connection.getInputStream()) {
                // Maps the whole body into the result class in a single read.
                return MAPPER.readValue(in, mResultClass);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Collects the parameters of one request. The constructors preset the fields of the operation
     * named in their comments, and the chain methods add filters; setting the same key twice keeps
     * the last value.
     */
    public static class Builder<T extends BaseResult> {

        private final Class<T> mResultClass;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public Builder(Class<T> resultClass) {
            mResultClass = resultClass;
        }

        /** Check-ins of one listing or event. */
        public Builder(Class<T> resultClass, CheckInModule module, long id) {
            this(resultClass);
            // CheckInModule.LISTING with id 7 gives module=listing and id=7.
            put("module", module.name().toLowerCase(Locale.US)).id(id);
        }

        /** A new check-in by the account. */
        public Builder(Class<T> resultClass, CheckInModule module, long id, Account account, String quickTip) {
            this(resultClass, module, id);
            // This account_id replaces the shared ACCOUNT_ID when the request merges its
            // parameters.
            put("account_id", String.valueOf(account.getId())).put("quick_tip", quickTip);
        }

        /** A review of one module by the logged-in account, or by nobody when none is. */
        public Builder(Class<T> resultClass, ReviewModule module, long id, int rating, String title, String text) {
            this(resultClass);
            // The rating goes out as decimal text; a null title or text is dropped by encode.
            put("module", module.name().toLowerCase(Locale.US)).id(id).put("rating", String.valueOf(rating))
                    .put("title", title).put("text", text);
        }

        /** Login with e-mail and password. */
        public Builder(Class<T> resultClass, String email, String password) {
            this(resultClass);
            put("email", email).put("password", password);
        }

        /** Login with a Facebook account. */
        public Builder(Class<T> resultClass, String uid, String firstName, String lastName, String email) {
            this(resultClass);
            put("facebook_uid", uid).put("first_name", firstName).put("last_name", lastName).put("email", email);
        }

        /** Password recovery. */
        public Builder(Class<T> resultClass, String email) {
            this(resultClass);
            put("email", email);
        }

        /** Sign up. */
        public Builder(Class<T> resultClass, String email, String password, String retypePassword,
                       String firstName, String lastName) {
            // Reuses the login constructor for email and password, then adds the sign-up fields
            // after them.
            this(resultClass, email, password);
            put("retype_password", retypePassword).put("first_name", firstName).put("last_name", lastName);
        }

        /**
         * Returns this for chaining; a null value is stored here and later skipped by encode.
         */
        private Builder<T> put(String name, String value) {
            mParams.put(name, value);
            return this;
        }

        public Builder<T> id(long id) {
            return put("id", String.valueOf(id));
        }

        public Builder<T> keyword(String keyword) {
            return put("keyword", keyword);
        }

        public Builder<T> where(String where) {
            return put("where", where);
        }

        public Builder<T> searchBy(SearchBy searchBy) {
            // SearchBy.KEYWORD_WHERE is sent as keyword_where.
            return put("search_by", searchBy.name().toLowerCase(Locale.US));
        }

        public Builder<T> categoryId(long categoryId) {
            return put("category_id", String.valueOf(categoryId));
        }

        /**
         * South-west and north-east corners of the map area, each sent as Double.toString text.
         */
        public Builder<T> bounds(double swLat, double swLng, double neLat, double neLng) {
            return put("sw_lat", String.valueOf(swLat)).put("sw_lng", String.valueOf(swLng))
                    .put("ne_lat", String.valueOf(neLat)).put("ne_lng", String.valueOf(neLng));
        }

        public Builder<T> orderBy(String orderBy) {
            return put("order_by", orderBy);
        }

        public Builder<T> limit(int limit) {
            return put("limit", String.valueOf(limit));
        }

        /** Events that take place on the given day. */
        public Builder<T> date(Date date) {
            // Formats in the device's default time zone, so the day sent is the local calendar day
            // of the given Date.
            return put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
        }

        public Builder<T> featured(boolean featured) {
            return put("featured", featured ? "1" : "0");
        }

        public ClientRequest<T> create() {
            // Copies the map, so later builder calls and the request's orderBy do not affect each
            // other, and one builder can create several independent requests.
            return new ClientRequest<>(mResultClass, new LinkedHashMap<>(mParams));
        }
    }
}
