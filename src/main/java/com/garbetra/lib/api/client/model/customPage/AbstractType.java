/*
 * Base for the blocks of a custom page. Each subclass holds one Parcelable payload, reached
 * through getData and setData, and writes that payload to a Parcel itself.
 */
package com.garbetra.lib.api.client.model.customPage;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Data;

@Data
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type"
)
@JsonSubTypes({
        // Jackson reads the JSON "type" property and builds the subclass whose name matches, so
        // "heading" yields a HeadingType; a new block class needs its own entry here to be parsed.
        @JsonSubTypes.Type(value = HeadingType.class, name = "heading"),
        @JsonSubTypes.Type(value = ListType.class, name = "list"),
        @JsonSubTypes.Type(value = TextType.class, name = "text"),
        @JsonSubTypes.Type(value = VideoType.class, name = "video"),
        @JsonSubTypes.Type(value = ImageType.class, name = "image"),
        @JsonSubTypes.Type(value = QuoteType.class, name = "quote")
})
public abstract class AbstractType<T extends Parcelable> implements Parcelable {

    public abstract T getData();

    public abstract void setData(T data);
}
