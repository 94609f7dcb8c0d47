/*
 * Gets an OAuth2 access token for the audit server and returns it as a ready-made Authorization
 * header value. The single static method builds the form and headers, posts them through a shared
 * RestTemplate, parses the JSON answer by hand and checks for a textual access_token. Any failure
 * to read or find the token becomes an INTERNAL_SERVER_ERROR InternationalizedException under the
 * key "access_token".
 */
package com.ge.ams.common;

import java.io.IOException;
import java.util.Arrays;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Gets an access token from the audit server (OAuth2 password grant).
 */
public final class SecurityTokenService {

    /**
     * Only the form converter, which writes the MultiValueMap as a url-encoded body, and the
     * string converter, which reads the answer as raw text, are registered, so the answer's JSON
     * is parsed by hand below.
     */
    private static final RestTemplate REST = new RestTemplate(Arrays.<HttpMessageConverter<?>>asList(
            new FormHttpMessageConverter(), new StringHttpMessageConverter()));

    private SecurityTokenService() {
    }

    /**
     * POSTs grant_type=password, username and password as a form to serverUri + "/oauth/token", with the
     * client id and secret as HTTP Basic credentials, and returns "Bearer " + the answer's access_token,
     * the whole Authorization header value.
     */
    public static String authKey(String user, String password, String serverUri, String clientId, String clientSecret) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
        headers.setBasicAuth(clientId, clientSecret);

        MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
        form.add("grant_type", "password");
        form.add("username", user);
        form.add("password", password);

        String tokenUri = serverUri + "/oauth/token";
        // With the RestTemplate's default error handler, a 4xx or 5xx answer throws a Spring
        // client or server exception here instead of reaching the checks below.
        String answer = REST.postForObject(tokenUri, new HttpEntity<MultiValueMap<String, String>>(form, headers), String.class);
        JsonNode root;
        try {
            // An empty answer gives a null root, which the check below reports as a missing token,
            // not as unreadable.
            root = answer == null ? null : new ObjectMapper().readTree(answer);
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "access_token", "unreadable answer from " + tokenUri);
        }
        JsonNode token = root == null ? null : root.get("access_token");
        // The token must be a JSON string; a number, object or absent field fails here, so the
        // dereference on the next line never sees null.
        Checks.check(token != null && token.isTextual(), Message.INTERNAL_SERVER_ERROR, "access_token", "no token from " + tokenUri);
        return "Bearer " + token.getTextValue();
    }
}
