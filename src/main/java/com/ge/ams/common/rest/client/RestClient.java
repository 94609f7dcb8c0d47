package com.ge.ams.common.rest.client;

import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.context.RequestContext;

import java.net.URI;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Calls another JSON service on behalf of the current request.
 */
public final class RestClient {

    private static final RestTemplate REST = createRestTemplate();

    private RestClient() {
    }

    private static RestTemplate createRestTemplate() {
        RestTemplate rest = new RestTemplate(Arrays.<HttpMessageConverter<?>>asList(new StringHttpMessageConverter()));
        // every answer, 4xx and 5xx too, goes back to the caller, which passes its status on
        rest.setErrorHandler(new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) {
                return false;
            }

            @Override
            public void handleError(ClientHttpResponse response) {
            }
        });
        return rest;
    }

    /**
     * Sends body as JSON to url (already encoded) with the request's SECURITY_TOKEN as Authorization,
     * and returns the answer whatever its status.
     */
    public static ResponseEntity<String> call(HttpMethod method, String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        String token = RequestContext.get("SECURITY_TOKEN");
        if (token != null) {
            headers.set(HttpHeaders.AUTHORIZATION, token);
        }
        String json = body == null ? null : JsonMapper.toJson(body);
        return REST.exchange(URI.create(url), method, new HttpEntity<String>(json, headers), String.class);
    }
}
