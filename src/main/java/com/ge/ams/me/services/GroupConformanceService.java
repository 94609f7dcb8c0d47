/*
 * Checks a group before it is saved. Validation can be skipped entirely via noValidationRequired.
 * The group's URI is checked against other tenants, its parent must resolve through the group
 * service, and no other group may share its name, level and parent. Errors are collected under the
 * key "level:name".
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Group;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Groups;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class GroupConformanceService extends ServiceBase {

    @Autowired
    private Groups groupService;

    public Map<String, Object> validate(Group group) {
        Map<String, Object> errors = new HashMap<>();

        if (noValidationRequired())
            return errors;

        metamodelRepository.validateIfUriExistsInAnotherTenant(Group.class, group.getIdentifier());
        validateParent(group, errors);
        validateUniqueName(group, errors);
        return errors;
    }

    private void validateUniqueName(Group group, Map<String, Object> errors) {

        // A group without a parent is queried with the literal string "null" as its parent filter.
        String parentUri = Strings.isNullOrEmpty(group.getParentUri()) ? "null" : group.getParentUri();

        QueryResult<Group> groups =
                groupService.query(QueryParameter.findAll().setName(group.getName()).setLevel(group.getLevel()).setParent(parentUri));

        // Any match with a different URI is a duplicate. Because the key matches the one used by
        // validateParent, "Group already exists." overwrites an earlier "Invalid parent" for the
        // same group.
        for (Group item : groups.items) {
            if (!item.getUri().equals(group.getUri())) {
                errors.put(group.getLevel() + ":" + group.getName(), "Group already exists.");
            }
        }
    }

    private void validateParent(Group group, Map<String, Object> errors) {
        // A null parent URI skips the check; a non-null one must resolve to a stored group.
        if (group.getParentUri() != null && groupService.get(group.getParentIdentifier()) == null) {
            errors.put(group.getLevel() + ":" + group.getName(), "Invalid parent");
        }
    }
}
