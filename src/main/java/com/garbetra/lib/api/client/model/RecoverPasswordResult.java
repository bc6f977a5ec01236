/*
 * The answer to a password recovery request; its results are untyped objects.
 */
package com.garbetra.lib.api.client.model;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.RECOVER_PASSWORD)
public class RecoverPasswordResult extends BaseResult<Object> {
}
