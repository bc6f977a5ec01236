package com.garbetra.lib.api.client.annotation;

import com.garbetra.lib.api.client.constant.Resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The API resource a result class is read from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiResource {
    /**
     * Required: ClientRequest reads it for every request's resource parameter.
     */
    Resource value();
}
