/*
 * Adds newly defined attributes to every stored asset of a type, working in pages of
 * AssetUpdateCommand.UPDATE_SIZE. It first restores the command's tenant and user and picks the
 * attribute definitions to add. It then loads each page of assets and inserts the attributes each
 * asset lacks. Only the assets it changed are saved and audited.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.Classification;
import com.ge.ams.me.Classifications;
import com.ge.ams.me.services.ServiceCommon;
import com.ge.ams.repository.AssetRepository;
import com.ge.ams.repository.MetamodelRepository;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class AssetUpdateCommandExecutor extends CommandCallbackBase<AssetUpdateCommand> {

	@Autowired
	private MetamodelRepository metamodelRepository;
	
	@Autowired
	private AssetRepository assetRepository;
	
	@Autowired
	private Classifications classService;
	
	@Override
	public void executeCommand(AssetUpdateCommand command) {
		this.setup(command);

		AssetQueryParameters param = new AssetQueryParameters()
                .setTypeUri(command.getUri());
        long total = assetRepository.countBy(param);

        // With no assets of the type, no attributes are looked up and nothing is saved.
        if(total > 0) {

			List<Attribute> attributesToAdd = Lists.newArrayList();

			Identifier id = Identifier.parse(command.getUri());
			if (id.getAssociatedClass() == Classification.class) {
				Classification classification = metamodelRepository.findBy(Classification.class, Identifier.parse(command.getUri()));
				if (classification != null) {
					attributesToAdd = classService.getAdditionalAttributes(command.getAdditions(), classification);
				}
			} 
			// Falls back to a plain lookup of the named attributes when the type is not a
			// classification, is not found, or the service returned none.
			if(attributesToAdd == null || attributesToAdd.size()==0){
			    attributesToAdd = metamodelRepository.findAttributesByUri(command.getUri(), command.getAdditions());
            }

			long offset = 0;
	        // Pages are half-open ranges [offset, end). For total 2500 they are items=0-999,
	        // 1000-1999 and 2000-2499; for total 300 there is a single items=0-299.
	        long end = total - AssetUpdateCommand.UPDATE_SIZE >= 0 ? AssetUpdateCommand.UPDATE_SIZE : total - offset;
	        while(offset < total) {
	        	List<Asset> entities = assetRepository.getEntities(command.getUri(), new Range("items=" + offset + "-" + (end - 1), total));
				for (Asset asset : entities) {
					String oldValue = ServiceCommon.getJson(asset);
					boolean modified = false;
					for (Attribute attribute : attributesToAdd) {
						// Attributes are keyed by lowercase name. An asset that already has one
						// keeps its own value, so running the command again changes nothing.
						if (!asset.getAttributes().containsKey(attribute.getLowerCaseName())) {
                            asset.getAttributes().put(attribute.getLowerCaseName(), attribute.clone());
							modified = true;
						}
					}

					if (modified) {
						assetRepository.save(asset);
						this.audit("UPDATE", asset.getUri(), "NA", ServiceCommon.getJson(asset), oldValue, command);
					}
				}
				offset = end;
	        	end = total - offset >= AssetUpdateCommand.UPDATE_SIZE ? end + AssetUpdateCommand.UPDATE_SIZE : total;
	        }
        }
        
	}

}
