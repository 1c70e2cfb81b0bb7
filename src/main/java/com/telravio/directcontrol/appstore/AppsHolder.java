package com.telravio.directcontrol.appstore;

import java.util.List;

/**
 * The apps of one server answer, split by type (see AppsJsonParser).
 */
public class AppsHolder {
	public List<WebApp> webApps;
	public List<MobileApp> mobileApps;
}
