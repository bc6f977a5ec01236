package com.garbetra.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's {@link Authenticator}.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new Authenticator and hands out its binder.
        return new Authenticator(this).getIBinder();
    }
}
