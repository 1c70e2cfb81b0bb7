package com.telravio.android.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the SDK; requests carry the registered user's identity.
 */
public interface TelravioHttpClient {
	HttpResponse execute(HttpUriRequest request) throws IOException;

	HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException;
}
