/*
 * Persists a node of a tenant's group hierarchy in asset_group, with a level label, a parent uri,
 * a depth, an indexed flag and a creation date kept as text. Group.nameLike finds groups whose
 * name matches a like pattern. Group.namePaths joins GroupIndex to return, for each given group
 * uri, the names of its ancestors. Most setters return this for chaining; setDepth does not.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.GroupDeserializer;
import com.ge.ams.domain.json.GroupSerializer;
import com.ge.ams.domain.tag.Tag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A node of a group hierarchy that assets can belong to. The ancestry of each group is indexed in {@link GroupIndex}.
 */
@Entity
@Table(name = "asset_group")
@NamedQueries({
    // namePaths leaves out the pair of a group with itself (ancestorUri<>descendantUri), so a
    // group with no ancestors yields no rows; rows are grouped by descendant uri and ordered by
    // each ancestor's depth.
    @NamedQuery(name = "Group.nameLike", query = "select g.uri, g.name from Group g where g.tenantId=:tenantId and g.name like :groupName order by g.uri"),
    @NamedQuery(name = "Group.namePaths", query = "select gi.descendantUri, a.name from GroupIndex gi, Group a where a.uri=gi.ancestorUri and gi.descendantUri in (:groupUris) and gi.ancestorUri<>gi.descendantUri and a.tenantId=:tenantId order by gi.descendantUri, a.depth") })
@JsonSerialize(using = GroupSerializer.class)
@JsonDeserialize(using = GroupDeserializer.class)
public class Group extends DomainObject {

    @Column(name = "level")
    private String level;

    // The parent is kept as a raw uri string; getParentIdentifier parses it on each call and
    // returns null when it is null.
    @Column(name = "parent_uri")
    private String parentUri;

    @Column(name = "depth")
    private int depth;

    @Column(name = "indexed")
    private boolean indexed;

    // The creation date is held and returned as text, without parsing.
    @Column(name = "create_date")
    private String createDate;

    protected Group() {
    }

    public Group(String uri, String level, String name, String parentUri) {
        // A null uri or name skips the inherited setter and leaves that value unset;
        // Identifier.parse runs only when a uri is given.
        if (uri != null) {
            setIdentifier(Identifier.parse(uri));
        }
        if (name != null) {
            setName(name);
        }
        this.level = level;
        this.parentUri = parentUri;
    }

    public String getLevel() {
        return level;
    }

    public Group setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getParentUri() {
        return parentUri;
    }

    public Group setParentUri(String parentUri) {
        this.parentUri = parentUri;
        return this;
    }

    public Identifier getParentIdentifier() {
        return (parentUri == null) ? null : Identifier.parse(parentUri);
    }

    public String getCreateDate() {
        return createDate;
    }

    public Group setCreateDate(String createDate) {
        this.createDate = createDate;
        return this;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public Group setIndexed(boolean indexed) {
        this.indexed = indexed;
        return this;
    }

    // Groups make no Tag objects, so any caller of newTag gets null.
    @Override
    protected Tag newTag(String value) {
        return null;
    }
}
