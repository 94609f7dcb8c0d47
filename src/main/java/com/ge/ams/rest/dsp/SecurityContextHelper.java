/*
 * Reads the current security context from the holder and returns one of three things: the user
 * principal's name, the security token, or the first value of a named attribute found on any
 * subject.
 */
package com.ge.ams.rest.dsp;

import com.ge.dsp.security.context.Attribute;
import com.ge.dsp.security.context.DSPSecurityContext;
import com.ge.dsp.security.context.DSPSecurityContextHolder;
import com.ge.dsp.security.context.Subject;
import com.ge.dsp.security.context.SubjectList;

/**
 * A helper class to read user information from the context
 * 
 */
public class SecurityContextHelper {
	
	/**
	 * Walks the subjects and their attributes in order and returns the first value of the first
	 * attribute whose identifier equals key, cast to String. Returns null when no attribute
	 * matches.
	 */
	public String getSecurityAttributeValue(String key) {
		
		DSPSecurityContext context = DSPSecurityContextHolder.getContext();
		SubjectList subjects = context.getSubjects();
		for (Subject subject : subjects) {
			for ( Attribute attribute : subject.getAttributes() ) {
				if (attribute.getIdentifier().equals(key)) {
					return (String) attribute.getValues().get(0);
				}
			}			
		}
		return null;
	}
	
	public String getUserName() {
		return DSPSecurityContextHolder.getContext().getUserPrincipal().getName();
	}
	
	public String getSecurityToken() {
		return DSPSecurityContextHolder.getContext().getSecurityToken();
	}
	
}
