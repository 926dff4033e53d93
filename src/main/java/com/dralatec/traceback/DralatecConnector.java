/*
 * Holds the IAgent a connector was built with and forwards listener setup and event traffic to it.
 * It also gives integrations reflection helpers that find fields by type, by value pattern, or by
 * a bounded walk through an object graph. Every field these helpers return has been made
 * accessible, so callers can read it directly. JSON copying and error reporting go through
 * JsonSanitizer and LogDispatcher.
 */
package com.dralatec.traceback;

import android.content.Context;
import android.net.Uri;

import com.dralatec.traceback.device.JsonSanitizer;
import com.dralatec.traceback.device.LogDispatcher;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Base of the connectors that the agent loads; the integrations reach the agent through it.
 */
public abstract class DralatecConnector {
    private final IAgent agent;
    /**
     * Every listener passed to addAdListener, in the order added.
     */
    private final List<ConnectorAdListener> adListeners = new ArrayList<>();
    /**
     * Null until loadWebViewJs is called.
     */
    private String webViewJs;

    public DralatecConnector(Context context, IAgent agent) {
        this.agent = agent;
    }

    public abstract void initialize();

    public abstract String getConnectorName();

    public abstract String getConnectorDisplayName();

    public abstract String getConnectorVersion();

    public abstract String getSdkVersion();

    public abstract String getMinAgentVersion();

    public abstract String getMinSdkVersion();

    public abstract String getMaxSdkVersion();

    public IAgent getAgent() {
        return agent;
    }

    protected void loadWebViewJs(String js, String name, String version) {
        webViewJs = js;
    }

    public String getWebViewJs() {
        return webViewJs;
    }

    /**
     * The listener is registered before its listeners are set up, and both steps run on the
     * caller's thread during the add.
     */
    protected void addAdListener(ConnectorAdListener listener) {
        adListeners.add(listener);
        listener.register();
        listener.setupListeners();
    }

    /**
     * @return the fields declared by the object's class, and by its superclasses if asked.
     */
    public Field[] getFields(Object obj, boolean withSuperclasses) {
        List<Field> fields = new ArrayList<>();
        // With withSuperclasses false the step sets type to null, so only the object's own class
        // is read; with true it climbs up to Object. For B extends A, true yields B's fields and
        // then A's.
        for (Class<?> type = obj.getClass(); type != null; type = withSuperclasses ? type.getSuperclass() : null) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * @return the fields declared by the class whose type the definition accepts.
     */
    public Field[] getFields(Class<?> type, FieldDefinition definition) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Exact mode compares types for equality; otherwise subtypes match too. With the
            // builder's defaults, Object and exact, only fields declared as Object match, while
            // non-exact Object matches every reference-typed field but no primitive one.
            // Superclass fields are not read here.
            if (definition.exactType ? field.getType().equals(definition.typeToFind)
                    : definition.typeToFind.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * @return the first field of the object's class or its superclasses holding the type;
     * a Class argument is searched itself. Null if there is none.
     */
    public Field getFirstFieldOfType(Object obj, Class<?> type) {
        // Passing a Class starts the search at that class rather than at java.lang.Class. Subclass
        // fields are checked before superclass ones, in getDeclaredFields order, which the JDK
        // does not promise to be declaration order.
        for (Class<?> owner = obj instanceof Class ? (Class<?>) obj : obj.getClass(); owner != null; owner = owner.getSuperclass()) {
            for (Field field : owner.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Searches the object tree below root, depth levels deep, for the first field the checker accepts.
     * Only values whose class name starts with one of the prefixes are descended into.
     */
    public ObjectField getObjectField(Object root, ObjectFieldChecker checker, FieldGetter getter,
                                      List<String> prefixes, int depth) {
        // depth counts levels: 1 checks only root's own fields, and 2 also checks one level below
        // them.
        if (root == null || depth <= 0) {
            return null;
        }
        try {
            // Depth-first: a field's subtree is searched fully before the next field of the same
            // object.
            for (Field field : getter.get(root)) {
                field.setAccessible(true);
                ObjectField objectField = new ObjectField(field, field.get(root));
                if (checker.check(objectField)) {
                    return objectField;
                }
                Object value = objectField.getValue();
                // The runtime class name decides whether to descend, so an empty prefix list never
                // descends; depth also bounds the walk when objects refer back to each other.
                if (value != null && startsWithAny(value.getClass().getName(), prefixes)) {
                    ObjectField found = getObjectField(value, checker, getter, prefixes, depth - 1);
                    if (found != null) {
                        return found;
                    }
                }
            }
        } catch (IllegalAccessException | UnsupportedEncodingException e) {
            // Checked exceptions from reading a field or from the checker come back unchecked.
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static boolean startsWithAny(String name, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the first string field of the object, or of its superclasses, whose value matches the regex.
     */
    public String getFirstString(Object obj, String regex) {
        // matches needs the whole value to match, so [0-9]+ accepts 123 but not a123. A bad regex
        // throws before any field is read.
        Pattern pattern = Pattern.compile(regex);
        try {
            for (Field field : getFields(obj, true)) {
                if (field.getType().equals(String.class)) {
                    String value = (String) field.get(obj);
                    if (value != null && pattern.matcher(value).matches()) {
                        return value;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public FieldDefinition.Builder createFieldDefBuilder() {
        return new FieldDefinition.Builder();
    }

    public JSONObject copyJSONObject(JSONObject json) {
        return JsonSanitizer.sanitize(json);
    }

    public JSONObject copyJSONEntries(JSONObject target, JSONObject source) {
        return JsonSanitizer.merge(target, source);
    }

    /**
     * Returns the decoded value, or null when the name is absent; Android's Uri throws
     * UnsupportedOperationException for an opaque URI such as mailto:x.
     */
    public String getQueryParameter(String url, String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * Reported through LogDispatcher.logDebug with the tag, message and location unchanged.
     */
    public void sendErrorForIntegration(String tag, String message, String fileLoc, Throwable e) {
        LogDispatcher.logDebug(tag, message, fileLoc, e);
    }

    public void setupActivityListener(JSONObject spec) {
        agent.setupActivityListener(spec);
    }

    public void removeActivityListener(JSONObject spec) {
        agent.removeActivityListener(spec);
    }

    public void setupViewListeners(JSONObject spec) {
        agent.setupViewListeners(spec);
    }

    public void removeViewListeners(JSONObject spec) {
        agent.removeViewListeners(spec);
    }

    public void registerForEvent(String event, LocalEvent listener) {
        agent.registerForEvent(event, listener);
    }

    public void sendEvent(String event, JSONObject data) {
        agent.sendEvent(event, data);
    }
}
