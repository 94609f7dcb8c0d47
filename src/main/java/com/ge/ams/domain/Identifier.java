/*
 * Maps domain classes to URI path segments and represents a validated URI of the form /path/id.
 * parse checks the whole URI against a pattern built from the registered paths. from(Class, id)
 * builds and parses such a URI. getAssociatedClass and getClassFor map a path back to its class,
 * and from(String) creates a bare object of the matching domain type. Equality and hashing rest
 * only on the URI string.
 */
package com.ge.ams.domain;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.event.EventType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.StandardAttribute;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.domain.metamodel.Template;
import com.google.common.base.Joiner;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public final class Identifier {

	/**
	 * Reverse lookups scan this map for the first class whose path matches, so each path must
	 * belong to a single class.
	 */
	public static Map<Class<?>, String> uriPaths = new ConcurrentHashMap<Class<?>, String>();

	static {
		uriPaths.put(Asset.class, "asset");
		uriPaths.put(Classification.class, "classification");
		uriPaths.put(StandardAttribute.class, "standard");
		uriPaths.put(Template.class, "template");
		uriPaths.put(Part.class, "part");
		uriPaths.put(Meter.class, "meter");
		uriPaths.put(Group.class, "group");
		uriPaths.put(State.class, "state");
		uriPaths.put(EventType.class, "eventtype");
		uriPaths.put(Event.class, "event");
	}
	
	/**
	 * Built once at class load from the paths registered above, so a path added to uriPaths later
	 * is not accepted by parse. The id segment may not contain / or #: /asset/abc matches while
	 * /asset/a/b does not.
	 */
	public static final Pattern uriPattern = Pattern.compile("/(" + Joiner.on("|").join(uriPaths.values())
	        + ")/[^/#]+");

	private String uri;
	private String externalId;

	public static String uriFor(Class<?> pathClass) {
		return uriPaths.get(pathClass);
	}
	
	/**
	 * For example, (Asset.class, "abc") gives /asset/abc.
	 */
	public static Identifier from(Class<?> pathClass, String externalId) {
		String uriPath = uriFor(pathClass);
		return parse(String.format("/%s/%s", uriPath, externalId));
	}

	public static Identifier parse(String uri) {
	    // The entire uri must match, and any mismatch raises an invalid-argument error carrying
	    // the rejected uri.
	    Checks.check(uriPattern.matcher(uri).matches(), Message.INVALID_ARGUMENT, "uri", uri);
		return new Identifier(uri);
	}

	private Identifier(String uri) {
		this.uri = uri;
		// Called only after validation, so the text after the last slash is the id segment.
		this.externalId = uri.substring(uri.lastIndexOf('/') + 1);
	}

	public String getExternalId() {
		return externalId;
	}

	public String getUri() {
		return uri;
	}

	public int hashCode() {
		return uri.hashCode();
	}
	
	public boolean equals(Object i) {
		Boolean result;

		if (this == i) {
			result = Boolean.TRUE;
		} else {
			// Equal only to another Identifier with the same uri string, which keeps equals
			// consistent with hashCode.
			result = (i != null) && (getClass() == i.getClass()) && (uri.equals(((Identifier) i).uri)) ? Boolean
			        .TRUE : Boolean.FALSE;
		}

		return result;
	}

	public String toString() {
		return uri;
	}
	
    public Class<?> getAssociatedClass() {
		// Takes the text between the first and second slash, which parse guarantees exists, then
		// returns the class registered for it.
		String uriPath = uri.substring(1, uri.indexOf('/', 1));

		Iterator<Class<?>> it = uriPaths.keySet().iterator();
		while(it.hasNext()) {
			Class<?> c = it.next();
			if (uriPaths.get(c).equals(uriPath)) {
				return c;
			}
		}

		return null;
	}
	
	/**
	 * Same reverse lookup for a bare path such as asset; returns null for an unknown path.
	 */
	public static Class<?> getClassFor(String uriPath) {
		Iterator<Class<?>> it = uriPaths.keySet().iterator();
		while(it.hasNext()) {
			Class<?> c = it.next();
			if (uriPaths.get(c).equals(uriPath)) {
				return c;
			}
		}
		
		return null;
	}
	

	/**
	 * Validates the uri first, then creates an object of the type registered for its path. Asset,
	 * StandardAttribute and State get the identifier through setIdentifier; the others get the
	 * identifier or uri through their constructors. The cast to T is unchecked, so assigning the
	 * result to the wrong type fails with a ClassCastException at the call site.
	 */
	public static <T> T from(String uri) {
		Identifier identifier = Identifier.parse(uri);
		String uriPath = uri.substring(1, uri.indexOf("/", 1));
		
		if (uriPath.equals(uriPaths.get(Classification.class))) {
			return (T) new Classification(identifier);
		} else if(uriPath.equals(uriPaths.get(Part.class))) {
			return (T) new Part(identifier);
		} else if (uriPath.equals(uriPaths.get(Template.class))) {
			return (T) new Template(identifier);
		} else if (uriPath.equals(uriPaths.get(Asset.class))) {
			Asset asset = new Asset();
			asset.setIdentifier(identifier);
			return (T) asset;
		} else if (uriPath.equals(uriPaths.get(StandardAttribute.class))) {
			StandardAttribute standardAttribute = new StandardAttribute();
			standardAttribute.setIdentifier(identifier);
			return (T) standardAttribute;
		} else if (uriPath.equals(uriPaths.get(Meter.class))) {
			return (T) new Meter(identifier, uri);
		} else if (uriPath.equals(uriPaths.get(Event.class))) {
			return (T) new Event(identifier, uri);
		} else if (uriPath.equals(uriPaths.get(EventType.class))) {
			return (T) new EventType(identifier, uri);
		} else if (uriPath.equals(uriPaths.get(State.class))) {
			State state = new State(); 
			state.setIdentifier(identifier);
			return (T) state;
		} else if (uriPath.equals(uriPaths.get(Group.class))) {
			return (T) new Group(uri, null, null, null);
		}
		
		// no known type for this path
		return null;
	}
}
