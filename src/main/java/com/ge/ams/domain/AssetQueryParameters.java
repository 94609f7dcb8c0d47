/*
 * Collects asset search criteria through chained setters that each return this. Most criteria are
 * held as Value wrappers. The string setters for type, parent, name, meter and state turn the
 * literal "null", in any letter case, into a Value whose flag is true; every other input keeps a
 * false flag. Attribute filters build up in one OrQParam: each addAttributeValues call parses its
 * strings into operator-tagged QValues and adds one AttributeValueQParam per attribute.
 */
package com.ge.ams.domain;

import com.ge.ams.common.util.Range;
import com.ge.ams.domain.metamodel.Primitive;
import com.ge.ams.domain.query.AndQValue;
import com.ge.ams.domain.query.AttributeValueQParam;
import com.ge.ams.domain.query.Operator;
import com.ge.ams.domain.query.OrQParam;
import com.ge.ams.domain.query.QParam;
import com.ge.ams.domain.query.QValue;
import com.ge.ams.domain.query.SingleQValue;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

/**
 * This class acts as a container for search parameters
 */
public class AssetQueryParameters {
    /**
     * Sentinel compared case-insensitively, so "NULL" and "Null" match too.
     */
    public static final String NULL = "null";

    /**
     * Every criterion starts as a Value with null content and a false flag; tags is the exception
     * and starts with an empty list.
     */
    private Value<String> typeUri = new Value<>(null, false);
    private Value<String> name = new Value<>(null, false);
    private Value<Range> range = new Value<>(null, false);
    private Value<List<String>> tags = new Value<>(Collections.emptyList(), false);
    /**
     * Each addAttributeValues call adds to this same object, and isAttributeValueQuery reads its
     * size.
     */
    private QParam attributeValueQParam = new OrQParam();
    private Value<String> parentUri = new Value<>(null, false);
    private Value<String> meterUri = new Value<>(null, false);
    private Value<Boolean> empty = new Value<>(null, false);
    private Value<String> eventType = new Value<>(null, false);
    private Value<String> eventId = new Value<>(null, false);
    private Value<String> stateUri = new Value<>(null, false);
    /**
     * Unlike the other criteria, groups is a plain list and stays null until setGroups is called.
     */
    private List<String> groups;

    public Value<Range> getRange() {
        return range;
    }

    public AssetQueryParameters setRange(Range range) {
        // A range is always stored with a false flag; there is no "null" sentinel handling here.
        this.range = new Value<>(range, false);
        return this;
    }

    public Value<String> getTypeUri() {
        return typeUri;
    }

    public AssetQueryParameters setTypeUri(final String typeUri) {
        // Example: "NULL" becomes Value("null", true), "pump" becomes Value("pump", false), and a
        // null argument is stored as Value(null, false).
        this.typeUri = NULL.equalsIgnoreCase(typeUri) ? new Value<>(NULL, true) : new Value<>(typeUri, false);
        return this;
    }

    public Value<String> getParentUri() {
        return parentUri;
    }

    public AssetQueryParameters setParentUri(final String parentUri) {
        this.parentUri = NULL.equalsIgnoreCase(parentUri) ? new Value<>(NULL, true) : new Value<>(parentUri, false);
        return this;
    }

    public Value<String> getName() {
        return name;
    }

    public AssetQueryParameters setName(final String name) {
        this.name = NULL.equalsIgnoreCase(name) ? new Value<>(NULL, true) : new Value<>(name, false);
        return this;
    }

    public Value<List<String>> getTags() {
        return tags;
    }

    /**
     * The caller supplies the flag directly instead of relying on the "null" sentinel.
     */
    public AssetQueryParameters setTags(final List<String> tags, final boolean isNull) {
        this.tags = new Value<>(tags, isNull);
        return this;
    }

    public Value<String> getMeterUri() {
        return meterUri;
    }

    public AssetQueryParameters setMeterUri(final String meterUri) {
        this.meterUri = NULL.equalsIgnoreCase(meterUri) ? new Value<>(NULL, true) : new Value<>(meterUri, false);
        return this;
    }

