/*
 * Creates, reads, updates, deletes and queries meters. Each change is checked by the meter
 * conformance service, and writes are recorded as audit entries that hold the meter's JSON before
 * and after the change. A save comes in through the inherited save, which sends it to create or
 * update. An update loads the stored meter, checks the incoming data against it, copies the
 * editable fields across and saves the stored object. Deletion is refused while an asset refers to
 * the meter.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.metamodel.Meter;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Auditing;
import com.ge.ams.me.Meters;
import com.ge.ams.repository.AssetRepository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class MeterService extends SavableService<Meter> implements Meters {
	
	@Autowired
	private AssetRepository assetReposity;
	@Autowired
	private MeterConformanceService meterConformanceService;
	
	@Override
	public Meter get(Meter m) {
		// Only the identifier of the passed meter is used. The inherited save depends on this
		// lookup to choose between update and create.
		return get(m.getIdentifier());
	}
	
	@Override
	public Meter get(Identifier identifier) {
		return metamodelRepository.findBy(Meter.class, identifier);		
	}
	
	@Override
	protected Meter update(Meter dto) {
		
		meterConformanceService.validate(dto);

		// find checks the identity of the dto and of the lookup result, so every edit below is
		// made to the persisted meter and not to the dto.
		Meter meter = find("meter",dto);
		
		validate(meter, dto);
		
		// The snapshot is taken before any setter runs. Below the setters it would record the new
		// values as the old ones.
		String oldValue = ServiceCommon.getJson(meter);
		
		// Only these six fields are copied. The identifier and all other state of the stored meter
		// stay as they were loaded.
		meter.setName(dto.getName());
		meter.setDescription(dto.getDescription());
		meter.setDataType(dto.getDataType());
		meter.setMeterType(dto.getMeterType());
		meter.setUom(dto.getUom());
		meter.setTags(dto.getTags());
		
		metamodelRepository.save(meter);
		
		audit("UPDATE", meter.getUri(), "NA", ServiceCommon.getJson(meter), oldValue);
		
		return meter;
	}
	
	@Override
	public Meter create(Meter meter) {
		
		meterConformanceService.validate(meter);
		
		Meter result = metamodelRepository.save(meter);
		
		// The audit is written only when the repository returned a saved meter. The old value is
		// blank JSON because nothing existed before.
		if (result != null) {
			audit("CREATE", result.getUri(), "NA", ServiceCommon.getJson(result), Auditing.BLANK_JSON);
		}
		
		return result;
	}
	
	@Override
	public void delete(Meter meter) {
		
		ServiceCommon.checkIdentity("meter", meter);
		
		// Asset references are checked before anything is removed, and the meter's name is passed
		// to the reference error.
		if(assetRepository.hasEntities(meter)) {
			ServiceCommon.raiseObjectHasReferenceException(meter.getName(), "You can't delete a Meter when its being used by one or more assets.");
		}	
	
		Identifier identifier = meter.getIdentifier();
		// When the identifier is null, nothing is removed or audited.
		if (identifier != null) {
			
			// The meter is serialized before the delete so that the audit keeps the removed state.
			String oldValue = ServiceCommon.getJson(meter);
			metamodelRepository.delete(meter);
			audit("DELETE", identifier.getUri(), "NA", Auditing.BLANK_JSON, oldValue);
		}
	}
	
	@Override
	public void delete(List<Meter> meters) {
		// Meters are deleted one at a time in list order. A failure on one meter stops the loop
		// before any later meters.
		for (Meter meter : meters) {
			delete(meter);
		}
	}
	
	/**
	 * Queries the list of all the meters that fulfill the QueryParamter
	 * 
	 */
	@Override
	public QueryResult<Meter> query(QueryParameter queryParameter) {

		QueryResult<Meter> queryResult = new QueryResult<Meter>();
		
		Meter resultType=null;
		
		// There are three exclusive modes: by identifier, by name within a range, or everything
		// that matches the parameter. Only the identifier branch keeps the freshly built empty
		// result.
		if(queryParameter.isByIndentifier()){
			resultType =get(queryParameter.getIdentifier());
		} else if (queryParameter.isByName()){
			queryResult = metamodelRepository.findByName(Meter.class, queryParameter.getName(),queryParameter.getRange());
		} else {
			queryResult = metamodelRepository.getAllMeters(queryParameter);
		}
		
		// resultType is set only in the identifier branch. A found meter raises total from its
		// starting value by one, and a miss leaves the result empty.
		if (resultType != null) {
			queryResult.items.add(resultType);
			queryResult.total = queryResult.total+1;
		}
				
		return queryResult;
	}
	
	private void validate(Meter meter, Meter dto) {
		// The stored meter is compared with the dto, and all returned error entries go into one
		// VIOLATED_CONSTRAINTS exception.
		Map<String, Object> errors = meterConformanceService.validate(meter, dto);
		if(!errors.isEmpty()) {
			throw new InternationalizedException(Message.VIOLATED_CONSTRAINTS, errors);
		}
	}
}
