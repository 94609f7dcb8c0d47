package com.ge.ams.me;

import com.ge.ams.domain.metamodel.Attribute;
import com.ge.ams.domain.metamodel.BaseType;

import java.util.List;

/**
 * BaseTypes
 *
 */
public interface BaseTypes {

    /**
     * Gets inherited attributes of the given base type from parents
     * @param aBaseType Base Type
     * @return list of all baseTypes' attributes
     */
    public List<Attribute> getAllAttributes(BaseType aBaseType);

}
