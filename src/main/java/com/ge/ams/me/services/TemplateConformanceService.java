/*
 * Validates an Asset Structure Template before it is stored. It first checks the template's URI
 * against other tenants, then checks that no other template has the same name. A non-empty parent
 * URI must resolve to a Classification or Part that is not obsolete. Finally the structure tree is
 * walked depth-first, and each structure that names a specification is checked by four rules. The
 * specificationCode map is filled once after construction and supplies the readable type label
 * used in every "obsolete" message.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.me.TemplateConformance;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Contains all business rules and validation logic.
 */
@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class TemplateConformanceService extends ServiceBase implements TemplateConformance {
    /**
     * Keyed by the exact runtime class of the resolved specification, so a class not put here
     * yields null, which String.format prints as "null" in the message.
     */
    Map<Class, String> specificationCode = new HashMap<Class, String>();

    /**
     * Runs once after injection and before any validate call, so the labels exist by the time an
     * error message is built.
     */
    @PostConstruct
    private void init() {
        specificationCode.put(Classification.class, "Classification");
        specificationCode.put(Part.class, "Part Number");
        specificationCode.put(Template.class, "Asset Structure Template");
    }

    @Override
    public void validate(Template template) {
        // When noValidationRequired reports true, no check below runs at all, including the tenant
        // and name checks.
        if (noValidationRequired())
            return;

        // The cross-tenant URI check comes before the other checks, so it is the first failure
        // reported.
        metamodelRepository.validateIfUriExistsInAnotherTenant(Template.class, template.getIdentifier());

        validateUniqueName(template);

        // If parent uri is not empty it should reference an existing classification or part
        String parentUri = template.getParentUri();
        // A null or empty parent URI means the template is not tied to a specification, and all
        // parent checks are skipped.
        if (!Strings.isNullOrEmpty(parentUri)) {
            BaseType specification = getType(parentUri);
            Checks.checkNotNull(specification, Message.INVALID_ARGUMENT, template.getName(),
                    parentUri + " is not a valid specification");

            // getType can resolve a Template URI, but a Template is rejected here as a parent;
            // only Classification or Part passes.
            Checks.check(Classification.class.isInstance(specification) || Part.class.isInstance(specification),
                    Message.INVALID_ARGUMENT, template.getName(), parentUri + " is not a valid specification");

            Checks.check(!specification.isObsolete(), Message.INVALID_ARGUMENT, template.getName(),
                    String.format("You can't link an obsolete %s to an Asset Structure Template",
                            specificationCode.get(specification.getClass())));
        }

        // Top-level structures start the recursive walk; their nested structures are reached
        // inside the private validate.
        List<Structure> structures = template.getStructures();

        validate(structures);

    }

    /**
     * Looks up every template with the same name and fails if any has a different URI. A re-save
     * of the same template therefore does not clash with itself.
     */
    private void validateUniqueName(Template template) {
        List<Template> items = metamodelRepository.findByName(Template.class, template.getName());

        for (Template item : items) {
            if (!item.getUri().equals(template.getUri()))
                ServiceCommon.raiseObjectExistsException("error",
                        String.format("Asset Structure Template names must be unique. %s is already in use",
                                template.getName()));
        }
    }

    /**
     * Depth-first over the tree. Sub-structures are read before the checks because two rules need
     * them, and the recursion at the end still runs when a structure has no specification, so its
     * descendants are checked too.
     */
    private void validate(List<Structure> structures) {
        for (Structure structure : structures) {
            List<Structure> subStructures = structure.getStructures();
            if (!Strings.isNullOrEmpty(structure.getSpecificationUri())) {
                BaseType specification = getType(structure.getSpecificationUri());
                Checks.checkNotNull(specification, Message.INVALID_ARGUMENT, structure.getName(),
                        "A valid specification is required at structure level.");

                Checks.check(!specification.isObsolete(), Message.INVALID_ARGUMENT, structure.getName(),
                        String.format("You can't link an obsolete %s to an Asset Structure Template",
                                specificationCode.get(specification.getClass())));

                // The quantity rule runs first, then the alternate rules, then the two child
                // rules. For a non-serialized Part, a bad quantity is reported before an illegal
                // child.
                validateQuantityOnStructure(structure, specification);
                validateAndAlternates(structure, specification);
                validateStructureDoesNotHaveStructures(structure, specification, subStructures);
                validateNonSerializedPartsDoesNotHaveStructures(structure, specification, subStructures);
            }
            validate(subStructures);
        }
    }

    /**
     * Identifier.from turns the URI into a BaseType whose runtime class names the type. That class
     * and its identifier drive the repository lookup, which callers treat as possibly null.
     */
    private BaseType getType(String uri) {
        BaseType type = Identifier.from(uri);
        return metamodelRepository.findBy(type.getClass(), type.getIdentifier());
    }

    /**
     * Only a Part that is not serialized must be a leaf; serialized Parts and Classifications may
     * have child structures.
     */
    private void validateNonSerializedPartsDoesNotHaveStructures(Structure structure, BaseType specification,
            List<Structure> subStructures) {
        if (Part.class.isInstance(specification)) {
            Part part = (Part) specification;
            if (!part.isSerialized()) {
                Checks.check(subStructures.isEmpty(), Message.INVALID_ARGUMENT, structure.getName(),
                        "You can't add a child element to a non-serialized Part Number.");
            }
        }
    }

    /**
     * A structure whose specification is another Template must have no children of its own.
     */
    private void validateStructureDoesNotHaveStructures(Structure structure, BaseType specification,
            List<Structure> subStructures) {
        if (Template.class.isInstance(specification))
            Checks.check(subStructures.isEmpty(), Message.INVALID_ARGUMENT, structure.getName(),
                    "You can't add a child element to Asset Structure Template.");
    }

    /**
     * The Part-only check sits inside the loop, so a structure with an empty alternate list passes
     * whatever its specification type is. Each alternate URI is always looked up as a Part and
     * must exist and not be obsolete.
     */
    private void validateAndAlternates(Structure structure, BaseType specification) {
        List<String> alternateUri = structure.getAlternate();
        for (String uri : alternateUri) {
            Checks.check(Part.class.isInstance(specification), Message.INVALID_ARGUMENT, structure.getName(),
                    "Alternates are allowed only with Part as specification");

            Part alternate = metamodelRepository.findBy(Part.class, Identifier.parse(uri));
            Checks.checkNotNull(alternate, Message.INVALID_ARGUMENT, structure.getName(),
                    String.format("Alternate part number '%s' doesn't exist.", uri));

            Checks.check(!alternate.isObsolete(), Message.INVALID_ARGUMENT, structure.getName(),
                    String.format("You can't link an obsolete %s to an Asset Structure Template",
                            specificationCode.get(alternate.getClass())));
        }
    }

    /**
     * Only non-serialized Parts need a quantity. For example, a quantity of null or 0 is rejected
     * and 1 is accepted; serialized Parts and other specification types are not checked.
     */
    private void validateQuantityOnStructure(Structure structure, BaseType specification) {
        if (Part.class.isInstance(specification) && !((Part) specification).isSerialized())
            Checks.check(structure.getQuantity() != null && structure.getQuantity() > 0, Message.INVALID_ARGUMENT,
                    structure.getName(), "quantity for non serialized parts has to be 1 or greater");
    }

}
