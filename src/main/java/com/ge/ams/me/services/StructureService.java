/*
 * Resolves template structures for an asset. getStructureAssociatedWithAssetIfExists loads the
 * Template named by the asset's templateForStructureUri and searches its structure tree for the
 * structure whose name equals the asset's structureId. getStructuresFromAssetBelow returns the
 * child structures either of the asset's own Template type or of that found structure.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.domain.metamodel.Structure;
import com.ge.ams.domain.metamodel.Template;
import com.ge.ams.me.Assets;
import com.ge.ams.me.Structures;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Utility service for structures
 */
@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class StructureService extends ServiceBase implements Structures {

    @Autowired
    private Assets assetService;


    @Override
    public Structure getStructureAssociatedWithAssetIfExists(Asset asset) {
        String structureId = asset.getStructureId();
        String templateForStructureUri = asset.getTemplateForStructureUri();
        // An asset without a template URI has no associated structure, and null is returned
        // without a repository call.
        if (templateForStructureUri != null) {
            Template template = metamodelRepository.findBy(Template.class, Identifier.parse(templateForStructureUri));
            return getStructure(template.getStructures(), structureId);
        }
        return null;
    }


    /**
     * Depth-first, pre-order search: each node's name is compared before its children are
     * searched, and the first match wins, so with duplicate names the earlier one in that order is
     * returned; null if nothing matches.
     */
    private Structure getStructure(List<Structure> structures, String structureId) {
        for (Structure structure : structures) {
            if (structure.getName().equals(structureId)) {
                return structure;
            }
            Structure found = getStructure(structure.getStructures(), structureId);
            if (found != null) {
                return found;
            }
        }

        return null;
    }


    @Override
    public List<Structure> getStructuresFromAssetBelow(Asset asset) {
        BaseType type = assetService.getType(asset);
        List<Structure> structures = Collections.emptyList();
        // A Template type yields its top-level structures. Otherwise the result is the children of
        // the asset's associated structure, and with neither it is the immutable empty list.
        if (type != null && Template.class.isInstance(type)) {
            structures = ((Template) type).getStructures();
        }else{
            Structure structure = getStructureAssociatedWithAssetIfExists(asset);
            if(structure != null){
                structures = structure.getStructures();
            }
        }

        return structures;
    }

}
