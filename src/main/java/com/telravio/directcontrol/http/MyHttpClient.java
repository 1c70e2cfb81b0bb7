package com.telravio.directcontrol.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The HTTP client of the enrollment and MDM exchanges (see TelravioFactory).
 */
public interface MyHttpClient {
	HttpResponse execute(HttpUriRequest request) throws IOException;

	HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException;
}
