/*
 * Creates, updates, queries and deletes groups arranged in a parent hierarchy. Create and update
 * both run conformance validation, then walk the parent chain to reject cycles. After that, the
 * group is saved through saveGroup, which also re-indexes it when requested. Create always
 * re-indexes; update does so only when the parent URI changed, and skips saving altogether when no
 * compared field differs. Delete is refused while any asset links the group. When descendants
 * exist, deletion also requires deleteChildren. Every write is audited with the new and old JSON.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.Groups;
import com.ge.ams.repository.AssetRepository;
import com.ge.ams.repository.GroupRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class GroupService extends SavableService<Group> implements Groups {

    @Autowired
    public GroupConformanceService conformanceService;

    @Autowired
    private GroupRepository groupRepository;

    @Autowired
    private AssetRepository assetRepository;

    @Override
    public Group get(Group grp){
        return this.get(grp.getIdentifier());
    }

    @Override
    public Group get(Identifier identifier) {
        return metamodelRepository.findBy(Group.class, identifier);

    }

    @Override
    protected Group update(Group dto) {
        validate(dto);
        // The cycle check runs against the dto's parent before the stored group is loaded.
        validateCycle(dto, dto.getParentUri());
        Group group = find("group", dto);

        if(!compare(group,dto)) {
            // Re-indexing is needed only when the parent moves, because the other copied fields
            // leave the hierarchy unchanged.
            boolean index = !compareString(dto.getParentUri(), group.getParentUri());
            String oldValue = ServiceCommon.getJson(group);
            group.setLevel(dto.getLevel());
	        group.setName(dto.getName());
	        group.setParentUri(dto.getParentUri());
	        group.setDescription(dto.getDescription());

	        saveGroup(group, index);
            audit("UPDATE", group.getUri(), "NA", ServiceCommon.getJson(group), oldValue);
        }

        return group;
    }

    private void validate(Group group) {
        Map<String, Object> errors = conformanceService.validate(group);

        if (MapUtils.isNotEmpty(errors))
            throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY, errors);
    }

    @Override
    public Group create(Group group) {
	    validate(group);
	    validateCycle(group, group.getParentUri());
	    Group result = saveGroup(group, true);
		audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
        return result;
    }

    /**
     * Recursively follows parent URIs upward, failing if the group's own URI is reached. For
     * example, if A is given parent B and B's parent is A, the first step compares A with B, then
     * loads B and fails comparing A with A. The walk ends when the URI is null or no group is
     * found.
     */
    private void validateCycle(Group group, String ancestorUri) {
        Checks.check(!group.getUri().equals(ancestorUri), Message.UNPROCESSABLE_ENTITY,
                group.getName() + ":" + group.getLevel(), "Cyclic dependency found.");

        Group ancestor = get(ancestorUri);
        if (ancestor != null)
            validateCycle(group, ancestor.getParentUri());
    }

    private Group saveGroup(Group group, boolean index) {
        Group result = metamodelRepository.save(group);
        if (index) {
            groupRepository.indexGroup(group);
        }
        return result;
    }

    @Override
    public void delete(Group group, boolean deleteChildren) {
        List<String> groups = new ArrayList<>();
        String uri = group.getUri();
        groups.add(uri);
        // Counts assets filtered by this single group URI; any non-zero count aborts the delete.
        long total = assetRepository.countBy(new AssetQueryParameters().setGroups(groups));
        Checks.check(total == 0, Message.UNPROCESSABLE_ENTITY, group.getName() + ":" + group.getLevel(),
                "You cannot delete a Structure when it is linked to an asset.");
        String json = ServiceCommon.getJson(group);

        // Descendants are found through the ancestor filter. The parent is deleted before its
        // children, and each child is deleted and audited individually.
        QueryParameter findChildren = QueryParameter.findAll();
        findChildren.setAncestor(uri);
        QueryResult<Group> groupChildren = query(findChildren);
        if(groupChildren.total == 0) {
            this.groupRepository.delete(group);
            audit("DELETE", uri, "NA", Auditing.BLANK_JSON, json);
        }
        else{
            if (deleteChildren) {
                this.groupRepository.delete(group);
                audit("DELETE", uri, "NA", Auditing.BLANK_JSON, json);

                for(Group g : groupChildren.items) {
                    uri = g.getUri();
                    json = ServiceCommon.getJson(g);
                    this.groupRepository.delete(g);
                    audit("DELETE", uri, "NA", Auditing.BLANK_JSON, json);
                }
            } else {
                // Checking false always raises, rejecting deletion of a group with descendants
                // unless deleteChildren is set.
                Checks.check(false, Message.UNPROCESSABLE_ENTITY, group.getName() + ":" + group.getLevel(),
                        "You cannot delete a Group without children delete permission.");
            }
        }
    }

    @Override
    public QueryResult<Group> query(QueryParameter queryParameter) {
        return groupRepository.query(queryParameter);
    }

    /**
     * All five fields, including the URI, must match for the groups to count as unchanged. The
     * comparison is null-safe.
     */
    private boolean compare(Group group1, Group group2) {
        return compareString(group1.getLevel(), group2.getLevel())
                && compareString(group1.getName()  ,   group2.getName())
                && compareString(group1.getParentUri() , group2.getParentUri())
                && compareString(group1.getDescription() ,  group2.getDescription())
                && compareString(group1.getUri() ,  group2.getUri());
    }

    private boolean compareString(String string1, String string2) {
        return (string1!=null &&  string1.equals(string2)) || (string1==null && string2 == null);
    }

    /**
     * A null URI returns null, which is what ends the recursion in validateCycle at the top of the
     * hierarchy.
     */
    private Group get(String uri) {
        return uri == null ? null : get(Identifier.parse(uri));
    }
}
