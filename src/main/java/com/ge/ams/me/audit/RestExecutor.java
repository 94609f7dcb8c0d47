/*
 * Sends HTTP requests to the audit service through a RestTemplate that connects directly,
 * bypassing any proxy. Each send first gets an access token from SecurityTokenService using the
 * stored credentials and server URI. It then builds a request with a JSON content type, the token
 * as Authorization, and the caller's headers.
 */
package com.ge.ams.me.audit;

import com.ge.ams.common.SecurityTokenService;

import java.net.Proxy;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

class RestExecutor {
	private RestTemplate rest;
	private String user;
	private String pass;
	private String oauth2Uri;
	private String clientId;
	private String clientPass;

	RestExecutor(String auditUser, String auditUserPass, String serverUri, String clientId, String clientPass) {
		SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
		requestFactory.setProxy(Proxy.NO_PROXY);
		rest = new RestTemplate(requestFactory);
		user = auditUser;
		pass = auditUserPass;
		oauth2Uri = serverUri;
		this.clientId = clientId;
		this.clientPass = clientPass;
	}

	ResponseEntity<String> send(String uri, HttpMethod method, String payload, Map<String, String> headers) {
		// A token is requested on every call, since this class keeps none between calls.
		String accessToken = SecurityTokenService.authKey(user, pass, oauth2Uri, clientId, clientPass);
		HttpEntity<String> requestEntity = getRequestWithHeaders(payload, headers, accessToken);
		return rest.exchange(uri, method, requestEntity, String.class);
	}

	ResponseEntity<String> send(String uri, HttpMethod method, Map<String, String> headers) {
		String accessToken = SecurityTokenService.authKey(user, pass, oauth2Uri, clientId, clientPass);
		// The body is null for requests without a payload, such as the GET in AuditService.query.
		HttpEntity<String> requestEntity = getRequestWithHeaders(null, headers, accessToken);
		return rest.exchange(uri, method, requestEntity, String.class);
	}

	HttpEntity<String> getRequestWithHeaders(String payload, Map<String, String> headers, String accessToken) {
		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.set("content-type", "application/json");
		requestHeaders.set("Authorization", accessToken);
		// Caller headers are set after the defaults, so an entry with the same header name
		// replaces Content-Type or Authorization.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			requestHeaders.set(entry.getKey(), entry.getValue());
		}
		return new HttpEntity<String>(payload, requestHeaders);
	}
}
