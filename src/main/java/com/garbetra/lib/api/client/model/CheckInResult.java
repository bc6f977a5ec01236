/*
 * Pages of check-ins, read from the check_in resource.
 */
package com.garbetra.lib.api.client.model;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.CHECK_IN)
public class CheckInResult extends BaseResult<CheckIn> {
}
