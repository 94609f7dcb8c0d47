/*
 * Shared base for command callbacks: it restores the command's tenant and user into
 * RequestContext, writes audit records and links assets to events. Subclasses call setup before
 * any other work, so code on the worker thread that reads RequestContext sees the command's tenant
 * and user.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.domain.event.AssetEvent;
import com.ge.ams.me.AssetEvents;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.EventTypes;
import com.ge.ams.me.audit.AuditService;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class CommandCallbackBase<T extends Command> implements CommandCallback<T> {

    @Autowired
    private AuditService auditService;

    @Autowired
    private AssetEvents assetEventService;

    @Autowired
    private EventTypes eventTypeService;

    protected void setup(T command)

    {
        RequestContext.put("X-Tenant", command.getTenantId());
        RequestContext.put("X-Remote-User", command.getUserId());
    }
    private void audit(AuditQueueRecord record) {
        auditService.audit(record);
    }
    protected void audit(String action,
                         String identifier,
                         String reason,
                         String newValue,
                         String oldValue,
                         T command) {
        // The user and tenant come from the command rather than from RequestContext, and every
        // record uses Auditing.DEFAULT_VERSION_ID.
        audit(new AuditQueueRecord(
                action,
                identifier,
                command.getUserId(),
                command.getTenantId(),
                reason,
                Auditing.DEFAULT_VERSION_ID,
                newValue,
                oldValue));
    }
    /**
     * Builds an AssetEvent from the asset's URI and the event URI, attaches it under the
     * identifier parsed from that asset URI, and returns it.
     */
    protected AssetEvent createAssetEventAssociation(Asset asset, String eventUri) {

        // associate the asset with the event ...
        AssetEvent assetEvent = new AssetEvent();
        assetEvent.setAssetUri(asset.getUri());
        assetEvent.setEventUri(eventUri);
        assetEventService.attach(Identifier.parse(asset.getUri()), assetEvent);
        return assetEvent;

    }
}
