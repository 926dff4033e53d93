/*
 * Immutable search criteria read by DralatecConnector.getFields; only its Builder, reached through
 * createFieldDefBuilder, can make one.
 */
package com.dralatec.traceback;

/**
 * Describes the fields to find: their type, and whether it must match exactly.
 */
public final class FieldDefinition {
    final Class<?> typeToFind;
    final boolean exactType;

    private FieldDefinition(Class<?> typeToFind, boolean exactType) {
        this.typeToFind = typeToFind;
        this.exactType = exactType;
    }

    public static final class Builder {
        /**
         * Defaults to Object, matched exactly unless searchForExactType(false) is set, so an
         * untouched builder finds only fields declared as Object.
         */
        private Class<?> typeToFind = Object.class;
        private boolean exactType = true;

        public Builder setTypeToFind(Class<?> typeToFind) {
            this.typeToFind = typeToFind;
            return this;
        }

        public Builder searchForExactType(boolean exactType) {
            this.exactType = exactType;
            return this;
        }

        public FieldDefinition build() {
            return new FieldDefinition(typeToFind, exactType);
        }
    }
}
