package com.ge.dsp.host;

import com.ge.ams.common.service.Configurator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

import outside.AuditServer;
import outside.TimeSeriesServer;

/**
 * Stand-in for the DSP host platform: the launcher. It does the host's part only: it starts the bundle's
 * Spring context with the service manager stand-in in it (so RestWebServiceCreator publishes the services
 * on http://localhost:host.http.port/service) and keeps running. Before that it starts the stand-ins of the
 * outside servers that the settings place on localhost (outside.AuditServer, outside.TimeSeriesServer).
 */
public final class Host {

    private Host() {
    }

    public static ConfigurableApplicationContext start() {
        try {
            AuditServer.start(new Configurator());
            TimeSeriesServer.start(new Configurator());
        } catch (IOException | GeneralSecurityException | InterruptedException | SQLException e) {
            throw new IllegalStateException("cannot start the stand-ins of the outside servers", e);
        }
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        context.getBeanFactory().registerSingleton("serviceManagerService",
                new CxfServiceManagerService(baseAddress()));
        context.load("classpath:META-INF/spring/ams-context.xml");
        context.refresh();
        context.registerShutdownHook();
        return context;
    }

    public static String baseAddress() {
        return "http://localhost:" + new Configurator().getProperty("host.http.port") + "/service";
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("AMS is listening on " + baseAddress());
        Thread.currentThread().join();
    }
}