    public Value<Boolean> getEmpty() {
        return empty;
    }

    public AssetQueryParameters setEmpty(final Boolean empty) {
        // Any Boolean, including null, is stored with a false flag.
        this.empty = new Value<>(empty, false);
        return this;
    }

    public QParam getAttributeValues() {
        return attributeValueQParam;
    }

    /**
     * Each map entry goes through the single-attribute overload, so an entry with a null name or
     * an empty list adds nothing.
     */
    public AssetQueryParameters addAttributeValues(final Map<String, List<String>> nameValues) {
        for (final Map.Entry<String, List<String>> entry : nameValues.entrySet()) {
            addAttributeValues(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public AssetQueryParameters addAttributeValues(final String attributeName, final List<String> values) {
        // CollectionUtils.isEmpty treats a null list as empty, so both cases return without
        // touching attributeValueQParam.
        if (attributeName == null || CollectionUtils.isEmpty(values)) {
            return this;
        }

        List<QValue> qvalues = Lists.newArrayList();
        for (String value : values) {
            // Each string picks its own operator; a string whose operator is not EQ, LE, GE or
            // LIKE falls to default and is dropped.
            Operator op = Operator.from(value);
            switch (op) {
                case EQ:
                    Value<List<Object>> wrappedValue = null;
                    // The "null" sentinel becomes an EQ over an empty list with a true flag; other
                    // strings are converted by Primitive.UNDEFINED.queryValues.
                    if (NULL.equalsIgnoreCase(value)) {
                        wrappedValue = new Value<>(Collections.emptyList(), true);
                    } else if (value != null) {
                        wrappedValue = new Value<>(Primitive.UNDEFINED.queryValues(value), false);
                    }
                    qvalues.add(new SingleQValue(Operator.EQ, wrappedValue));
                    break;
                case LE:
                    // For LE, GE and LIKE the operator's getValue takes the operand out of the
                    // string, and it is wrapped in a one-element list.
                    qvalues.add(new SingleQValue(Operator.LE, new Value<>(Arrays.asList(Operator.LE.getValue(value)), false)));
                    break;
                case GE:
                    qvalues.add(new SingleQValue(Operator.GE, new Value<>(Arrays.asList(Operator.GE.getValue(value)), false)));
                    break;
                case LIKE:
                    qvalues.add(new SingleQValue(Operator.LIKE, new Value<>(Arrays.asList(Operator.LIKE.getValue(value)), false)));
                    break;
                default:
                    break;
            }
        }

        // One parsed value is added as it is; two or more are grouped in one AndQValue under the
        // same attribute name; zero adds nothing.
        if (qvalues.size() == 1) {
            attributeValueQParam.add(new AttributeValueQParam(attributeName, qvalues.get(0)));
        } else if (qvalues.size() > 1) {
            attributeValueQParam.add(new AttributeValueQParam(attributeName, new AndQValue(qvalues)));
        }
        return this;
    }

    /**
     * True once any attribute filter has been added to the shared parameter.
     */
    public boolean isAttributeValueQuery() {
        return attributeValueQParam.size() > 0;
    }

    public Value<String> getEventType() {
        return eventType;
    }

    public AssetQueryParameters setEventType(final String eventType) {
        // Unlike setName, the string "null" gets no sentinel handling here or in setEventId; it is
        // stored with a false flag.
        this.eventType = new Value<>(eventType, false);
        return this;
    }

    public Value<String> getEventId() {
        return eventId;
    }

    public AssetQueryParameters setEventId(final String eventId) {
        this.eventId = new Value<>(eventId, false);
        return this;
    }

    public Value<String> getState() {
        return stateUri;
    }

    public AssetQueryParameters setState(final String stateUri) {
        this.stateUri = NULL.equalsIgnoreCase(stateUri) ? new Value<>(NULL, true) : new Value<>(stateUri, false);
        return this;
    }

    public AssetQueryParameters setGroups(List<String> groups) {
        this.groups = groups;
        return this;
    }

    public List<String> getGroups() {
        return groups;
    }
}
