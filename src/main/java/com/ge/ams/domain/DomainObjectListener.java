/*
 * Records create, update and delete events for Asset and Binary entities in a shared, synchronized
 * static list while recording is switched on. JPA calls the three callbacks after each database
 * operation, and each one passes the entity to process. process drops anything that is not a
 * DomainObject with an identifier, not exactly one of the listed classes, or arriving once the
 * list holds LIMIT entries. The flag and the list are static, so all listener instances and
 * threads share them.
 */
package com.ge.ams.domain;

import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.Binary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;

public class DomainObjectListener {
    /**
     * Once this many events are held, further changes are silently dropped until clearChangeList
     * is called.
     */
    public static final int LIMIT=2500;
    public static boolean active=false;
    public static List<JPAChangeEvent> changeList  = Collections.synchronizedList(new ArrayList<JPAChangeEvent>());
    // classes whose changes are recorded in the change list
    public static final Class<?>[] auditVisibleClasses= new Class<?>[] {Asset.class, Binary.class};

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean a) {
        active = a;
    }

    public static int count = 0;

    @PostPersist
    void postPersist(Object o) {
        process(o, JPAChangeEvent.ChangeType.CREATE);

    }

    @PostUpdate
    void postUpdate(Object o) {
        process(o, JPAChangeEvent.ChangeType.UPDATE);
    }

    @PostRemove
    void postRemove(Object o) {
        process(o, JPAChangeEvent.ChangeType.DELETE);
    }

    void process(Object o, JPAChangeEvent.ChangeType c) {
        DomainObject d = getDomainObject(o);

        if(d==null){
            return;
        }else{
            Class<?> domainClass = d.getClass();
            // Compares exact classes, so a subclass of Asset or Binary is not recorded.
            if(!isAuditVisibleClass(domainClass)){
                return;
            }
        }
        // Only the change type and uri are kept, not the entity.
        JPAChangeEvent ace = new JPAChangeEvent(c,d.getUri());
        changeList.add(ace);

    }

    /**
     * Returns null when recording is off, the list is full, o is not a DomainObject, or no
     * identifier can be established for it.
     */
    private DomainObject getDomainObject(Object o) {
        DomainObject domainObject = null;
        if (active && changeList.size() < LIMIT) {
            // make sure the object is of type domain object and has an identifier established.
            domainObject = (o instanceof DomainObject && (o != null)
                    && ((DomainObject) o).getIdentifier() != null ? (DomainObject) o : null);
        }
        return domainObject;
    }

    public static List<JPAChangeEvent> getChangeList() {
        return changeList;
    }

    public static void clearChangeList() {
        changeList.clear();
    }
    
    /**
     * Builds a create event for d without adding it to the list.
     */
    JPAChangeEvent getParentCreation(DomainObject d)
    {
        return new JPAChangeEvent(JPAChangeEvent.ChangeType.CREATE,d.getUri());
    }

	private boolean isAuditVisibleClass(Class<?> domainClass) {
		for(Class<?> auditVisibleClass : auditVisibleClasses)
		{
		    if(domainClass==auditVisibleClass)
		    {
				return true;
		    }
		}
		return false;
	}
}
