/*
 * Robolectric tests of ClientRequest against the node stub. setUp calls ApiServer.start, which
 * resets the static URL and credentials before each test. Each test builds a request and drives it
 * with asyncGet or asyncPost while ApiServer.await drains the main looper. Recorder logs every
 * callback in order, so tests can check which callbacks fired as well as the parsed result.
 * Expected titles, counts and messages come from the stub's data.
 */
package com.garbetra.lib.api.client;


import com.garbetra.ApiServer;
import com.garbetra.App;
import com.garbetra.R;
import com.garbetra.lib.api.client.model.CustomResult;
import com.garbetra.lib.api.client.model.ListingResult;
import com.garbetra.lib.api.client.model.LoginResult;
import com.garbetra.lib.api.client.model.customPage.AbstractType;
import com.garbetra.lib.api.client.model.customPage.HeadingType;
import com.garbetra.lib.api.client.model.customPage.ImageType;
import com.garbetra.lib.api.client.model.customPage.ListType;
import com.garbetra.lib.api.client.model.customPage.QuoteType;
import com.garbetra.lib.api.client.model.customPage.TextType;
import com.garbetra.lib.api.client.model.customPage.VideoType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {

    /**
     * The stub's port, also used as the HTTP proxy port in the custom page test.
     */
    private int mPort;

    /** Records what reached the listener. */
    static class Recorder<T extends com.garbetra.lib.api.client.model.BaseResult> implements RequestListener<T> {
        /**
         * Callbacks in arrival order, e.g. ["success"] or ["cancel"].
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The last success result; stays null when only fail or cancel arrived.
         */
        T result;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            calls.add("success");
        }

        @Override
        public void onFail(Throwable throwable) {
            calls.add("fail: " + throwable);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the server starts only the first time, but the static fields are
        // reset every time.
        mPort = ApiServer.start();
    }

    private <T extends com.garbetra.lib.api.client.model.BaseResult> Recorder<T> get(ClientRequest<T> request, int page)
            throws InterruptedException {
        Recorder<T> recorder = new Recorder<>();
        request.setRequestListener(recorder);
        request.asyncGet(page);
        // isRunning must already be true straight after asyncGet, before any looper work runs.
        assertTrue(request.isRunning());
        ApiServer.await(request);
        // If await timed out, the request is still running and this assertion fails.
        assertFalse(request.isRunning());
        return recorder;
    }

    @Test
    public void keywordSearchIsParsedAndPaged() throws Exception {
        // limit(1) gives one result per page, so the two bakery matches fill two pages.
        ClientRequest<ListingResult> request = new ClientRequest.Builder<>(ListingResult.class)
                .keyword("bakery").orderBy("Alphabetically").limit(1).create();

        ListingResult first = get(request, 1).result;
        assertTrue(first.isSuccess());
        // A total of 2 with 1 per page gives the 2 pages checked below.
        assertEquals(2, first.getTotalResults());
        assertEquals(1, first.getResultsPerPage());
        assertEquals(2, first.getTotalPages());
        assertEquals("Lakeside Bakery", first.getResults().get(0).getTitle());
        assertEquals(40.31, first.getResults().get(0).getLatitude(), 1e-9);

        // Reusing the same request with page 2 returns the second match in alphabetical order.
        assertEquals("North Star Bakery", get(request, 2).result.getResults().get(0).getTitle());
    }

    @Test
    public void refusedLoginCarriesTheServersMessage() throws Exception {
        // The Builder that takes an e-mail and a password makes a login request, which asyncPost
        // sends.
        ClientRequest<LoginResult> request =
                new ClientRequest.Builder<>(LoginResult.class, "ann@example.com", "wrong").create();
        Recorder<LoginResult> recorder = new Recorder<>();
        request.setRequestListener(recorder);
        request.asyncPost();
        ApiServer.await(request);

        // A refused login still reaches onSuccess, with isSuccess false; if onFail had been called
        // instead, result would be null and this line would throw.
        assertFalse(recorder.result.isSuccess());
        assertEquals("Wrong e-mail or password.", recorder.result.getMessage());
    }

    @Test
    public void customPageBlocksBecomeTheirTypesAndVideosGetOEmbedInfo() throws Exception {
        // Plain-HTTP requests in this JVM go through the stub as a proxy, so outside lookups such
        // as the video info reach it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mPort));
        try {
            CustomResult result = get(new ClientRequest.Builder<>(CustomResult.class).id(1).create(), 1).result;
            List<AbstractType<?>> blocks = result.getResults().get(0).getData();

            // The stub's page holds these seven blocks in this order, and each must deserialize to
            // its own block class.
            Class<?>[] expected = {HeadingType.class, ImageType.class, ListType.class, QuoteType.class,
                    TextType.class, VideoType.class, VideoType.class};
            for (int i = 0; i < expected.length; i++) assertEquals(expected[i], blocks.get(i).getClass());
            assertEquals("Town motto", ((QuoteType) blocks.get(3)).getData().getCite());
            // The width 480 comes from the info the stub returned for the first video.
            assertEquals(480, ((VideoType) blocks.get(5)).getData().getVideoInfo().getWidth());
            // The stand-in knows no such Vimeo video, so that block has no info.
            assertNull(((VideoType) blocks.get(6)).getData().getVideoInfo());
        } finally {
            // Proxy properties are JVM-wide, so they are cleared even when an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void cancelledRequestHearsOnlyOnCancel() throws Exception {
        ClientRequest<ListingResult> request = new ClientRequest.Builder<>(ListingResult.class).create();
        Recorder<ListingResult> recorder = new Recorder<>();
        request.setRequestListener(recorder);
        request.asyncGet();
        // Cancelled before any answer can arrive; isRunning must turn false at once.
        request.cancel();
        assertFalse(request.isRunning());
        // The pause gives a late response time to arrive, so a success or fail delivered after
        // cancel would show up in calls.
        Thread.sleep(300);
        ApiServer.await(request);

        // Exactly one callback, and it is cancel.
        assertEquals(List.of("cancel"), recorder.calls);
    }

    @Test
    public void unreachableServerFails() throws Exception {
        // Nothing listens on port 1, so the connection is refused; the next test's setUp restores
        // API_URL.
        ClientRequest.API_URL = "http://127.0.0.1:1/API/api3.php";
        Recorder<ListingResult> recorder = get(new ClientRequest.Builder<>(ListingResult.class).create(), 1);
        // Exactly one callback, and it is a fail.
        assertEquals(1, recorder.calls.size());
        assertTrue(recorder.calls.get(0).startsWith("fail"));
    }

    @Test
    public void theAppAsksItsSiteOverHttps() {
        App app = (App) RuntimeEnvironment.getApplication();
        // setupClientRequest builds API_URL from the api_url string; the check ties it to https
        // and the /API/api3.php path.
        app.setupClientRequest();
        assertEquals("https://" + app.getString(R.string.api_url) + "/API/api3.php", ClientRequest.API_URL);
    }
}
