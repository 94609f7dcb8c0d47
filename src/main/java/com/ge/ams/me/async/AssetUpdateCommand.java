/*
 * Carries a type URI and the attribute names to add to assets of that type; Jackson writes it as
 * an assetUpdate command along with the inherited tenant and user.
 */
package com.ge.ams.me.async;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class AssetUpdateCommand extends Command {

	/**
	 * Page size for both asset and part batches.
	 */
	public static long UPDATE_SIZE = 1000;
	
	public AssetUpdateCommand() {
	}

	public AssetUpdateCommand(String tenantId, String userId, String uri, List<String> additions) {
		super(tenantId, userId);
		this.uri = uri;
		this.additions = additions;
	}

	@JsonProperty
	private String uri;

	@JsonProperty
	private List<String> additions;

	public String getUri() {
		return this.uri;
	}
	
	public List<String> getAdditions() {
		return this.additions;
	}

	public static long getUPDATE_SIZE() {
		return UPDATE_SIZE;
	}
}
