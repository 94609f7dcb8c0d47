/*
 * Persists a tenant-scoped template entity with a safety-critical flag and an ordered, owned list
 * of structures, and builds it through fluent setters that each return this. Name and name hash
 * are each unique per tenant, and the named queries find or count templates by tenant and parent
 * URI. Before every insert or update, the lifecycle hooks copy this template's URI onto each
 * structure. After load, insert or update, the lazy structure list is initialized.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.TemplateDeserializer;
import com.ge.ams.domain.json.TemplateSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(using = TemplateSerializer.class)
@JsonDeserialize(using = TemplateDeserializer.class)
@NamedQueries(value = {
    @NamedQuery(name = "Template.findByLinkToParent", query = "select t1 from Template t1 where t1.tenantId=:tenantId and t1.parentUri=:parentId"),
    @NamedQuery(name = "Template.countByParent", query = "select count(t1) from Template t1 where t1.tenantId=:tenantId and t1.parentUri=:parentUri")})
@Entity
@Table(name = "template", uniqueConstraints = { 
        @UniqueConstraint(name = "template_tenant_id_name", columnNames = { "tenant_id", "name" }), 
        @UniqueConstraint(name = "template_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" }) })
public class Template extends BaseType {

    // Never left null by the setter below, which stores a null argument as false.
    @Column(name = "safety_critical")
    private Boolean safetyCritical = false;

    // Structures are owned: all operations cascade, a structure dropped from the list is deleted,
    // and the position column keeps list order.
    @OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.ALL }, orphanRemoval = true)
    @OrderColumn(name = "position")
    private List<Structure> structures = new ArrayList<Structure>();

    // Runs after load, persist and update alike, so the list is initialized whichever of these
    // brought the entity under management.
    @PostLoad
    @PostUpdate
    @PostPersist
    void postDBLoad() {
        // Touch the lazy collection so it gets loaded.
        getStructures().iterator();
    }

    @Override
    @PrePersist
    protected void prePersist() {
        // The base hook runs first, so each structure receives the URI as it stands after that
        // hook.
        super.prePersist();
        updateTemplateUriToStructures();
    }

    @Override
    @PreUpdate
    public void preUpdate() {
        super.preUpdate();
        updateTemplateUriToStructures();
    }

    private void updateTemplateUriToStructures() {
        for(Structure structure : getStructures()) {
            structure.setTemplateUri(getUri());
        }
    }

    // No-argument constructor for JPA, which instantiates entities by reflection.
    protected Template() {
    }

    public Template(String kindName) {
        super(kindName);
    }

    public Template(Identifier id) {
        super(id);
    }

    public Template(String kindName, Identifier identifier) {
        super(kindName, identifier);
    }

    @Override
    protected Template self() {
        return this;
    }

    @Override
    public Template setAttributes(List<Attribute> attributes) {
        super.setAttributes(attributes);
        return this;
    }

    @Override
    public Template setParentUri(final String parentUri) {
        // Writes the inherited field directly; no base setter is invoked.
        this.parentUri = parentUri;
        return this;
    }
    
    @Override
    public String getParentUri() {
        return this.parentUri;
    }

    public Template setStructures(List<Structure> structures) {
        // Refills the existing list instead of replacing it, so the cascading, orphan-removing
        // collection keeps its identity; a null argument throws from addAll.
        this.structures.clear();
        this.structures.addAll(structures);
        return this;
    }

    public List<Structure> getStructures() {
        return structures;
    }

    @Override
    public Template setTags(List<String> tags) {
        super.setTags(tags, this.tags);
        return this;
    }

    public Boolean getSafetyCritical() {
        return safetyCritical;
    }

    public Template setSafetyCritical(Boolean safetyCritical) {
        this.safetyCritical = (safetyCritical == null) ? false : safetyCritical;
        return this;
    }

}
