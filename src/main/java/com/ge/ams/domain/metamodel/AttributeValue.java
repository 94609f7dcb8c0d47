/*
 * Stores one attribute value as a row with one column per storage kind. The constructor serializes
 * the raw value through the attribute and writes it into at most one column, chosen by the value's
 * runtime type. getValue reads it back from the first non-null column. A serialized value of any
 * other type fills no column and reads back as null.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.common.Checks;
import com.ge.ams.domain.asset.Binary;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One value of a type's {@link Attribute}, stored in the column that fits its kind.
 * The field names are used in JPQL (see SingleQValue).
 */
@Entity
@Table(name = "attribute_value")
public class AttributeValue {

    private static final int STRING_VALUE_LENGTH = 255;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    @JoinColumn(name = "attribute_id")
    private Attribute attribute;

    @Column(name = "number_value")
    private Double number_value;

    @Column(name = "string_value", length = STRING_VALUE_LENGTH)
    private String string_value;

    @Column(name = "boolean_value")
    private Boolean boolean_value;

    @Lob
    @Column(name = "binary_value")
    private String binary_value;

    public AttributeValue() {
    }

    public AttributeValue(Attribute attribute, Object rawValue) {
        this.attribute = attribute;
        // A null raw value skips serialization and leaves every column null, so getValue returns
        // null.
        Object value = (rawValue == null) ? null : attribute.serialize(rawValue);
        if (value instanceof Binary) {
            this.binary_value = ((Binary) value).getValue();
        } else if (value instanceof String) {
            // Rejects strings longer than the 255-character column, reporting the attribute's
            // name.
            Checks.checkCharLimit((String) value, attribute.getName(), STRING_VALUE_LENGTH);
            this.string_value = (String) value;
        } else if (value instanceof Boolean) {
            this.boolean_value = (Boolean) value;
        } else if (value instanceof Number) {
            this.number_value = ((Number) value).doubleValue();
        }
    }

    public Object getValue() {
        // Reads the columns in the order number, string, boolean, binary; the constructor fills at
        // most one, so the first non-null column holds the value.
        if (number_value != null) {
            return number_value;
        } else if (string_value != null) {
            return string_value;
        } else if (boolean_value != null) {
            return boolean_value;
        } else {
            // The stored binary text is wrapped in a new Binary on each call.
            return (binary_value == null) ? null : new Binary(binary_value);
        }
    }
}
