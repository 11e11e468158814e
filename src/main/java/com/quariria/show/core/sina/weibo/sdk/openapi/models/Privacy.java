/*
 * An empty model type with no fields or methods, so instances carry no data.
 */
package com.quariria.show.core.sina.weibo.sdk.openapi.models;

public class Privacy {
}
