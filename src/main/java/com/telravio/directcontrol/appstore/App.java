package com.telravio.directcontrol.appstore;

/**
 * Fields common to web and mobile catalog entries, filled by AppsJsonParser.
 */
public class App {
	public String rowKey;
	public String name;
	public String description;
	public String icon;
}
