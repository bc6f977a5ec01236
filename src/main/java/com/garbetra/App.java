/*
 * Configures the app process when it starts: it sets the default locale from the edir_lang string,
 * fills the static ClientRequest fields (API address, key, credentials, language, account id) and
 * registers two receivers that keep ClientRequest's account id and location current. The locale is
 * applied again on every configuration change. setEdirectoryInfo only takes effect when
 * setupClientRequest runs after it, because the URL and key are read only at that point.
 */
package com.garbetra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.androidquery.callback.ImageOptions;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.model.Account;
import com.garbetra.location.LocationUtils;
import com.garbetra.util.AccountManager;
import com.garbetra.util.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class App extends Application {

    /**
     * Image options shared across the app, with file and memory caching both switched on in the
     * static block below.
     */
    public static final ImageOptions imageOpts = new ImageOptions();

    static {
        imageOpts.fileCache = true;
        imageOpts.memCache = true;
        imageOpts.animation = -1;
    }

    /**
     * Optional overrides for the API host and key; while null, setupClientRequest falls back to
     * the api_url and api_key string resources.
     */
    private static String eDirectoryUrl = null;
    private static String eDirectoryKey = null;
    private AccountManager mAccountManager;

    /**
     * Contains mapping to translate locale flavor to android default locale
     */
    private static final Map<String, String> mLocaleMap = buildLocaleMap();

    /**
     * Maps lowercase flavor codes to Android locale tags, for example "ge_ge" to "de_DE"; any code
     * not listed here is passed through unchanged.
     */
    private static Map<String, String> buildLocaleMap() {
        Map<String, String> map = new HashMap<>();
        map.put("en_us", "en_US");
        map.put("es_es", "es_ES");
        map.put("fr_fr", "fr_FR");
        map.put("ge_ge", "de_DE");
        map.put("it_it", "it_IT");
        map.put("pt_br", "pt_BR");
        map.put("tr_tr", "tr_TR");
        return map;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.ACTIVATED = false;
        // Built from an empty Configuration here, while onConfigurationChanged passes the system's
        // new one.
        setUpDefaultLocale(new Configuration());
        mAccountManager = AccountManager.from(getApplicationContext());
        setupClientRequest();

        // Both receivers stay registered for the whole process, so ClientRequest keeps following
        // location and login broadcasts.
        registerReceiver(mLocationChangeReceiver, new IntentFilter("actionLocationChanged"));
        registerReceiver(mAccountChangeReceiver, new IntentFilter("action:login"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setUpDefaultLocale(newConfig);
    }

    public static void setEdirectoryInfo(String url, String key) {
        eDirectoryUrl = url;
        eDirectoryKey = key;
    }

    /**
     * Any failure is caught and logged and leaves the current locale as it was, for example an
     * edir_lang value without an underscore, which makes langParts[1] throw.
     */
    private void setUpDefaultLocale(Configuration oldConfig) {
        try {
            Resources res = getBaseContext().getResources();
            String edirLang = getString(R.string.edir_lang);

            if (mLocaleMap.containsKey(edirLang)) {
                edirLang = mLocaleMap.get(edirLang);
            }

            String[] langParts = edirLang.split("_");
            // The region is lowercased, so "pt_br" becomes "pt_BR" through the map and then
            // Locale("pt", "br").
            Locale locale = new Locale(langParts[0], langParts[1].toLowerCase(Locale.US));
            // Change locale settings in the app.
            Locale.setDefault(locale);
            Configuration newConfig = new Configuration(oldConfig);
            newConfig.locale = locale;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());

        } catch (Exception e) {
            Logger.e(e.getMessage(), e);
        }
    }

    private BroadcastReceiver mAccountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setAccountId();
        }
    };

    /**
     * Stores 0 in ClientRequest when no account is signed in, so requests never carry a stale id
     * after logout.
     */
    private void setAccountId() {
        Account account = mAccountManager.getAccount();
        ClientRequest.ACCOUNT_ID = account != null ? account.getId() : 0L;
    }

    public void setupClientRequest() {

        // The chosen host is wrapped as https plus the host plus /API/api3.php.
        ClientRequest.API_URL = "https://" + (eDirectoryUrl == null ? getString(R.string.api_url) : eDirectoryUrl) + "/API/api3.php";
        ClientRequest.API_KEY = eDirectoryKey == null ? getString(R.string.api_key) : eDirectoryKey;
        ClientRequest.API_USERNAME = getString(R.string.api_username);
        ClientRequest.API_PASSWORD = getString(R.string.api_password);
        ClientRequest.EDIR_LANG = getString(R.string.edir_lang);
        setAccountId();
    }

    private BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the latest known location into ClientRequest, so requests made after the
            // broadcast use it.
            ClientRequest.MY_LOCATION = LocationUtils.LAST_LOCATION;
        }
    };

    public String getFacebookAppId() {
        return getString(R.string.facebook_app_id);
    }

    public String getFacebookAppSecret() {
        return getString(R.string.facebook_app_secret);
    }

    public static boolean isPreview(Context context) {

        // Tested with endsWith, so any package name that ends in this suffix counts as a preview
        // build.
        return context.getPackageName().endsWith("com.garbetra.previewer");

    }

}
