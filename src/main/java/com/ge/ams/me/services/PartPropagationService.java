/*
 * After a part is updated, queues async work so that assets pick up the newly added attribute
 * names and a part change event is generated. First it sends an asset update message with the
 * added names. Then it creates an attribute change event of the part-change type and queues
 * generation of that event with no attribute list. Nothing is sent when the request turns
 * validation off. Any failure is logged and raised as an internal server error.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.event.Event;
import com.ge.ams.domain.metamodel.Part;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.me.EventTypes;
import com.ge.ams.me.Events;
import com.ge.ams.me.async.AsyncEventUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class PartPropagationService extends ServiceBase  {

	@Autowired
	private AsyncEvents asyncService;
	@Autowired
	private EventTypes eventTypeService;
    @Autowired 
    private Events eventService;

	public void propagateAttributesToAsset(Part part, List<String> additions) {
		if(noValidationRequired()){
			return;
		}
		
		try {
			AsyncEventUtils.createAssetUpdateEvent(part, additions, asyncService);
			Event event = eventService.createAttributeChangeEvent(part, eventTypeService.getPartChangeEventTypeUri());
			// The attribute list is null here. PartService sends the same kind of message with the
			// names of attributes whose required flag changed.
			AsyncEventUtils.createEventGenerationEvent(part, event.getUri(), null, asyncService);

		} catch (Exception e) {
			logger.error(e, part.getUri(), "Failed to send async message after updating Part Number.");
			ServiceCommon
					.raiseInternalServerException(e, part.getUri(), "Failed to update the part number.");
		}
	}

}
