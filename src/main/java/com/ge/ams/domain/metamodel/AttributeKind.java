/*
 * Represents an attribute's value kind as either a Primitive or a referenced type uri; the
 * factories never set both. The JSON form is the lowercase primitive name or the type uri, and
 * fromJsonRepresentation maps it back by trying an upper-cased Primitive name first. Conversion,
 * serialization and deserialization all delegate to the primitive, falling back to
 * Primitive.UNDEFINED when none is set. Equality and hashing use both fields.
 */
package com.ge.ams.domain.metamodel;

import java.util.Objects;

/**
 * The kind of the values of an {@link Attribute}: a {@link Primitive}, or none yet (a logical attribute to be typed later).
 */
public final class AttributeKind {

    final Primitive primitive;

    /** The uri of a referenced type, for kinds that are not primitives. */
    final String type;

    private AttributeKind(Primitive primitive, String type) {
        this.primitive = primitive;
        this.type = type;
    }

    public static AttributeKind from(Primitive primitive) {
        return new AttributeKind(primitive, null);
    }

    /** Inverse of {@link #toJsonRepresentation()}. */
    public static AttributeKind fromJsonRepresentation(String representation) {
        if (representation == null) {
            return from(null);
        }
        try {
            // Example: "boolean" becomes Primitive.BOOLEAN; text that names no constant throws
            // here and is kept as a type uri below.
            return from(Primitive.valueOf(representation.toUpperCase()));
        } catch (IllegalArgumentException e) {
            return new AttributeKind(null, representation);
        }
    }

    public String toJsonRepresentation() {
        return (primitive != null) ? primitive.name().toLowerCase() : type;
    }

    private Primitive primitiveOrUndefined() {
        return (primitive != null) ? primitive : Primitive.UNDEFINED;
    }

    public Object convert(Object value) {
        // Normalizes a value by serializing and then deserializing it with the kind's primitive;
        // null stays null without reaching the primitive.
        return (value == null) ? null : deserialize(serialize(value));
    }

    public Object serialize(Object value) {
        return primitiveOrUndefined().serialize(value);
    }

    public Object deserialize(Object value) {
        return primitiveOrUndefined().deserialize(value);
    }

    public byte[] asBytes() {
        // A kind with neither a primitive nor a type has a null representation, which
        // String.valueOf turns into the bytes of "null".
        return String.valueOf(toJsonRepresentation()).getBytes();
    }

    public boolean isEnumerable() {
        // A kind with no primitive and no type counts as enumerable; booleans, binaries and type
        // references do not.
        return primitive != Primitive.BOOLEAN && primitive != Primitive.BINARY && type == null;
    }

    public String asString(Object value) {
        // A null value gives the text "null", because convert returns null for it.
        return String.valueOf(convert(value));
    }

    @Override
    public boolean equals(Object that) {
        return (that instanceof AttributeKind) && primitive == ((AttributeKind) that).primitive
                && Objects.equals(type, ((AttributeKind) that).type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(primitive, type);
    }

    @Override
    public String toString() {
        return String.valueOf(toJsonRepresentation());
    }
}
