/*
 * Provides the persistent base for named domain entities: a URI-based identity, a name with a
 * case-insensitive hash, an optional description, an obsolete flag and an entity tag used for
 * optimistic concurrency checks on requests. JPA lifecycle callbacks drive it. Before the first
 * insert a URI is generated if absent and the tag is computed. After load, insert or update, the
 * parsed Identifier is rebuilt from the URI and checked against the runtime class. Before an
 * update, the request's If-Match header is compared with the stored tag and the tag is then
 * recomputed. All field reads and writes go through the pc accessors, which defer to the OpenJPA
 * state manager when one is attached.
 */
package com.ge.ams.domain;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.util.Hasher;
import com.ge.ams.common.util.IdGenerator;
import com.ge.ams.domain.tag.Tag;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.Transient;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;

@SuppressWarnings("deprecation")
@MappedSuperclass
abstract public class DomainObject extends BaseDomainObject implements PersistenceCapable {

	/**
	 * Both limits feed the column lengths and the setters' character checks, so changing one
	 * changes the schema and the validation together.
	 */
	protected static final int NAME_LENGTH = 255;
	protected static final int DESC_LENGTH = 255;
	/**
	 * Hash algorithm for the entity tag; the constructor fails with an internal-server-error
	 * exception if the JVM does not provide it.
	 */
	private static final String DIGEST_ALGORITHM = "SHA-256";
	/**
	 * An If-Match value equal to this wildcard passes the staleness check whatever the stored tag
	 * is.
	 */
	private static final String ETAG_MATCH_ANY = "*";



    @Column(name = "name", length = NAME_LENGTH, nullable = false)
    private String name;

	@Column(name = "uri", unique = true, nullable = false)
	protected String uri;

	@Column(name = "etag")
	private String eTag;

    /**
     * Assigned only in setName, from Hasher.caseInsensitiveHash of the name, so it follows the
     * name only when the name is set through that setter.
     */
    @Column(name = "name_hash", nullable = false)
    private Long nameHash;

    @Column(name = "description", length = DESC_LENGTH)
	private String description;

	/**
	 * Parsed form of uri, rebuilt from it on demand and never stored; it is null until established
	 * and again after removal, which is what isInitialized reports.
	 */
	@Transient
	private Identifier identifier;

	/**
	 * One digest instance per object, created in the constructor; digest() feeds it and then
	 * completes it, which also resets it for the next call.
	 */
	@Transient
	protected MessageDigest messageDigest;
    
    @Column(name = "obsolete")
    private Boolean obsolete = false;

