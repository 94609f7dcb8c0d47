/*
 * Static argument checks and error raisers shared by the services. Each check method builds a
 * boolean condition and hands it to Checks.check with a Message code, the argument name and a
 * text, then returns its input so callers can check and assign in one expression. Each raise
 * method instead passes a constant false, so the outcome depends only on Checks.check and the
 * chosen code. getJson serializes any object with Jackson and turns a serialization failure into
 * an InternationalizedException with INTERNAL_SERVER_ERROR.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;

import java.io.IOException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.codehaus.jackson.map.ObjectMapper;

public final class ServiceCommon {

    /**
     * The class is final and holds only static methods, so the private constructor keeps it from
     * being instantiated.
     */
    private ServiceCommon() {
    }

    /**
     * Passes only for a non-null object whose isInitialized() is false; a null object fails the
     * same INVALID_ARGUMENT check as an initialized one.
     */
    public static <T extends DomainObject> T checkNoIdentity(String objectName, T domainObject) {
        checkArgument(domainObject != null && !domainObject.isInitialized(), objectName, "uri should not exist");
        return domainObject;
    }

    /**
     * Mirror of checkNoIdentity: both a null object and one with isInitialized() false fail with
     * "uri required".
     */
    public static <T extends DomainObject> T checkIdentity(String objectName, T domainObject) {
        checkArgument(domainObject != null && domainObject.isInitialized(), objectName, "uri required");
        return domainObject;
    }

    public static Identifier checkIdentifier(String objectName, Identifier identifier) {
        checkArgument(identifier != null, objectName, "entity required");
        return identifier;
    }


    public static QueryParameter checkQueryParam(String objectName, QueryParameter queryParameter) {
        checkArgument(queryParameter != null, objectName, "Invalid query operations.");
        return queryParameter;
    }

    /**
     * CollectionUtils.isEmpty is true for both null and a zero-size list, so either one fails the
     * check.
     */
    public static <T> List<T> checkListInputParam(String objectName, List<T> list) {
        checkArgument(!CollectionUtils.isEmpty(list), objectName, "List of objectNames is empty.");
        return list;
    }

    /**
     * Unlike the other checks, the value comes first here, then the argument name and the message.
     */
    public static <T> T checkNotNull(T object, String argument, String message) {
        Checks.check(object != null, Message.INVALID_ARGUMENT, argument, message);
        return object;
    }

    public static void checkArgument(boolean expression, String argument, String message) {
        Checks.check(expression, Message.INVALID_ARGUMENT, argument, message);
    }

    /**
     * The raise methods below all pass a literal false, so whether a call returns or throws rests
     * entirely on Checks.check; only the Message code differs between them.
     */
    public static void raiseObjectNotFoundException(String object, String message) {
        Checks.check(false, Message.OBJECT_NOT_FOUND, object, message);
    }

    public static void raiseInvalidClassification(String object, String message) {
        Checks.check(false, Message.INVALID_CLASSIFICATION, object, message);
    }

    public static void raiseObjectExistsException(String object, String message) {
        Checks.check(false, Message.OBJECT_ALREADY_EXISTS, object, message);
    }

    /**
     * The Throwable overloads use the Checks.check variant that takes a cause, so the original
     * exception travels with the new error.
     */
    public static void raiseObjectExistsException(Throwable throwable, String object, String message) {
        Checks.check(throwable, false, Message.OBJECT_ALREADY_EXISTS, object, message);
    }

    public static void raiseInvalidValueException(Throwable throwable, String object, String message) {
        Checks.check(throwable, false, Message.INVALID_ARGUMENT, object, message);
    }

    public static void raiseInvalidValueException(String object, String message) {
        Checks.check(false, Message.INVALID_ARGUMENT, object, message);
    }

    public static void raiseConstraintViolationException(String object, String message) {
        Checks.check(false, Message.VIOLATED_CONSTRAINTS, object, message);
    }

    public static void raiseInvalidOperationException(String object, String message) {
        Checks.check(false, Message.INVALID_OPERATION, object, message);
    }

    public static void raiseObjectHasReferenceException(String object, String message) {
        Checks.check(false, Message.OBJECT_IS_REFERENCED, object, message);
    }
    
    public static void raiseIncompatibleAnnotationsException(String object, String message) {
        Checks.check(false, Message.OBJECT_HAS_INCOMPATIBLE_ANNOTATIONS, object, message);
    }

    public static void raiseInternalServerException(Throwable throwable, String object, String message) {
        Checks.check(throwable, false, Message.INTERNAL_SERVER_ERROR, object, message);
    }

    /**
     * A new ObjectMapper is built on every call; an IOException is rethrown with the exception
     * attached as the cause.
     */
    public static String getJson(Object object) {
        try {
            return new ObjectMapper().writeValueAsString(object);
        } catch (IOException e) {
            throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "error", "failed to read data");
        }
    }

}
