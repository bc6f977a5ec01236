/*
 * Holds app settings read from JSON through the Jackson property names, with lombok generating
 * accessors, equals, hashCode and toString. Each flag field goes through BooleanDeserializer. The
 * object can be passed between Android components as a Parcelable, so writeToParcel and the
 * private Parcel constructor must handle the fields in exactly the same order; it is also
 * Serializable. getPermission looks up one social setting and turns its nested "value" entry into
 * a Boolean.
 */
package com.garbetra.lib.api.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbetra.lib.api.client.constant.SocialSetting;
import com.garbetra.lib.api.client.deserializer.BooleanDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Configuration implements Parcelable, Serializable {

    /**
     * Fixed version id for Java serialization; changing the fields without changing it can break
     * reading older serialized copies.
     */
    private static final long serialVersionUID = 1L;

    @Getter @Setter @JsonProperty("currency")
    private String currency;

    @Getter @Setter @JsonProperty("distance_label")
    private String distanceLabel;

    @Getter @Setter @JsonProperty("tabbar")
    private List<Tab> tabs;

    @Getter @Setter @JsonProperty("colors")
    private String[] colors;

    @Getter @Setter @JsonProperty("about")
    private About about;

    @Getter @Setter @JsonProperty("edir_reviews")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewEnabled;

    @Getter @Setter @JsonProperty("review_approve")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewApprove;

    @Getter @Setter @JsonProperty("review_article_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewArticleEnabled;

    @Getter @Setter @JsonProperty("review_listing_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewListingEnabled;

    /**
     * getPermission expects each value here to be a Map whose "value" entry is a String.
     */
    @Getter @Setter @JsonProperty("social_network_settings")
    private Map<SocialSetting, Object> permissionMap;

    @Getter @Setter @JsonProperty("review_promotion_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewPromotionEnabled;

    @Getter @Setter @JsonProperty("review_blog_enabled")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean reviewBlogEnabled;

    /**
     * Filled from the "custom_html" flag.
     */
    @Getter @Setter @JsonProperty("custom_html")
    @JsonDeserialize(using = BooleanDeserializer.class)
    private boolean htmlRickText;

    @Getter @Setter @JsonProperty("splash_image")
    private String splashImageUrl;

    @Getter @Setter @JsonProperty("app_api_version")
    private String apiVersion;

    @Getter @Setter @JsonProperty("icon_full_path")
    private String iconPath;

    /**
     * Return the permission according with last configuration loaded.
     *
     * @param socialSetting the setting to be retrieved
     * @return return true if is allowed, false if it is not allowed
     */
    public Boolean getPermission(SocialSetting socialSetting) {
        Object settingObject = permissionMap.get(socialSetting);
        // Starts false, so a setting that is absent or is not a Map yields false; instanceof
        // already rejects null.
        Boolean permission = false;
        if (settingObject != null && settingObject instanceof Map) {
            @SuppressWarnings("unchecked")
            String s = (String) ((Map) settingObject).get("value");
            permission = BooleanDeserializer.toBoolean(s);
        }
        return permission;
    }

    public Configuration() {}

    @SuppressWarnings("unchecked")
    private Configuration(Parcel in) {
        // Reads must follow the write order in writeToParcel exactly, since a Parcel holds no
        // field names and a shift would misread every later field.
        currency = in.readString();
        distanceLabel = in.readString();
        // Pairs with writeList; tabs come back as an ArrayList loaded with the Tab class loader.
        tabs = in.readArrayList(Tab.class.getClassLoader());
        colors = in.createStringArray();
        about = in.readParcelable(About.class.getClassLoader());
        // Each flag is one byte: 1 is true, any other value false.
        reviewEnabled = in.readByte() == 1;
        // htmlRickText is read second among the flags because writeToParcel writes it second, not
        // in field declaration order.
        htmlRickText = in.readByte() == 1;
        reviewApprove = in.readByte() == 1;
        reviewArticleEnabled = in.readByte() == 1;
        reviewListingEnabled = in.readByte() == 1;
        // readMap fills an existing map, so one must be allocated before the call.
        permissionMap = new HashMap<SocialSetting, Object>();
        in.readMap(permissionMap, HashMap.class.getClassLoader());
        reviewPromotionEnabled = in.readByte() == 1;
        reviewBlogEnabled = in.readByte() == 1;
        splashImageUrl = in.readString();
        apiVersion = in.readString();
        iconPath = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(currency);
        out.writeString(distanceLabel);
        out.writeList(tabs);
        out.writeStringArray(colors);
        out.writeParcelable(about, flags);
        out.writeByte((byte) (reviewEnabled ? 1 : 0));
        out.writeByte((byte) (htmlRickText ? 1 : 0));
        out.writeByte((byte) (reviewApprove ? 1 : 0));
        out.writeByte((byte) (reviewArticleEnabled ? 1 : 0));
        out.writeByte((byte) (reviewListingEnabled ? 1 : 0));
        out.writeMap(permissionMap);
        out.writeByte((byte) (reviewPromotionEnabled ? 1 : 0));
        out.writeByte((byte) (reviewBlogEnabled ? 1 : 0));
        out.writeString(splashImageUrl);
        out.writeString(apiVersion);
        out.writeString(iconPath);
    }

    /**
     * Android finds this field by name to rebuild the object through the private Parcel
     * constructor.
     */
    public static Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

}
