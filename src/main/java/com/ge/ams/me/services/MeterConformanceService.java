/*
 * Validates meters in two separate modes. The one-argument form, used before a save, checks the
 * URI against other tenants and rejects another meter with the same name. The two-argument form
 * compares a stored meter with an incoming dto. It records an error when name, data type, meter
 * type or unit of measure changed while assets still use the meter. Both forms return an empty map
 * when noValidationRequired is true.
 */
package com.ge.ams.me.services;

import com.ge.ams.domain.metamodel.Meter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
public class MeterConformanceService extends ServiceBase {

    public Map<String, Object> validate(Meter meter) {
        Map<String, Object> errors = new HashMap<>();

        if (noValidationRequired())
            return errors;

        metamodelRepository.validateIfUriExistsInAnotherTenant(Meter.class, meter.getIdentifier());
        validateUniqueName(meter, errors);
        return errors;
    }

    /**
     * This form performs no tenant or uniqueness check; it only guards changes to a meter that is
     * in use.
     */
    public Map<String, Object> validate(Meter meter, Meter dto) {
        Map<String, Object> errors = new HashMap<>();

        if (noValidationRequired())
            return errors;

        this.validateMeterChange(meter, dto, errors);
        return errors;
    }

    private void validateUniqueName(Meter meter, Map<String, Object> errors) {
        // A duplicate name is reported by raising through ServiceCommon rather than by adding to
        // the errors map. A match with the meter's own URI is ignored.
        List<Meter> items = metamodelRepository.findByName(Meter.class, meter.getName());
        for (Meter item : items) {
            if (!item.getUri().equals(meter.getUri())) {
                ServiceCommon.raiseObjectExistsException(meter.getName(), meter.getName() + " already exists.");
            }
        }
    }
    private void validateMeterChange(Meter meter, Meter dto, Map<String, Object> errors) {
        boolean objectChanged = this.isObjectChanged(dto, meter);
        // The asset lookup runs only when a compared field actually changed.
        if (objectChanged && this.assetRepository.hasEntities(meter)) {
            this.updateErrorMap(errors, meter.getName(), "You can't edit a Meter when its being used by one or more assets.");
        }
    }

    private boolean isObjectChanged(Meter dto, Meter meter) {
        if (this.propEquals(meter.getName(), dto.getName())
                && this.propEquals(meter.getDataType(), dto.getDataType())
                && this.propEquals(meter.getMeterType(), dto.getMeterType())
                && this.propEquals(meter.getUom(), dto.getUom()))
            return false;
        return true;
    }

    private boolean propEquals(Object first, Object second) {
        if (null == first && null == second) {
            return true;
        }
        if (null != first && null != second) {
            return first.equals(second);
        }
        return false;
    }

    private void updateErrorMap(Map<String, Object> errors,
                                String key,
                                String errorMessage) {
        // Messages for the same key are joined with "; ". An existing "A" plus a new "B" becomes
        // "A; B".
        Object value = errors.get(key);
        if (null != value) {
            value = value + "; " + errorMessage;
        } else {
            value = errorMessage;
        }
        errors.put(key, value);
    }
}
