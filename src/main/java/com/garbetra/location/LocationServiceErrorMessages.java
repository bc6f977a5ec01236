package com.garbetra.location;

import android.content.Context;
import android.content.res.Resources;

import com.garbetra.R;

import static com.google.android.gms.common.ConnectionResult.DEVELOPER_ERROR;
import static com.google.android.gms.common.ConnectionResult.INTERNAL_ERROR;
import static com.google.android.gms.common.ConnectionResult.INVALID_ACCOUNT;
import static com.google.android.gms.common.ConnectionResult.LICENSE_CHECK_FAILED;
import static com.google.android.gms.common.ConnectionResult.NETWORK_ERROR;
import static com.google.android.gms.common.ConnectionResult.RESOLUTION_REQUIRED;
import static com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED;
import static com.google.android.gms.common.ConnectionResult.SERVICE_INVALID;
import static com.google.android.gms.common.ConnectionResult.SERVICE_MISSING;
import static com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
import static com.google.android.gms.common.ConnectionResult.SIGN_IN_REQUIRED;

/**
 * This class contains a Method for getting the error Message of a @see ConnectionResult
 */
public class LocationServiceErrorMessages {

    /**
     * Private constructor to prevent initialization since this class uses only static methods.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Returns the error string that matches a certain @see ConnectionResult error code
     *
     * @param context   the context to load the string from resources
     * @param errorCode the error code to get the matching error string
     * @return the final error string for the given error code
     */
    public static String getErrorString(Context context, int errorCode) {
        // Every code not matched below, including any added to ConnectionResult later, falls
        // through to the unknown-error string.
        Resources mResources = context.getResources();
        String errorString;

        // Based on the error code, return the correct error string.
        switch (errorCode) {
            // Each case maps one ConnectionResult code to its own localized string; keep case
            // labels unique or the switch won't compile.
            case SERVICE_MISSING:
                errorString = mResources.getString(R.string.connection_error_missing);
                break;
            case SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_outdated);
                break;
            case SERVICE_DISABLED:
                errorString = mResources.getString(R.string.connection_error_disabled);
                break;
            case SIGN_IN_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_sign_in_required);
                break;
            case INVALID_ACCOUNT:
                errorString = mResources.getString(R.string.connection_error_invalid_account);
                break;
            case RESOLUTION_REQUIRED:
                errorString = mResources.getString(R.string.connection_error_needs_resolution);
                break;
            case NETWORK_ERROR:
                errorString = mResources.getString(R.string.connection_error_network);
                break;
            case INTERNAL_ERROR:
                errorString = mResources.getString(R.string.connection_error_internal);
                break;
            case SERVICE_INVALID:
                errorString = mResources.getString(R.string.connection_error_invalid);
                break;
            case DEVELOPER_ERROR:
                errorString = mResources.getString(R.string.connection_error_misconfigured);
                break;
            case LICENSE_CHECK_FAILED:
                errorString = mResources.getString(R.string.connection_error_license_check_failed);
                break;
            default:
                // The default branch guarantees errorString is always assigned, so the method
                // never returns null for an unrecognized code.
                errorString = mResources.getString(R.string.connection_error_unknown);
        }
        return errorString;
    }
}
