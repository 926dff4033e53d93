/*
 * Supplies an object's reflected fields by delegating to the integration's agent, passing true as
 * getFields' second argument.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class AgentFieldGetter implements FieldGetter {
    private FacebookAdIntegration outer;
    AgentFieldGetter(FacebookAdIntegration outer) {
        this.outer = outer;
    }

    @Override
    public Field[] get(Object obj) {
        return outer.getAgent().getFields(obj, true);
    }
}
