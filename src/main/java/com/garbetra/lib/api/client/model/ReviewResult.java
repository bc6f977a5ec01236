/*
 * Pages of reviews, read from the review resource.
 */
package com.garbetra.lib.api.client.model;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.REVIEW)
public class ReviewResult extends BaseResult<Review> {
}
