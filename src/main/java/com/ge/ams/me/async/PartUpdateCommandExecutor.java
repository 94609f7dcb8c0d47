/*
 * Copies the required flag of changed classification attributes onto every part that references
 * the classification, in pages sized by AssetUpdateCommand.UPDATE_SIZE. It restores the command's
 * tenant and user and loads the current attribute definitions by name. It then pages through the
 * parts and updates matching attributes. Each part it touched is saved and audited.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.me.audit.AuditService;
import com.ge.ams.me.services.ServiceCommon;
import com.ge.ams.repository.MetamodelRepository;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class PartUpdateCommandExecutor extends CommandCallbackBase<PartUpdateCommand> {

    @Autowired
    private AsyncEvents eventService;

    @Autowired
    private MetamodelRepository metamodelRepository;

    @Autowired
    private AuditService auditService;

    @Override
    public void executeCommand(PartUpdateCommand command) {

        this.setup(command);

        // The count and the paged query receive the same class, identifier and empty list, so the
        // ranges are built over the parts that query returns.
        long total = metamodelRepository.countByClassificationReference(Part.class, Identifier.parse(command.getUri()), Lists.<String>newLinkedList());
        if(total > 0) {

            List<Attribute> attributesToChangeRequireConstraints = metamodelRepository.findAttributesByUri(command.getUri(), command.getRequiredConstraints());
            long offset = 0;
            // Batches reuse the asset update page size; for total 1500 the ranges are items=0-999
            // and items=1000-1499.
            long end = total - AssetUpdateCommand.UPDATE_SIZE >= 0 ? AssetUpdateCommand.UPDATE_SIZE : total - offset;
            while(offset < total) {
                QueryResult<Part> queryResult = metamodelRepository.findByClassificationReference(
                        Part.class, Identifier.parse(command.getUri()),
                        Lists.<String>newLinkedList(),
                        new Range("items=" + offset + "-" + (end - 1), total)
                );
                for (Part part : queryResult.items) {
                    String oldValue = ServiceCommon.getJson(part);

                    boolean modified = false;

                    for (Attribute attributeToChange : attributesToChangeRequireConstraints) {
                        // Matches by exact name, unlike the lowercase match in the asset update; a
                        // part without the attribute is left alone.
                        Attribute attr = part.getAttribute(attributeToChange.getName());
                        if (attr != null) {
                            // only the required flag of the attribute is updated
                            attr.setRequired(attributeToChange.getRequired());
                            // Set whenever the attribute exists, even if its flag already matched,
                            // so such parts are still saved and audited.
                            modified = true;
                        }
                    }

                    if (modified) {
                        metamodelRepository.save(part);
                        this.audit("UPDATE", part.getUri(), "NA", ServiceCommon.getJson(part), oldValue, command);
                    }
                }
                offset = end;
                end = total - offset >= AssetUpdateCommand.UPDATE_SIZE ? end + AssetUpdateCommand.UPDATE_SIZE : total;
            }

        }

    }

}
