/*
 * Declares the JAX-RS contract for asset resources, with JSON responses. It covers asset create,
 * read, update and delete, time-series data under an asset's meter key, group membership, and
 * events for an asset. Literal segments such as "group" and "event" make a template more specific
 * than /{id}/{meterKey}. JAX-RS therefore routes GET /x/group to assetGroupGet and POST /x/group
 * to assetGroupPost, not to the meter-key methods.
 */
package com.ge.ams.rest;

import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.TimeSeriesData;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;

@Path("/")
@Produces("application/json")
public interface AssetRestService {

	/**
	 * Filters for the listing are read from the request's query parameters through UriInfo.
	 */
	@GET
	@RestDoc(id = "all")
	public Response assetGetBy(@Context UriInfo uriInfo);

	@GET
	@Path("/{id}")
	@RestDoc(id = "byId")
	public Response assetGetById(@PathParam("id") String id, @Context UriInfo uriInfo);

	/**
	 * The body is always a JSON array, even when only one asset is created.
	 */
	@POST
	@RestDoc(id = "create")
	@Consumes("application/json")
	public Response assetCreate(List<Asset> assets);

	@PUT
	@Path("/{id}")
	@Consumes("application/json")
	@RestDoc(id = "byId")
	public Response assetUpdate(@PathParam("id") String id, List<Asset> assets);

	@POST
	@Path("/{id}/{meterKey}")
	@Consumes("application/json")
	@RestDoc(id = "by id and meterKey and time")
	public Response assetPost(@PathParam("id") String id, @PathParam("meterKey") String meterKey,
			List<TimeSeriesData> timeSeriesData);

	/**
	 * This shares its path with the three-segment getTimeSeriesData; the HTTP method selects which
	 * one runs.
	 */
	@PUT
	@Path("/{id}/{meterKey}/{time}")
    @Consumes("application/json")
    public Response assetPut(@PathParam("id") String id, @PathParam("meterKey") String meterKey, @PathParam("time") String time, List<TimeSeriesData> timeSeriesData);
	
	
	@GET
    @Path("/{id}/{meterKey}/{time}")
	@RestDoc(id = "byIdAndMeterKey")
	public Response getTimeSeriesData(@PathParam("id") String id,
			@PathParam("meterKey") String meterKey, @PathParam("time") String time);

	/**
	 * This overload takes the two-segment path and reads any further criteria from UriInfo, unlike
	 * the one above, which has a time segment.
	 */
	@GET
	@Path("/{id}/{meterKey}")
	@RestDoc(id = "byIdAndMeterKey")
	public Response getTimeSeriesData(@PathParam("id") String id,
			@PathParam("meterKey") String meterKey, @Context UriInfo uriInfo);

	/**
	 * Because the method returns void, JAX-RS answers 204 No Content when it completes normally.
	 */
	@DELETE
	@Path("/{id}")
	public void assetDelete(@PathParam("id") String id);

	@POST
	@Path("/{id}/group")
	@Consumes("application/json")
	public Response assetGroupPost(@PathParam("id") String id, List<String> groupIds);

    @GET
	@Path("/{id}/group")
	@Consumes("application/json")
    public Response assetGroupGet(@PathParam("id") String id);
    
	/**
	 * If the request has no "option" query parameter, option is null.
	 */
	@GET
	@Path("/{id}/event")
	@Consumes("application/json")
	@RestDoc(id = "eventByAssetId")
	public Response eventGetByAssetId(@PathParam("id") String id,@QueryParam("option") String option);
}
