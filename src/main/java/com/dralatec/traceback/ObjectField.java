package com.dralatec.traceback;

import java.lang.reflect.Field;

/**
 * A field and the value it holds in the object it was read from.
 */
public final class ObjectField {
    private final Field field;
    private final Object value;

    public ObjectField(Field field, Object value) {
        this.field = field;
        this.value = value;
    }

    public Field getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
