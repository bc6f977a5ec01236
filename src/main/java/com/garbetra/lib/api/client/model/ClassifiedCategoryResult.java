/*
 * Pages of classified categories, read from the classified_category resource.
 */
package com.garbetra.lib.api.client.model;

import com.garbetra.lib.api.client.annotation.ApiResource;
import com.garbetra.lib.api.client.constant.Resource;

@ApiResource(Resource.CLASSIFIED_CATEGORY)
public class ClassifiedCategoryResult extends BaseResult<Category> {
}
