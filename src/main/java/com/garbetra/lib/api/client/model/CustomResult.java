/*
 * Result wrapper for the custom page resource, typed to Custom and marked with
 * Resource.CUSTOM_PAGE; it declares no fields, so its state and parceling come from BaseResult.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;
import com.garbetra.lib.api.client.model.customPage.Custom;

@ApiResource(Resource.CUSTOM_PAGE)
public class CustomResult extends BaseResult<Custom> {

    public CustomResult() {}

    private CustomResult(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to rebuild instances, passing the Parcel to BaseResult's constructor.
     */
    public static final Parcelable.Creator<CustomResult> CREATOR = new Parcelable.Creator<CustomResult>() {

        @Override
        public CustomResult createFromParcel(Parcel in) {
            return new CustomResult(in);
        }

        @Override
        public CustomResult[] newArray(int size) {
            return new CustomResult[size];
        }

    };
}
