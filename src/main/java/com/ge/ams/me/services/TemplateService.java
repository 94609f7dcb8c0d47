/*
 * Creates, reads, queries, updates and deletes Asset Structure Templates through
 * metamodelRepository. create and update run the conformance validation before saving and write an
 * audit entry after each change. update merges the incoming fields onto the stored copy, so the
 * stored name and identifier are kept. getAllAttributes resolves a template's inherited attributes
 * by handing its parent to the Part or Classification service.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.BaseTypes;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.Parts;
import com.ge.ams.me.TemplateConformance;
import com.ge.ams.me.Templates;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level annotation makes each public call start or join a read-write transaction.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED)
public class TemplateService
        extends SavableService<Template>
        implements Templates, BaseTypes {

    @Autowired
    private Classifications classifications;

    @Autowired
    private Parts parts;

    @Autowired
    private TemplateConformance templateConformanceService;

    /**
     * Only the identifier of the passed template is used; its other fields are ignored.
     */
    @Override
    public Template get(Template temp) {
        return get(temp.getIdentifier());
    }

    @Override
    public Template get(Identifier identifier) {

        return metamodelRepository.findBy(Template.class, identifier);
    }

    @Override
    public QueryResult<Template> query(QueryParameter queryParameter) {

        QueryResult<Template> queryResult;

        // A name query passes only the name and range, while any other query hands the whole
        // parameter object to getAllTemplates.
        if (queryParameter.isByName()) {

            queryResult = metamodelRepository.findByName(Template.class, queryParameter.getName(),
                    queryParameter.getRange());

        } else {

            queryResult = metamodelRepository.getAllTemplates(queryParameter);
        }
        return queryResult;

    }

    /**
     * Loads the stored template by identifier and rejects any name change with
     * NAME_CHANGE_NOT_ALLOWED. A template therefore keeps the name it was created with.
     */
    @Override
    Template update(Template template) {
        Identifier identifier = template.getIdentifier();
        Template original = metamodelRepository.findBy(template.getClass(), identifier);
        Checks.check(original.getName().equals(template.getName()), Message.NAME_CHANGE_NOT_ALLOWED, "error",
                String.format("Asset Structure Template names must be unique. %s is already in use",
                        template.getName()));

        // The snapshot must be taken before populate, because populate mutates original; a later
        // snapshot would put the new state in both audit values.
        String oldValue = JsonMapper.toJson(original);

        // The stored object receives the incoming fields, so validation sees the stored name and
        // URI combined with the new content.
        populate(template, original);

        templateConformanceService.validate(original);
        metamodelRepository.save(original);

        // Audit arguments are the action, the URI, "NA", the new JSON, then the old JSON.
        audit("UPDATE", original.getUri(), "NA", JsonMapper.toJson(original), oldValue);

        return original;
    }

    @Override
    Template create(Template template) {
        // Only a null name is rejected here; an empty name passes to validation.
        Checks.checkNotNull(template.getName(), Message.BAD_REQUEST, "name", "required");

        // Validation runs before save, so a failed check leaves nothing persisted or audited.
        templateConformanceService.validate(template);

        Template save = metamodelRepository.save(template);

        audit("CREATE", save.getUri(), "NA", JsonMapper.toJson(save), Auditing.BLANK_JSON);

        return save;
    }

    /**
     * Copies seven content fields from the request onto the stored template. Name, URI and
     * identifier are deliberately not copied.
     */
    private void populate(Template from, Template to) {

    	to.setAttributes(from.getAttributes());
    	to.setStructures(from.getStructures());
    	to.setParentUri(from.getParentUri());
        to.setObsolete(from.isObsolete());
        to.setSafetyCritical(from.getSafetyCritical());
        to.setTags(from.getTags());
        to.setDescription(from.getDescription());
    }

    /**
     * Templates are processed in list order. Each is checked for linked assets, then its stored
     * copy, fetched by identifier, is deleted. The audit "old" value is the JSON of the object
     * passed in, not of the stored one.
     */
    @Override
    public void delete(List<Template> templates) {

        for (Template template : templates) {
            String old = JsonMapper.toJson(template);
            String uri = template.getUri();
            if (assetRepository.hasEntitiesWithTemplate(template))
                ServiceCommon.raiseObjectExistsException(template.getName(),
                        "You can't delete an Asset Structure Template that is linked to assets.");

            metamodelRepository.delete(metamodelRepository.findBy(Template.class, template.getIdentifier()));
            audit("DELETE", uri, "NA", Auditing.BLANK_JSON, old);
        }
    }

    /**
     * The class associated with the parent URI picks the delegate: a Part parent goes to the parts
     * service and a Classification parent goes to the classifications service. No parent or any
     * other parent type gives an empty list.
     */
    @Override
    public List<Attribute> getAllAttributes(BaseType type) {
        if (type.getParentUri() != null) {
        	
            Identifier identifier = Identifier.parse(type.getParentUri());
            if (identifier.getAssociatedClass().equals(Part.class)){
            	
                BaseType parentSpec = metamodelRepository.findBy(Part.class, identifier);
                return ((BaseTypes) parts).getAllAttributes(parentSpec);
            }
            
            if (identifier.getAssociatedClass().equals(Classification.class)){
            	
                BaseType parentSpec = metamodelRepository.findBy(Classification.class, identifier);
                return ((BaseTypes) classifications).getAllAttributes(parentSpec);
            }

        }

        return Collections.emptyList();
    }
}
