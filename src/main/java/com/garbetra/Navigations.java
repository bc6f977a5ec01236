/*
 * Holds string keys that name the app's navigation destinations, so callers compare against one
 * shared set of values.
 */
package com.garbetra;

public interface Navigations {
	
	/**
	 * Each value is a plain lowercase key, and equal keys mean the same destination.
	 */
	public final static String NEARBY = "nearby";
    public final static String FAVORITES = "favorites";
    public final static String ACCOUNT = "account";
    public final static String CUSTOM_PAGE = "custompage";
    public final static String ABOUT_US = "about";
    public final static String LISTING = "listings";
    public final static String REVIEWS = "reviews";
    public final static String BLOG = "blog";
    public final static String ARTICLES = "articles";
    public final static String EVENTS = "events";
    public final static String CLASSIFIEDS = "classifieds";
    public final static String DEALS = "deals";
}
