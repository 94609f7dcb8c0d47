/*
 * Persists a tenant's meter definitions as BaseType entities in table meter, where name and name
 * hash are each unique per tenant. Each meter carries a data type, a meter type and a unit of
 * measure. Setters return this for chaining, and self() gives BaseType the instance typed as
 * Meter.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.MeterDeserializer;
import com.ge.ams.domain.json.MeterSerializer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A kind of measurement (meter) that assets can record time-series data for.
 */
@Entity
@Table(name = "meter", uniqueConstraints = {
        @UniqueConstraint(name = "meter_tenant_id_name", columnNames = { "tenant_id", "name" }),
        @UniqueConstraint(name = "meter_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" }) })
@JsonSerialize(using = MeterSerializer.class)
@JsonDeserialize(using = MeterDeserializer.class)
public class Meter extends BaseType {

    // The data type is stored under its Primitive constant name, so stored rows do not depend on
    // the enum's ordinal order.
    @Enumerated(EnumType.STRING)
    @Column(name = "data_type")
    private Primitive dataType;

    @Column(name = "meter_type")
    private String meterType;

    @Column(name = "uom")
    private String uom;

    protected Meter() {
    }

    public Meter(Identifier identifier, String name) {
        super(identifier);
        // A null name leaves the name unset instead of passing null to setName.
        if (name != null) {
            setName(name);
        }
    }

    @Override
    protected Meter self() {
        return this;
    }

    public Primitive getDataType() {
        return dataType;
    }

    public Meter setDataType(Primitive dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getMeterType() {
        return meterType;
    }

    public Meter setMeterType(String meterType) {
        this.meterType = meterType;
        return this;
    }

    public String getUom() {
        return uom;
    }

    public Meter setUom(String uom) {
        this.uom = uom;
        return this;
    }
}
