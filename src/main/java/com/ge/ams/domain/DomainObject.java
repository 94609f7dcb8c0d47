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

@SuppressWarnings("deprecation")
@MappedSuperclass
abstract public class DomainObject extends BaseDomainObject {

	protected static final int NAME_LENGTH = 255;
	protected static final int DESC_LENGTH = 255;
	private static final String DIGEST_ALGORITHM = "SHA-256";
	private static final String ETAG_MATCH_ANY = "*";



    @Column(name = "name", length = NAME_LENGTH, nullable = false)
    private String name;

	@Column(name = "uri", unique = true, nullable = false)
	protected String uri;

	@Column(name = "etag")
	private String eTag;

    @Column(name = "name_hash", nullable = false)
    private Long nameHash;

    @Column(name = "description", length = DESC_LENGTH)
	private String description;

	@Transient
	private Identifier identifier;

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

	@SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    @PostLoad
	@PostPersist
	@PostUpdate
	protected void postDBRead() {
		establishIdentifier();
	}

	private void establishIdentifier() {
		if (uri != null) {
			identifier = Identifier.parse(uri);
			Checks.check(identifier.getAssociatedClass() == this.getClass(), Message.OBJECT_WITH_INVALID_IDENTIFIER, 
			        "error", "invalid uri");
		}
	}

    @Override
    @PrePersist
    protected void prePersist() {
        super.prePersist();
        // generate a uri only if none has been assigned yet
        if (uri == null) {
            String id = IdGenerator.generate();
            this.uri = Identifier.from(this.getClass(), id).getUri();
        }
        setETag();
    }

    @Override
    public void preUpdate() {
    	ensureNotStaleWithETag();
    	setETag();
        super.preUpdate();
    }

	public void setETag() {
		this.eTag = digest();
	}
	
	public String getETag() {
		return eTag;
	}

	public boolean idEquals(String externalId) {
		return getIdentifier().getExternalId().equals(externalId);
	}

	public String getUri() {
		return uri;
	}

	public Identifier getIdentifier() {
		establishIdentifier();
		return identifier;
	}

	protected void setIdentifier(Identifier identifier) {
		this.identifier = identifier;
		if (identifier != null) {
			this.uri = identifier.getUri();
		}
	}

	@Override
	public boolean isInitialized() {
		return identifier != null;
	}

	public DomainObject initialize() {
		Checks.checkNotNull(uri, Message.INVALID_ARGUMENT, "uri", "uri required");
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
	
	public void ensureNotStale() {
		ensureNotStaleWithETag();
	}
	
	public String getExternalId() {
		return uri != null ? uri.substring(uri.lastIndexOf('/') + 1) : uri;
	}
	
	protected void updateMessageDigest() {
		messageDigest.update(name.getBytes());
        
        if(isObsolete()) {
            messageDigest.update((byte)0x01);
        }
        else {
            messageDigest.update((byte)0x00);
        }
	}
	
	protected String digest() {
		updateMessageDigest();
		return new String(Base64.encodeBase64(messageDigest.digest()));
	}
	
	private void ensureNotStaleWithETag() {
		String eTagFromRequest = (String) RequestContext.get("If-Match");
		
		if (eTagFromRequest != null) {
			if (!eTagFromRequest.equals(ETAG_MATCH_ANY) && !eTagFromRequest.equals(eTag)) {
				throw new InternationalizedException(Message.PRECONDITION_FAILED, "If-Match",
				        eTagFromRequest + "(does not match with eTag in system: " + getETag() + ")");
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		Checks.checkCharLimit(description, "description", DESC_LENGTH);
		this.description = description;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	protected List<String> getTagsFrom(final List<Tag> tags) {
		List<Tag> copy = new ArrayList<Tag>(tags);
		List<String> values = new ArrayList<String>();
		for (Tag tag : copy) {
			values.add(tag.getValue());
		}
		return values;
	}

	protected void setTags(final List<String> values, final List<Tag> tags) {
		Checks.check(new HashSet<String>(values).size() == values.size(), 
		        Message.UNPROCESSABLE_ENTITY, "tags are duplicate", values.toString());
		tags.clear();
		for (String value : values) {
			tags.add(newTag(value));
		}
	}
	
    public String getName() {
        return name;
    }

    public void setName(String name) {
		Checks.checkCharLimit(name, "name", NAME_LENGTH);
		Checks.check(name != null, Message.INVALID_ARGUMENT, "name", "name is required");
        Checks.check(name.matches("^\\S?.*\\S$"), Message.INVALID_ARGUMENT, "name",
                String.format("Invalid name: %s", name));
		Checks.check(name.length() <= NAME_LENGTH, Message.INVALID_ARGUMENT, "name", String.format(
		        "Invalid name length: (maximum = %d, actual=%d)", NAME_LENGTH, name.length()));

		this.name = name;
        this.nameHash = Hasher.caseInsensitiveHash(name);
	}

	/**
	 * Subclasses must implement
	 */
	protected abstract Tag newTag(String value);
    
    public Boolean isObsolete() {
        return obsolete;
    }

    public void setObsolete(Boolean obsolete) {
        this.obsolete = obsolete == null ? false : obsolete;
    }

    @Override
    protected String getDisplayIdentity() {
        return uri;
    }
    
}
