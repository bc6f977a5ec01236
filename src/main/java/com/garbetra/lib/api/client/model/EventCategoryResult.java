/*
 * Pages of event categories, read from the event_category resource.
 */
package com.garbetra.lib.api.client.model;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.EVENT_CATEGORY)
public class EventCategoryResult extends BaseResult<Category> {
}
