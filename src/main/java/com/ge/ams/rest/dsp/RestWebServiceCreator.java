/*
 * At startup, builds one map of CXF endpoint settings (HTTPS flag, WS-Security context properties,
 * JSON and exception providers, inbound, outbound and fault interceptors, and the documentation
 * feature). It passes that map to the service manager with each injected REST service bean and the
 * root resource, and the manager publishes each one as a REST endpoint. Spring injects every field
 * before the PostConstruct method runs, so init can rely on all of them being set. All fourteen
 * registrations share the same map instance, so a setting added there applies to every endpoint.
 * Shutdown only writes a log line and unregisters nothing.
 */
package com.ge.ams.rest.dsp;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.rest.AssetRestService;
import com.ge.ams.rest.ClassificationRestService;
import com.ge.ams.rest.ErrorRestService;
import com.ge.ams.rest.EventRestService;
import com.ge.ams.rest.EventTypeRestService;
import com.ge.ams.rest.GroupRestService;
import com.ge.ams.rest.MeterRestService;
import com.ge.ams.rest.NameRestService;
import com.ge.ams.rest.PartRestService;
import com.ge.ams.rest.StandardRestService;
import com.ge.ams.rest.StateRestService;
import com.ge.ams.rest.TagRestService;
import com.ge.ams.rest.TemplateRestService;
import com.ge.ams.rest.feature.AmsRestDocFeature;
import com.ge.ams.rest.interceptor.RequestOutboundInterceptor;
import com.ge.ams.rest.resources.RootResource;
import com.ge.dsp.core.spi.IServiceManagerService;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registers the injected REST services with the service manager,
 * using a shared set of CXF attributes.
 * 
 */
@Component
public class RestWebServiceCreator {
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Platform service that turns each bean handed to it in init into a published REST endpoint.
	 */
	@Autowired
	private IServiceManagerService managerService;
	
	
	/** All Rest interfaces go here */
	@Autowired
	private AssetRestService assetRestServiceApi;
	
	@Autowired
	private ClassificationRestService classificationRestServiceApi;

	@Autowired
	private StandardRestService standardRestServiceApi;
	
	@Autowired
	private PartRestService partRestServiceApi;

	@Autowired
	private ErrorRestService errorRestServiceApi;
	
    @Autowired
    private EventRestService eventRestServiceApi;
    
    @Autowired
    private EventTypeRestService eventTypeRestServiceApi;
    
    @Autowired
    private GroupRestService groupRestServiceApi;
    
    @Autowired
    private MeterRestService meterRestServiceApi;

    @Autowired
    private NameRestService nameRestServiceApi;

    @Autowired
    private StateRestService stateRestServiceApi;
    
    @Autowired
    private TagRestService tagRestServiceApi;
    
    @Autowired
    private TemplateRestService templateRestServiceApi;

    /**
     * Published with the same settings as the services, even though its type is a resource rather
     * than a service interface.
     */
    @Autowired
    private RootResource rootResource;

	@PostConstruct
	public void init() {
		logger.info("[rest-service] RestWebServiceCreator.start");

		// Keys are CXF property names. Values are strings, which for lists hold comma-separated
		// class names, except the context properties, which are a nested map.
		Map<String, Object> serviceAttributes = Maps.newHashMap();

		serviceAttributes.put("com.ge.dsp.webservice.https.enable", "true");
		// Nested map handed to CXF as JAX-RS context properties; the signature properties entry is
		// a relative file URL.
		Map<String, String> contextProperties = new HashMap<>();
		contextProperties.put("ws-security.signature.properties","file:certs/authTruststore.properties");
		serviceAttributes.put("org.apache.cxf.rs.context.properties",contextProperties);
		
		//Providers (Jackson & JaxRs exception interception)
		String provider = "com.ge.ams.rest.impl.ExceptionResponse,com.ge.dsp.xacml.interceptor.SamlHeaderInHandler,org.codehaus.jackson.jaxrs.JacksonJsonProvider";
		
		//incoming interceptors
		String inInterceptor = "com.ge.dsp.xacml.interceptor.XacmlAuthorizationInterceptor,com.ge.dsp.security.context.SecurityContextEnrichingInterceptor,"
				+ "com.ge.dsp.security.context.SecurityContextClearingInterceptor,com.ge.ams.rest.interceptor.RequestInboundInterceptor";
				
		
		//put fault interceptor
		serviceAttributes.put("org.apache.cxf.rs.out.fault.interceptors","com.ge.dsp.xacml.interceptor.XacmlOutFaultInterceptor");
		serviceAttributes.put("org.apache.cxf.rs.features",AmsRestDocFeature.class.getName());
        
		// Registers the exception mapper, the SAML header handler and the Jackson JSON provider by
		// class name, in one comma-separated string with no spaces.
		serviceAttributes.put("org.apache.cxf.rs.provider", provider);
        
		// The four inbound interceptors go in one comma-separated string, while the outbound side
		// gets the single response interceptor below.
		serviceAttributes.put("org.apache.cxf.rs.in.interceptors", inInterceptor);
		
        //put outgoing(response) interceptor
        serviceAttributes.put("org.apache.cxf.rs.out.interceptors",RequestOutboundInterceptor.class.getName());
        
        // Each call publishes one bean with the shared attributes. If a call throws, the exception
        // leaves init, the bean fails to initialise and the registrations after it are skipped.
        managerService.createRestWebServiceWithCustomAttributeType(errorRestServiceApi,serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(standardRestServiceApi,serviceAttributes);		
		managerService.createRestWebServiceWithCustomAttributeType(assetRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(classificationRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(partRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(eventRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(eventTypeRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(groupRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(meterRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(nameRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(stateRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(tagRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(templateRestServiceApi, serviceAttributes);
		managerService.createRestWebServiceWithCustomAttributeType(rootResource, serviceAttributes);
			
	}
	   
    /**
     * Logs that the creator is being stopped.
     */
    @PreDestroy
    public void destroy() {
        // Only logs; the endpoints created in init are not torn down by this bean.
        logger.info("[rest-service] RestWebServiceCreator.stop");
    }



}
