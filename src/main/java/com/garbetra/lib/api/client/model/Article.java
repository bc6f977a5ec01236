/*
 * A module with no fields beyond Module's; equality includes Module's fields.
 */
package com.garbetra.lib.api.client.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Article extends Module {
}
