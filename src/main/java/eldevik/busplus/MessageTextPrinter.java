/*
 * Renders a message object as indented, readable text by reflection. printToString writes a "#
 * name" header and calls printFields, which inspects the object's declared methods to choose which
 * properties to show and passes each one to printField. printField expands lists and maps, quotes
 * and escapes strings and byte values through TextEscaper, and recurses into nested ej9 messages
 * two spaces deeper. Property names come from getter names through toSnakeCase, and isDefaultValue
 * decides whether a field without a has-method is printed. All output goes into one StringBuilder,
 * with each field on a new line.
 */
package eldevik.busplus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class MessageTextPrinter {
    /**
     * Puts an underscore before every uppercase character and lowercases it, so "routeName" gives
     * "route_name" and "Name" gives "_name". Callers lowercase the first letter beforehand to
     * avoid that leading underscore.
     */
    public static final String toSnakeCase(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isUpperCase(ch)) {
                builder.append("_");
            }
            builder.append(Character.toLowerCase(ch));
        }
        return builder.toString();
    }

    /**
     * Counts false, numeric 0, the empty string, an oi9 equal to oi9.a, an xj9 identical to its
     * own a() result and an enum at ordinal 0 as defaults. Any other type, and null, returns
     * false, so printFields shows such a value whenever there is no has-method.
     */
    public static boolean isDefaultValue(Object object) {
        if (object instanceof Boolean) {
            return !((Boolean) object).booleanValue();
        }
        if (object instanceof Integer) {
            return ((Integer) object).intValue() == 0;
        }
        if (object instanceof Float) {
            return ((Float) object).floatValue() == 0;
        }
        if (object instanceof Double) {
            return ((Double) object).doubleValue() == 0;
        }
        if (object instanceof String) {
            return object.equals("");
        }
        if (object instanceof oi9) {
            return object.equals(oi9.a);
        }
        if (object instanceof xj9) {
            return object == ((xj9) object).a();
        }
        if (object instanceof Enum) {
            return ((Enum<?>) object).ordinal() == 0;
        }
        return false;
    }

    /**
     * Starts each field on a new line indented by indent spaces, so nesting shows as deeper
     * indentation. object must not be null, because null fails every instanceof test and reaches
     * toString().
     */
    public static final void printField(StringBuilder builder, int indent, String name, Object object) {
        // A list prints one line per element under the same name, and an empty list prints
        // nothing.
        if (object instanceof List) {
            for (Object next : (List) object) {
                printField(builder, indent, name, next);
            }
            return;
        }
        // A map prints one block per entry, because each Map.Entry comes back through here and
        // takes the Map.Entry branch with key and value lines.
        if (object instanceof Map) {
            for (Object next : ((Map) object).entrySet()) {
                printField(builder, indent, name, next);
            }
            return;
        }

        builder.append('\n');
        for (int i = 0; i < indent; i++) {
            builder.append(' ');
        }
        builder.append(name);
        if (object instanceof String) {
            builder.append(": \"");
            builder.append(TextEscaper.escapeText((String) object));
            builder.append('\"');
        } else if (object instanceof oi9) {
            builder.append(": \"");
            builder.append(TextEscaper.escapeBytes((oi9) object));
            builder.append('\"');
        } else if (object instanceof ej9) {
            builder.append(" {");
            printFields((ej9) object, builder, indent + 2);
            builder.append("\n");
            for (int i = 0; i < indent; i++) {
                builder.append(' ');
            }
            builder.append("}");
        } else if (object instanceof Map.Entry) {
            builder.append(" {");
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
            printField(builder, indent + 2, "key", entry.getKey());
            printField(builder, indent + 2, "value", entry.getValue());
            builder.append("\n");
            for (int i = 0; i < indent; i++) {
                builder.append(' ');
            }
            builder.append("}");
        } else {
            builder.append(": ");
            builder.append(object.toString());
        }
    }

    /**
     * One loop fills three collections: setters keys every declared method by name, getters keeps
     * only no-argument methods, and names keeps no-argument names that start with get. Because
     * names is a TreeSet, fields print in alphabetical order of getter name.
     */
    public static void printFields(xj9 messageLite, StringBuilder builder, int indent) {
        Map<String, Method> getters = new HashMap<>();
        Map<String, Method> setters = new HashMap<>();
        Set<String> names = new TreeSet<>();
        for (Method method : messageLite.getClass().getDeclaredMethods()) {
            setters.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                getters.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    names.add(method.getName());
                }
            }
        }
        for (String getterName : names) {
            String canonicalName = getterName.startsWith("get") ? getterName.substring(3) : getterName;
            // For a repeated field, getStopsList gives canonicalName "StopsList" and propertyName
            // "stops". OrBuilderList accessors and a bare getList are excluded, and the getter
            // must return exactly List.
            if (canonicalName.endsWith("List") && !canonicalName.endsWith("OrBuilderList") && !canonicalName.equals("List")) {
                String propertyName = canonicalName.substring(0, 1).toLowerCase() + canonicalName.substring(1, canonicalName.length() - 4);
                Method getList = getters.get(getterName);
                if (getList != null && getList.getReturnType().equals(List.class)) {
                    printField(builder, indent, toSnakeCase(propertyName), ej9.E(getList, messageLite));
                    continue;
                }
            }
            // For a map field, getTagsMap gives propertyName "tags". It prints only if that getter
            // returns exactly Map, is public and is not Deprecated.
            if (canonicalName.endsWith("Map") && !canonicalName.equals("Map")) {
                String propertyName = canonicalName.substring(0, 1).toLowerCase() + canonicalName.substring(1, canonicalName.length() - 3);
                Method getMap = getters.get(getterName);
                if (getMap != null && getMap.getReturnType().equals(Map.class) && !getMap.isAnnotationPresent(Deprecated.class)
                        && Modifier.isPublic(getMap.getModifiers())) {
                    printField(builder, indent, toSnakeCase(propertyName), ej9.E(getMap, messageLite));
                    continue;
                }
            }
            // Only fields with a setter are printed; the "...Bytes" accessor of a string field is skipped
            Method setter = setters.get("set" + canonicalName);
            if (setter == null || (canonicalName.endsWith("Bytes") && getters.containsKey("get" + canonicalName.substring(0, canonicalName.length() - 5)))) {
                continue;
            }
            boolean hasMethod = true;
            String propertyName = canonicalName.substring(0, 1).toLowerCase() + canonicalName.substring(1);
            Method getter = getters.get("get" + canonicalName);
            Method has = getters.get("has" + canonicalName);
            if (getter != null) {
                Object value = ej9.E(getter, messageLite);
                // With no has-method, presence is judged from the value, so a field left at false,
                // 0, empty or ordinal 0 is omitted. With a has-method, its Boolean result decides,
                // so a zero that was set explicitly still prints.
                if (has == null) {
                    hasMethod = !isDefaultValue(value);
                } else {
                    hasMethod = ((Boolean) ej9.E(has, messageLite)).booleanValue();
                }
                if (hasMethod) {
                    printField(builder, indent, toSnakeCase(propertyName), value);
                }
            }
        }
        // Extension fields print after all named fields, labelled by their field number in
        // brackets, such as "[5]".
        if (messageLite instanceof ej9.c) {
            Iterator iterator = ((ej9.c) messageLite).extensions.s();
            while (iterator.hasNext()) {
                Map.Entry next = (Map.Entry) iterator.next();
                printField(builder, indent, "[" + ((ej9.d) next.getKey()).getNumber() + "]", next.getValue());
            }
        }
        // Unknown fields come last and are skipped when null. The cast requires messageLite to be
        // an ej9.
        tk9 unknownFieldSet = ((ej9) messageLite).unknownFields;
        if (unknownFieldSet != null) {
            unknownFieldSet.l(builder, indent);
        }
    }

    /**
     * The header stays alone on the first line because every field begins with a newline. A
     * message with nothing to print yields only "# " plus name.
     */
    public static String printToString(xj9 messageLite, String name) {
        StringBuilder builder = new StringBuilder();
        builder.append("# ");
        builder.append(name);
        printFields(messageLite, builder, 0);
        return builder.toString();
    }
}
