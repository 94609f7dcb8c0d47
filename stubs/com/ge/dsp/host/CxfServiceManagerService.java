package com.ge.dsp.host;

import com.ge.dsp.core.spi.IServiceManagerService;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Path;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.lifecycle.SingletonResourceProvider;
import org.springframework.aop.support.AopUtils;

/**
 * Stand-in for the DSP host platform's service manager. Publishes each service it is handed with CXF on
 * {@code <base address>/<@RestfulServiceAddress value>}, using the service's JAX-RS interface (the one with
 * {@code @Path}) as resource class, or the bean's own class when it has none, and applies the providers,
 * interceptors and features that the attributes name by class name. It serves plain HTTP on localhost.
 */
public class CxfServiceManagerService implements IServiceManagerService {
    private final String baseAddress;

    public CxfServiceManagerService(String baseAddress) {
        this.baseAddress = baseAddress;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object createRestWebServiceWithCustomAttributeType(Object service, Map<String, Object> attributes) {
        Class<?> beanClass = AopUtils.getTargetClass(service);
        Class<?> resourceClass = beanClass;
        for (Class<?> each : beanClass.getInterfaces()) {
            if (each.isAnnotationPresent(Path.class)) {
                resourceClass = each;
            }
        }
        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        factory.setAddress(baseAddress + "/" + beanClass.getAnnotation(RestfulServiceAddress.class).value());
        factory.setResourceClasses(resourceClass);
        factory.setResourceProvider(resourceClass, new SingletonResourceProvider(service));
        factory.setProviders(instances(attributes.get("org.apache.cxf.rs.provider")));
        factory.getInInterceptors().addAll(instances(attributes.get("org.apache.cxf.rs.in.interceptors")));
        factory.getOutInterceptors().addAll(instances(attributes.get("org.apache.cxf.rs.out.interceptors")));
        factory.getOutFaultInterceptors().addAll(instances(attributes.get("org.apache.cxf.rs.out.fault.interceptors")));
        factory.getFeatures().addAll(instances(attributes.get("org.apache.cxf.rs.features")));
        factory.setProperties((Map<String, Object>) attributes.get("org.apache.cxf.rs.context.properties"));
        return factory.create();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> instances(Object classNames) {
        List<T> result = new ArrayList<>();
        if (classNames != null) {
            for (String name : classNames.toString().split(",")) {
                try {
                    result.add((T) Class.forName(name.trim()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + name, e);
                }
            }
        }
        return result;
    }
}