	protected DomainObject() {
		try {
			messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "DIGEST_ALGORITHM",
			        DIGEST_ALGORITHM + " (NoSuchAlgorithm)");
		}
	}

	/**
	 * Runs after load, insert and update so the transient identifier reflects the stored uri,
	 * including a uri assigned in prePersist.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    @PostLoad
	@PostPersist
	@PostUpdate
	protected void postDBRead() {
		establishIdentifier();
	}

	/**
	 * Leaves identifier untouched when uri is null. Otherwise it parses the uri, which rejects any
	 * uri not matching a registered path. It then requires the path's class to be exactly this
	 * runtime class, so an unregistered subclass fails here.
	 */
	private void establishIdentifier() {
		if (pcGeturi(this) != null) {
			identifier = Identifier.parse(pcGeturi(this));
			Checks.check(identifier.getAssociatedClass() == this.getClass(), Message.OBJECT_WITH_INVALID_IDENTIFIER, 
			        "error", "invalid uri");
		}
	}

    /**
     * Calls the parent hook first and keeps any uri the caller already assigned; the tag is
     * computed last so it covers the final field values.
     */
    @Override
    @PrePersist
    protected void prePersist() {
        super.prePersist();
        // generate a uri only if none has been assigned yet
        if (pcGeturi(this) == null) {
            // For example, an Asset with generated id abc gets the uri /asset/abc; a class with no
            // registered path produces a uri that fails the pattern check in parse.
            String id = IdGenerator.generate();
            pcSeturi(this, Identifier.from(this.getClass(), id).getUri());
        }
        setETag();
    }

    /**
     * The staleness check must run before setETag: it compares If-Match with the tag stored before
     * this change, and recomputing first would compare against the new tag.
     */
    @Override
    public void preUpdate() {
    	ensureNotStaleWithETag();
    	setETag();
        super.preUpdate();
    }

	/**
	 * Overwrites the stored tag with a digest of the current name, description and obsolete flag,
	 * plus anything a subclass feeds into updateMessageDigest.
	 */
	public void setETag() {
		pcSeteTag(this, digest());
	}
	
	public String getETag() {
		return pcGeteTag(this);
	}

	/**
	 * Compares only the last path segment, so objects of different types with the same id both
	 * match; it fails if no identifier can be established.
	 */
	public boolean idEquals(String externalId) {
		return getIdentifier().getExternalId().equals(externalId);
	}

	public String getUri() {
		return pcGeturi(this);
	}

	/**
	 * Re-parses the uri on every call, so a uri changed through pcSeturi is picked up; when uri is
	 * null it returns the last cached value, possibly null.
	 */
	public Identifier getIdentifier() {
		establishIdentifier();
		return identifier;
	}

	/**
	 * Keeps uri in step with the given identifier; a null argument clears the cache but leaves uri
	 * as it was.
	 */
	protected void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
		if (identifier != null) {
			pcSeturi(this, identifier.getUri());
		}
	}

	@Override
	public boolean isInitialized() {
		return identifier != null;
	}

	/**
	 * Requires a uri, then parses it only if it has not been parsed yet, so repeated calls do no
	 * extra work.
	 */
	public DomainObject initialize() {
		Checks.checkNotNull(pcGeturi(this), Message.INVALID_ARGUMENT, "uri", "uri required");
		if (!isInitialized()) {
			establishIdentifier();
		}
		return this;
	}
	
    @PostRemove
    private void postRemove() {
        unInitialize();
    }
	
	/*
	 * This method should be called from the postRemove operation
	 */
	public DomainObject unInitialize() {
		identifier = null;
		return this;
	}
	
	/**
	 * Public entry to the same If-Match check that preUpdate runs.
	 */
	public void ensureNotStale() {
		ensureNotStaleWithETag();
	}
	
	/**
	 * Returns the text after the last slash, e.g. /asset/abc gives abc, without parsing or
	 * validating; it returns null when no uri is set.
	 */
	public String getExternalId() {
		return pcGeturi(this) != null ? pcGeturi(this).substring(pcGeturi(this).lastIndexOf('/') + 1) : pcGeturi(this);
	}
	
	/**
	 * Feeds the name, the description when present, and one flag byte, so two objects with equal
	 * text but different obsolete flags get different tags. The name must be non-null here.
	 */
	protected void updateMessageDigest() {
		messageDigest.update(pcGetname(this).getBytes());
		if (pcGetdescription(this) != null) {
			messageDigest.update(pcGetdescription(this).getBytes());
		}
        
        if(isObsolete()) {
            messageDigest.update((byte)0x01);
        }
        else {
            messageDigest.update((byte)0x00);
        }
	}
	
	/**
	 * messageDigest.digest() completes the hash and resets the instance, so each call starts
	 * fresh; the 32-byte SHA-256 result becomes a 44-character Base64 string.
	 */
	protected String digest() {
		updateMessageDigest();
		return new String(Base64.encodeBase64(messageDigest.digest()));
	}
	
	/**
	 * If no If-Match value is in the request context, the check is skipped; * accepts any state;
	 * any other value must equal the stored tag exactly, or a precondition-failed error naming
	 * both values is thrown.
	 */
	private void ensureNotStaleWithETag() {
		String eTagFromRequest = RequestContext.get("If-Match");
		
		if (eTagFromRequest != null) {
			if (!eTagFromRequest.equals(ETAG_MATCH_ANY) && !eTagFromRequest.equals(pcGeteTag(this))) {
				throw new InternationalizedException(Message.PRECONDITION_FAILED, "If-Match",
				        eTagFromRequest + "(does not match with eTag in system: " + getETag() + ")");
			}
		}
	}

	public String getDescription() {
		return pcGetdescription(this);
	}

	public void setDescription(final String description) {
		Checks.checkCharLimit(description, "description", DESC_LENGTH);
		pcSetdescription(this, description);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	/**
	 * Reads from a copy of the list, so iteration works on a snapshot; the tag order is kept.
	 */
	protected List<String> getTagsFrom(final List<Tag> tags) {
		List<Tag> copy = new ArrayList<Tag>(tags);
		List<String> values = new ArrayList<String>();
		for (Tag tag : copy) {
			values.add(tag.getValue());
		}
		return values;
	}

	/**
	 * Rejects duplicates before touching the list, so the existing tags survive a failure. For
	 * example, [a, b, a] gives a set of size 2 against a list of size 3 and fails. It then
	 * replaces all tags with new ones from newTag, in the given order.
	 */
	protected void setTags(final List<String> values, final List<Tag> tags) {
		Checks.check(new HashSet<String>(values).size() == values.size(), 
		        Message.UNPROCESSABLE_ENTITY, "tags are duplicate", values.toString());
		tags.clear();
		for (String value : values) {
			tags.add(newTag(value));
		}
	}
	
    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
		Checks.checkCharLimit(name, "name", NAME_LENGTH);
		Checks.check(name != null, Message.INVALID_ARGUMENT, "name", "name is required");
        // The pattern requires a non-whitespace first and last character with anything allowed
        // between them: "a b" and "x" pass, while " a" and "a " fail.
        Checks.check(name.matches("^\\S(.*\\S)?$"), Message.INVALID_ARGUMENT, "name",
                String.format("Invalid name: %s", name));
		Checks.check(name.length() <= NAME_LENGTH, Message.INVALID_ARGUMENT, "name", String.format(
		        "Invalid name length: (maximum = %d, actual=%d)", NAME_LENGTH, name.length()));

		pcSetname(this, name);
        // The hash is written together with the name, so the two columns stay in step whenever
        // this setter is used.
        pcSetnameHash(this, Hasher.caseInsensitiveHash(name));
	}

	/**
	 * Subclasses must implement
	 */
	protected abstract Tag newTag(String value);
    
    public Boolean isObsolete() {
        return pcGetobsolete(this);
    }

    /**
     * A null argument is stored as false.
     */
    public void setObsolete(Boolean obsolete) {
        pcSetobsolete(this, obsolete == null ? false : obsolete);
    }

    @Override
    protected String getDisplayIdentity() {
        return pcGeturi(this);
    }

    // PERSISTENCE-CAPABLE related methods and attributes

    private static int pcInheritedFieldCount = BaseDomainObject.pcGetManagedFieldCount();
    /**
     * Field names in alphabetical order. A field's position here is its offset past
     * pcInheritedFieldCount and matches the switch cases and accessor offsets below, so adding a
     * field means renumbering all of them.
     */
    private static String[] pcFieldNames = {
            "description", "eTag", "name", "nameHash", "obsolete", "uri"
    };
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags = {
            26, 26, 26, 26, 26, 26
    };
    private static Class pcPCSuperclass;
    static Class stringClass;
    static Class longClass;
    static Class booleanClass;
    static Class baseDomainObjectClass;
    static Class domainObjectClass;

    static {
        // Fills the types in the same order as pcFieldNames, loading each Class once, then
        // registers this class's field metadata and superclass with OpenJPA's PCRegistry.
        pcFieldTypes = new Class[]{
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
                longClass != null ? longClass : (longClass = classForName("java.lang.Long")),
                booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")),
                stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))
        };
        pcPCSuperclass = baseDomainObjectClass != null ? baseDomainObjectClass : (baseDomainObjectClass = classForName("com.ge.ams.domain.BaseDomainObject"));
        PCRegistry.register(domainObjectClass != null ? domainObjectClass : (domainObjectClass = classForName("com.ge.ams.domain.DomainObject")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DomainObject", null);
    }

    /**
     * Clears the superclass fields first and then this class's; obsolete becomes null here, not
     * false.
     */
    protected void pcClearFields() {
        super.pcClearFields();
        description = null;
        eTag = null;
        name = null;
        nameHash = null;
        obsolete = null;
        uri = null;
    }

    /**
     * This class's six fields plus all inherited ones; a subclass would number its own fields from
     * this total.
     */
    protected static int pcGetManagedFieldCount() {
        return 6 + BaseDomainObject.pcGetManagedFieldCount();
    }

    /**
     * Field indexes count inherited fields first. For example, with 3 inherited fields, i = 5
     * gives j = 2, and the name is reloaded from the state manager. Indexes below the inherited
     * count are passed to the superclass.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcReplaceField(i);
            return;
        }
        switch (j) {
            case 0:
                description = pcStateManager.replaceStringField(this, i);
                return;
            case 1:
                eTag = pcStateManager.replaceStringField(this, i);
                return;
            case 2:
                name = pcStateManager.replaceStringField(this, i);
                return;
            case 3:
                nameHash = (Long) pcStateManager.replaceObjectField(this, i);
                return;
            case 4:
                obsolete = (Boolean) pcStateManager.replaceObjectField(this, i);
                return;
            case 5:
                uri = pcStateManager.replaceStringField(this, i);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Mirror of pcReplaceField with the same numbering: hands the current value of field i to the
     * state manager.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcProvideField(i);
            return;
        }
        switch (j) {
            case 0:
                pcStateManager.providedStringField(this, i, description);
                return;
            case 1:
                pcStateManager.providedStringField(this, i, eTag);
                return;
            case 2:
                pcStateManager.providedStringField(this, i, name);
                return;
            case 3:
                pcStateManager.providedObjectField(this, i, nameHash);
                return;
            case 4:
                pcStateManager.providedObjectField(this, i, obsolete);
                return;
            case 5:
                pcStateManager.providedStringField(this, i, uri);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Copies one field straight from base, bypassing the state manager.
     */
    protected void pcCopyField(DomainObject base, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            super.pcCopyField(base, i);
            return;
        }
        switch (j) {
            case 0:
                description = base.description;
                return;
            case 1:
                eTag = base.eTag;
                return;
            case 2:
                name = base.name;
                return;
            case 3:
                nameHash = base.nameHash;
                return;
            case 4:
                obsolete = base.obsolete;
                return;
            case 5:
                uri = base.uri;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both objects must share the same non-null state manager; each absolute index listed in arr
     * is then copied.
     */
    public void pcCopyFields(Object obj, int[] arr) {
        DomainObject base = (DomainObject) obj;
        if (base.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        for (int j = arr.length; i < j; i++) {
            pcCopyField(base, arr[i]);
        }
    }

    /**
     * Without a state manager the field is read directly; with one, the access is reported first
     * so the manager can load the field before it is returned.
     */
    private static final String pcGetdescription(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.description;
        } else {
            int i = pcInheritedFieldCount + 0;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.description;
        }
    }

    /**
     * An attached object routes the write through the state manager with the old and new values,
     * so the change is tracked; a detached one assigns the field directly.
     */
    private static final void pcSetdescription(DomainObject domainobject, String description) {
        if (domainobject.pcStateManager == null) {
            domainobject.description = description;
        } else {
            domainobject.pcStateManager.settingStringField(domainobject, pcInheritedFieldCount + 0, domainobject.description, description, 0);
        }
    }

    private static final String pcGeteTag(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.eTag;
        } else {
            int i = pcInheritedFieldCount + 1;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.eTag;
        }
    }

    private static final void pcSeteTag(DomainObject domainobject, String eTag) {
        if (domainobject.pcStateManager == null) {
            domainobject.eTag = eTag;
        } else {
            domainobject.pcStateManager.settingStringField(domainobject, pcInheritedFieldCount + 1, domainobject.eTag, eTag, 0);
        }
    }

    private static final String pcGetname(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.name;
        } else {
            int i = pcInheritedFieldCount + 2;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.name;
        }
    }

    private static final void pcSetname(DomainObject domainobject, String name) {
        if (domainobject.pcStateManager == null) {
            domainobject.name = name;
        } else {
            domainobject.pcStateManager.settingStringField(domainobject, pcInheritedFieldCount + 2, domainobject.name, name, 0);
        }
    }

    private static final Long pcGetnameHash(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.nameHash;
        } else {
            int i = pcInheritedFieldCount + 3;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.nameHash;
        }
    }

    private static final void pcSetnameHash(DomainObject domainobject, Long nameHash) {
        if (domainobject.pcStateManager == null) {
            domainobject.nameHash = nameHash;
        } else {
            domainobject.pcStateManager.settingObjectField(domainobject, pcInheritedFieldCount + 3, domainobject.nameHash, nameHash, 0);
        }
    }

    private static final Boolean pcGetobsolete(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.obsolete;
        } else {
            int i = pcInheritedFieldCount + 4;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.obsolete;
        }
    }

    private static final void pcSetobsolete(DomainObject domainobject, Boolean obsolete) {
        if (domainobject.pcStateManager == null) {
            domainobject.obsolete = obsolete;
        } else {
            domainobject.pcStateManager.settingObjectField(domainobject, pcInheritedFieldCount + 4, domainobject.obsolete, obsolete, 0);
        }
    }

    /**
     * Protected, unlike the other accessors, so subclasses can read and assign the uri through the
     * same tracked path.
     */
    protected static final String pcGeturi(DomainObject domainobject) {
        if (domainobject.pcStateManager == null) {
            return domainobject.uri;
        } else {
            int i = pcInheritedFieldCount + 5;
            domainobject.pcStateManager.accessingField(i);
            return domainobject.uri;
        }
    }

    protected static final void pcSeturi(DomainObject domainobject, String uri) {
        if (domainobject.pcStateManager == null) {
            domainobject.uri = uri;
        } else {
            domainobject.pcStateManager.settingStringField(domainobject, pcInheritedFieldCount + 5, domainobject.uri, uri, 0);
        }
    }
}
