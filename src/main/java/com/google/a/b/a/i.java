/*
 * Builds reflective JSON adapters that read and write an object's fields directly. create asks the
 * ConstructorConstructor for a way to make instances, then calls getBoundFields. getBoundFields
 * walks the class and its superclasses, filters each field through the Excluder, resolves its
 * generic type and binds each JSON name to a BoundField. The resulting Adapter writes an object by
 * visiting that name map in insertion order. It reads one by constructing an instance and handing
 * each incoming name's value to the matching BoundField, which fetches its own TypeAdapter once,
 * when it is created.
 */
package com.google.a.b.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps no per-type cache: each create call rebuilds the bound-field map and every field adapter.
 */
public final class i implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    /**
     * Supplies a field's JSON name only when the field carries no SerializedName annotation.
     */
    private final FieldNamingStrategy fieldNamingPolicy;
    /**
     * Decides each direction separately, so a field can be written but not read, or the reverse.
     */
    private final Excluder excluder;

    public i(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    /**
     * Called twice per field by getBoundFields, once for writing and once for reading.
     */
    public boolean includeField(Field f, boolean serialize) {
        return includeField(f, serialize, this.excluder);
    }

    static boolean includeField(Field f, boolean serialize, Excluder excluder) {
        // A field is kept only when neither the class of its declared type nor the field itself is
        // excluded for the given direction.
        return !(excluder.excludeClass(f.getType(), serialize) || excluder.excludeField(f, serialize));
    }

    private List<String> getFieldNames(Field f) {
        return getFieldNames(this.fieldNamingPolicy, f);
    }

    /**
     * The first entry is always the primary name. With SerializedName it is its value followed by
     * its alternates; otherwise it is one name from fieldNamingPolicy.
     */
    static List<String> getFieldNames(FieldNamingStrategy fieldNamingPolicy, Field f) {
        SerializedName serializedName = f.getAnnotation(SerializedName.class);
        // A fresh list per call; for value "id" with alternates "ID" and "_id" the result is [id,
        // ID, _id].
        List<String> fieldNames = new LinkedList<>();
        if (serializedName == null) {
            fieldNames.add(fieldNamingPolicy.translateName(f));
        } else {
            fieldNames.add(serializedName.value());
            for (String alternate : serializedName.alternate()) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Adapter<T> adapter = null;
        // For List<String> the raw type is List, and that raw class drives both the check below
        // and the field walk.
        Class<? super T> clazz = type.getRawType();
        // Primitive class objects such as int.class fail this test, so null is returned and Gson
        // tries other factories; every reference type, interfaces included, passes.
        if (Object.class.isAssignableFrom(clazz)) {
            // Fetched up front but only invoked later, when read meets a non-null JSON value.
            ObjectConstructor<T> constructor = this.constructorConstructor.get(type);
            adapter = new Adapter<>(constructor, getBoundFields(context, type, clazz));
        }
        return adapter;
    }

    /**
     * Binds one JSON name of a field; isPrimitive comes from the resolved field type so that a
     * read can keep a primitive's value when the JSON gives null.
     */
    private BoundField createBoundField(final Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialized, boolean deserialized) {
        final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        return new BoundField(name, serialized, deserialized) {
            final TypeAdapter<?> typeAdapter;

            {
                // Resolved once per binding, so a field listed under three names looks its adapter
                // up three times.
                this.typeAdapter = getFieldAdapter(context, field, fieldType);
            }

            @Override
            void write(JsonWriter out, Object value) throws IOException, IllegalAccessException {
                // Works on private fields because getBoundFields made the field accessible before
                // binding it.
                Object fieldValue = field.get(value);
                // Passes the declared type alongside the adapter so the wrapper can choose an
                // adapter by the value's runtime class.
                new TypeAdapterRuntimeTypeWrapper(context, this.typeAdapter, fieldType.getType()).write(out, fieldValue);
            }

            @Override
            void read(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = this.typeAdapter.read(reader);
                // A null result is not stored into a primitive field, which keeps its current
                // value, since Field.set rejects null there; reference fields do receive null.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            public boolean writeField(Object value) throws IllegalAccessException {
                if (this.serialized) {
                    // Read only to compare identity with the owner; write reads the field again.
                    Object fieldValue = field.get(value);
                    // A field holding the object itself is skipped, which stops direct
                    // self-reference from recursing. Entries not serialized, such as alternate
                    // names, are never written.
                    return fieldValue != value;
                }
                return false;
            }
        };
    }

    private TypeAdapter<?> getFieldAdapter(Gson context, Field field, TypeToken<?> fieldType) {
        TypeAdapter<?> mapped = null;
        JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
        if (annotation != null) {
            // An adapter from JsonAdapter takes precedence. When that gives null, the context
            // lookup is used instead.
            mapped = JsonAdapterAnnotationTypeAdapterFactory.getTypeAdapter(this.constructorConstructor, context, fieldType, annotation);
        }
        return mapped != null ? mapped : context.getAdapter(fieldType);
    }

    /**
     * Fills the map in discovery order, with the given class's fields before each superclass's,
     * and Adapter.write emits them in that same order.
     */
    private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        // Interfaces have no instance fields, so they get an empty map and are written as {}.
        if (!raw.isInterface()) {
            // Kept for the error message, because currentType changes as the walk climbs.
            Type declaredType = type.getType();
            TypeToken<?> currentType = type;
            Class<?> raw2 = raw;
            // walk up the class hierarchy, collecting the fields declared at each level
            while (raw2 != Object.class) {
                // getDeclaredFields also returns static and transient fields; whether they are
                // dropped is left to the excluder.
                for (Field field : raw2.getDeclaredFields()) {
                    boolean serialize = includeField(field, true);
                    boolean deserialize = includeField(field, false);
                    if (serialize || deserialize) {
                        // Needed before field.get and field.set can reach private fields; done
                        // only for fields kept in at least one direction.
                        field.setAccessible(true);
                        // Resolves type variables against the current level: for class Box<T> { T
                        // item; } seen as Box<String>, item resolves to String.
                        Type fieldType = $Gson$Types.resolve(currentType.getType(), raw2, field.getGenericType());
                        List<String> fieldNames = getFieldNames(field);
                        BoundField previous = null;
                        for (int i = 0; i < fieldNames.size(); i++) {
                            String name = fieldNames.get(i);
                            // Only the primary name is written: with names [id, ID] and both
                            // directions included, id gets serialize true and ID gets false, while
                            // both keep deserialize true.
                            if (i != 0) {
                                serialize = false;
                            }
                            BoundField boundField = createBoundField(context, field, name, TypeToken.get(fieldType), serialize, deserialize);
                            // put returns whatever was stored under the name before, whether from
                            // another field at this level, a subclass field, or an earlier name of
                            // this same field.
                            BoundField replaced = result.put(name, boundField);
                            // Only the first clash is kept, for the message.
                            if (previous == null) {
                                previous = replaced;
                            }
                        }
                        // Any clash, including a subclass field and a superclass field mapped to
                        // one name, aborts building this adapter.
                        if (previous != null) {
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                        }
                    }
                }
                // Climbs with type arguments carried along, so in Sub extends Base<Integer> the T
                // fields of Base resolve to Integer.
                currentType = TypeToken.get($Gson$Types.resolve(currentType.getType(), raw2, raw2.getGenericSuperclass()));
                raw2 = currentType.getRawType();
            }
        }
        return result;
    }

    /**
     * The constructor and name map are fixed at creation and shared by every read and write.
     */
    public static final class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        private Adapter(ObjectConstructor<T> instanceCreator, Map<String, BoundField> boundFields) {
            this.constructor = instanceCreator;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            T instance;
            // A JSON null yields null without building an instance.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                instance = null;
            } else {
                // The instance exists before any field is read, so fields absent from the JSON
                // keep whatever the constructor left in them.
                instance = this.constructor.construct();
                try {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // A primary name and its alternates all map to bindings for the same
                        // field; if the JSON carries several of them, the last one read wins.
                        BoundField field = this.boundFields.get(name);
                        // Unknown names and fields not bound for reading are skipped and are
                        // never assigned.
                        if (field == null || !field.deserialized) {
                            reader.skipValue();
                        } else {
                            field.read(reader, instance);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // Every bound field was made accessible while binding, so an access failure
                    // surfaces as an AssertionError instead of a checked exception.
                    throw new AssertionError(e);
                } catch (IllegalStateException e) {
                    // Reader state errors, such as a number where the object should begin, are
                    // reported as JSON syntax errors.
                    throw new JsonSyntaxException(e);
                }
                // Reached only when the loop ends without an exception.
                reader.endObject();
            }
            return instance;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            try {
                for (BoundField boundField : this.boundFields.values()) {
                    // False for read-only bindings such as alternate names, and for a field that
                    // refers to the owner itself.
                    if (boundField.writeField(value)) {
                        out.name(boundField.name);
                        boundField.write(out, value);
                    }
                }
                out.endObject();
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Binds one JSON name to one field, marked for writing (serialized) and for reading (deserialized).
     */
    abstract static class BoundField {
        /**
         * When false, Adapter.read skips the value under this name.
         */
        final boolean deserialized;
        final String name;
        /**
         * True only for a field's primary name, and only when the field is included for writing.
         */
        final boolean serialized;

        /**
         * Consumes the next JSON value and stores it into the given owner object.
         */
        abstract void read(JsonReader reader, Object value) throws IOException, IllegalAccessException;

        /**
         * Asked before the name is written, so a false result leaves no trace in the output.
         */
        abstract boolean writeField(Object value) throws IllegalAccessException;

        /**
         * Writes only the value; Adapter.write has already emitted the name.
         */
        abstract void write(JsonWriter out, Object value) throws IOException, IllegalAccessException;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }
    }
}
