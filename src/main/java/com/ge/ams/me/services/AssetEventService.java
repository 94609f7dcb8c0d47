/*
 * Manages the links between assets and events through AssetEventRepository. Reads need both an
 * asset and an event URI, create and attach save a link, and attach also records a CREATE audit
 * entry holding the event's JSON when that event can be found. Updates are unsupported. validate
 * asks AssetConformanceService for errors and turns a non-empty result into an exception.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.Checks;
import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.event.AssetEvent;
import com.ge.ams.domain.event.Event;
import com.ge.ams.me.AssetEvents;
import com.ge.ams.me.Auditing;
import com.ge.ams.repository.AssetEventRepository;
import com.ge.ams.repository.AssetRepository;
import com.ge.ams.repository.EventRepository;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class AssetEventService extends SavableService<AssetEvent> implements AssetEvents {
	@Autowired
	private AssetEventRepository assetEventRepository;
	
	@Autowired
	private AssetConformanceService assetConformanceService;
	
	@Autowired
	private AssetRepository assetRepository;
	
	@Autowired
	private EventRepository eventRepository;
	
    @Override
	public AssetEvent get(AssetEvent ae) {
        // Both URIs are required because a link is looked up by the asset and event pair.
        Checks.checkNotNull(ae.getAssetUri(), Message.INVALID_ARGUMENT, new Object[]{"AssetEvent", "Asset Uri required"});
        Checks.checkNotNull(ae.getEventUri(), Message.INVALID_ARGUMENT, new Object[]{"AssetEvent", "Event Uri required"});
		return assetEventRepository.get(ae.getAssetUri(), ae.getEventUri());
	}

    @Override
	public AssetEvent update(AssetEvent domainObject) {
        // Links can only be created or read, never changed in place.
        throw new UnsupportedOperationException();
    }

    @Override  
	public AssetEvent create(AssetEvent ae) {
		return assetEventRepository.save(ae.getAssetUri(), ae.getEventUri());
	}

    @Override
	public List<AssetEvent> get(Identifier assetIdentifier) {
		return assetEventRepository.get(assetIdentifier.getUri());
	}

    @Override
	public void attach(Identifier assetIdentifier, AssetEvent ae) {
		assetEventRepository.save(ae.getAssetUri(), ae.getEventUri());

        // The link is saved before the event is loaded, so an event that cannot be found still
        // leaves a saved link but no audit entry.
        Event event = eventRepository.findByUri(ae.getEventUri());
        if(event!=null) {
        audit("CREATE", assetIdentifier.getUri() + "/event", "NA",
                ServiceCommon.getJson(event), Auditing.BLANK_JSON);
        }
    }

    @Override
    public void validate(Identifier identifier, String eventUri)  {
    	Map<String, Object> errors = assetConformanceService.validateAssetEvent(identifier,eventUri);
        // Any reported error, such as an unknown asset or event, becomes an UNPROCESSABLE_ENTITY
        // exception carrying the whole map.
        if (MapUtils.isNotEmpty(errors)) {
            // internalizes error for 422
            throw new InternationalizedException(Message.UNPROCESSABLE_ENTITY,errors);
        }
    }
}
