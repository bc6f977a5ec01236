/*
 * Test helper that launches the node stub server once per JVM and reads its chosen port from the
 * first line the server prints. It then makes HTTPS connections in this JVM trust the stub's
 * certificate. start sets ClientRequest's static URL and credentials from resources on every call,
 * so values a test changed are reset. await and waitFor poll with 5 ms sleeps and drain
 * Robolectric's main looper so work posted there runs; waitFor fails after 10 seconds, while await
 * just stops waiting.
 */
package com.garbetra;

import android.content.Context;
import android.os.Looper;

import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.ConfigurationResult;
import com.garbetra.util.ConfigurationManager;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in of stubs/directory-api once for the test run and points the client at
 * it, as App does with the api_url string.
 */
public class ApiServer {

    /**
     * 0 means not started; afterwards it holds the announced port, shared by all tests in the JVM.
     */
    private static int sPort;

    public static synchronized int start() throws Exception {
        // Together with synchronized, this check starts the process only once even when tests call
        // start repeatedly.
        if (sPort == 0) {
            // Port argument 0 lets the server choose a free port, which it must announce as
            // "listening on N" on its first output line.
            final Process process = new ProcessBuilder("node", new File("stubs/directory-api/server.js").getAbsolutePath(), "0")
                    .redirectErrorStream(true).start();
            // The hook ends the node process when the JVM exits, since nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // readLine blocks until the first line; a null at end of stream becomes "null" through
            // String.valueOf, so the match below fails with a message instead of a
            // NullPointerException.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            Matcher m = Pattern.compile("listening on (\\d+)").matcher(String.valueOf(line));
            if (!m.find()) throw new IllegalStateException("API stand-in did not start: " + line);
            // A first line of "listening on 43127" gives port 43127.
            sPort = Integer.parseInt(m.group(1));
            trustStandIn();
        }
        Context context = RuntimeEnvironment.getApplication();
        // Set on every call, so a test that pointed API_URL elsewhere does not leak into the next
        // one.
        ClientRequest.API_URL = "https://127.0.0.1:" + sPort + "/API/api3.php";
        ClientRequest.API_KEY = context.getString(R.string.api_key);
        ClientRequest.API_USERNAME = context.getString(R.string.api_username);
        ClientRequest.API_PASSWORD = context.getString(R.string.api_password);
        ClientRequest.EDIR_LANG = context.getString(R.string.edir_lang);
        return sPort;
    }

    /** Lets HTTPS connections of this JVM trust the stand-in's own certificate. */
    public static void trustStandIn() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty keystore, so the factory below trusts just the stub's
        // certificate.
        trusted.load(null, null);
        try (InputStream in = new FileInputStream("stubs/directory-api/cert.pem")) {
            trusted.setCertificateEntry("directory-api", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // The default factory is JVM-wide and stays set for all later HTTPS connections in the
        // run.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Starts the stand-in and stores its configuration, as the app's start does. */
    public static void startWithConfiguration() throws Exception {
        start();
        ClientRequest<ConfigurationResult> request = new ClientRequest.Builder<>(ConfigurationResult.class).create();
        // The one-element array lets the anonymous listener hand the result back, since captured
        // locals must be effectively final.
        final ConfigurationResult[] result = new ConfigurationResult[1];
        request.setRequestListener(new com.garbetra.lib.api.client.RequestListener<ConfigurationResult>() {
            @Override
            public void onSuccess(ConfigurationResult r) {
                result[0] = r;
            }

            @Override
            public void onFail(Throwable throwable) {
                throw new IllegalStateException(throwable);
            }

            @Override
            public void onCancel() {
            }
        });
        request.asyncGet();
        await(request);
        // Saves the first configuration; if no success arrived within await's 10 seconds,
        // result[0] is null and this line throws.
        ConfigurationManager.from(RuntimeEnvironment.getApplication()).save(result[0].getResults().get(0));
    }

    /** Runs the main looper, letting the app's requests answer, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A single 10 second deadline measured from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(5);
            // Draining the main looper runs the work posted there, such as request callbacks,
            // which would otherwise never run in the test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until no request of the app is waiting for its answer. */
    public static void await(ClientRequest<?>... requests) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (ClientRequest<?> request : requests) {
            // One deadline covers all the requests; once it passes, the rest are not waited on and
            // no error is raised.
            while (request.isRunning() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // A last drain delivers callbacks posted just as isRunning turned false.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
