/*
 * Links assets of a type to an event in pages of EventGenerationCommand.UPDATE_SIZE, after
 * restoring the command's tenant and user. An asset on a page is linked when the event URI is set
 * and the attribute filter passes. Assets are read but never saved.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.AssetQueryParameters;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.repository.AssetRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class EventGenerationCommandExecutor extends CommandCallbackBase<EventGenerationCommand> {

    @Autowired
    private AssetRepository assetRepository;

    @Override
    public void executeCommand(EventGenerationCommand command) {
        this.setup(command);


        AssetQueryParameters param = new AssetQueryParameters()
                .setTypeUri(command.getUri());
        long total = assetRepository.countBy(param);

        if(total > 0) {

            String eventUri = command.getEventUri();

            long offset = 0;
            // Uses the same paging as the asset update: for total 1200 the ranges are items=0-999
            // and items=1000-1199.
            long end = total - EventGenerationCommand.UPDATE_SIZE >= 0 ? EventGenerationCommand.UPDATE_SIZE : total - offset;
            while(offset < total) {
                List<Asset> entities = assetRepository.getEntities(command.getUri(), new Range("items=" + offset + "-" + (end - 1), total));
                for (Asset asset : entities) {

                    boolean shouldCreateAssociation = command.getAttributeNames() == null || this.attributeFoundInAsset(asset, command.getAttributeNames());

                    // A null event URI still pages through every asset but creates no links.
                    if (eventUri != null && shouldCreateAssociation) {
                        createAssetEventAssociation(asset, eventUri);
                    }
                }
                offset = end;
                end = total - offset >= EventGenerationCommand.UPDATE_SIZE ? end + EventGenerationCommand.UPDATE_SIZE : total;
            }
        }

    }

    /**
     * Returns true as soon as the asset has any one of the names; an empty list yields false.
     */
    private boolean attributeFoundInAsset(Asset asset, List<String> attributeNames) {
        for(String attributeName : attributeNames) {
            if(asset.getAttribute(attributeName)!=null) {
                return true;
            }
        }
        return false;
    }

}
