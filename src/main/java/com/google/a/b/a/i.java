package com.google.a.b.a;

import com.google.a.t;
import com.google.a.w;
import com.google.a.x;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builds an object adapter from a type's declared fields. The field map is built once per adapter,
 * not on each read or write.
 */
public final class i implements x {
    private final com.google.a.b.c a;
    private final com.google.a.e b_3;
    private final com.google.a.b.d c;

    public i(com.google.a.b.c constructorConstructor, com.google.a.e fieldNamingPolicy, com.google.a.b.d excluder) {
        this.a = constructorConstructor;
        this.b_3 = fieldNamingPolicy;
        this.c = excluder;
    }

    public boolean a(Field f, boolean serialize) {
        return a(f, serialize, this.c);
    }

    static boolean a(Field f, boolean serialize, com.google.a.b.d excluder) {
        // A field is bound in a direction only when neither its declared type nor the field itself
        // is excluded for that direction.
        return (excluder.a(f.getType(), serialize) || excluder.a(f, serialize)) ? false : true;
    }

    private List<String> a(Field f) {
        return a(this.b_3, f);
    }

    /**
     * The first entry is always the primary name. With annotation c it is serializedName.a()
     * followed by its alternates; otherwise it is one name from fieldNamingPolicy.
     */
    static List<String> a(com.google.a.e fieldNamingPolicy, Field f) {
        com.google.a.a.c serializedName = f.getAnnotation(com.google.a.a.c.class);
        List<String> fieldNames = new LinkedList<>();
        if (serializedName == null) {
            fieldNames.add(fieldNamingPolicy.a(f));
        } else {
            fieldNames.add(serializedName.a());
            for (String alternate : serializedName.b()) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }

    @Override
    public <T> w<T> a(com.google.a.f context, com.google.a.c.a_2<T> type) {
        a_2<T> adapter = null;
        Class<? super T> clazz = type.a();
        // Primitive classes are not assignable to Object, so they get null here.
        if (Object.class.isAssignableFrom(clazz)) {
            com.google.a.b.h<T> constructor = this.a.a(type);
            adapter = new a_2<>(constructor, a(context, type, clazz));
        }
        return adapter;
    }

    private b a(final com.google.a.f context, final Field field, final String name, final com.google.a.c.a_2<?> fieldType, boolean serialized, boolean deserialized) {
        final boolean isPrimitive = com.google.a.b.i.a(fieldType.a());
        return new b(name, serialized, deserialized) {
            final w<?> a;

            {
                // The field's adapter is resolved once, while the owning type's map is built.
                this.a = i.this.a(context, field, fieldType);
            }

            @Override
            void a(com.google.a.d.c out, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                l t = new l(context, this.a, fieldType.b());
                t.a(out, fieldValue);
            }

            @Override
            void a(com.google.a.d.a_2 reader, Object value) throws IllegalAccessException {
                Object fieldValue = this.a.b(reader);
                // A null read into a primitive field is dropped, so the field keeps its default
                // instead of set() throwing.
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }
            }

            @Override
            public boolean a(Object value) throws IllegalAccessException {
                if (this.h) {
                    Object fieldValue = field.get(value);
                    // A field holding the object itself is skipped, which stops direct
                    // self-reference from recursing. Entries with h false, such as alternate
                    // names, are never written.
                    return fieldValue != value;
                }
                return false;
            }
        };
    }

    private w<?> a(com.google.a.f context, Field field, com.google.a.c.a_2<?> fieldType) {
        w<?> mapped = null;
        com.google.a.a.b annotation = field.getAnnotation(com.google.a.a.b.class);
        if (annotation != null) {
            // An adapter from annotation b takes precedence. When d.a gives null, the context
            // lookup is used instead.
            mapped = d.a(this.a, context, fieldType, annotation);
        }
        return mapped != null ? mapped : context.a(fieldType);
    }

    private Map<String, b> a(com.google.a.f context, com.google.a.c.a_2<?> type, Class<?> raw) {
        Map<String, b> result = new LinkedHashMap<>();
        // Interfaces yield an empty map.
        if (!raw.isInterface()) {
            Type declaredType = type.b();
            com.google.a.c.a_2<?> currentType = type;
            Class<?> raw2 = raw;
            // walk up the class hierarchy, collecting the fields declared at each level
            while (raw2 != Object.class) {
                Field[] fields = raw2.getDeclaredFields();
                int fieldCount = fields.length;
                for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                    Field field = fields[fieldIndex];
                    boolean serialize = a(field, true);
                    boolean deserialize = a(field, false);
                    if (serialize || deserialize) {
                        field.setAccessible(true);
                        // Resolves against the current level, so a field declared as T in a
                        // superclass gets the subclass's type argument.
                        Type fieldType = com.google.a.b.b.a(currentType.b(), raw2, field.getGenericType());
                        List<String> fieldNames = a(field);
                        b previous = null;
                        for (int i = 0; i < fieldNames.size(); i++) {
                            String name = fieldNames.get(i);
                            // Alternate names only accept input; output uses the first name alone.
                            if (i != 0) {
                                serialize = false;
                            }
                            b boundField = a(context, field, name, com.google.a.c.a_2.a(fieldType), serialize, deserialize);
                            b replaced = result.put(name, boundField);
                            // Only the first clash is kept. It is reported after all of this
                            // field's names are put.
                            if (previous == null) {
                                previous = replaced;
                            }
                        }
                        if (previous != null) {
                            // Any duplicate name is fatal. For example, a subclass field and a
                            // superclass field both named id end up here.
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
                        }
                    }
                }
                // The superclass is resolved against the current type, so type arguments carry up
                // the hierarchy.
                currentType = com.google.a.c.a_2.a(com.google.a.b.b.a(currentType.b(), raw2, raw2.getGenericSuperclass()));
                raw2 = currentType.a();
            }
        }
        return result;
    }

    public static final class a_2<T> extends w<T> {
        private final com.google.a.b.h<T> a;
        private final Map<String, b> b_3;

        private a_2(com.google.a.b.h<T> instanceCreator, Map<String, b> boundFields) {
            this.a = instanceCreator;
            this.b_3 = boundFields;
        }

        @Override
        public T b(com.google.a.d.a_2 reader) {
            T instance;
            if (reader.f() == com.google.a.d.b.NULL) {
                reader.j();
                instance = null;
            } else {
                instance = this.a.a();
                try {
                    reader.c();
                    while (reader.e()) {
                        String name = reader.g();
                        b field = this.b_3.get(name);
                        // Unknown names and fields not bound for reading go to reader.n() and are
                        // never assigned.
                        if (field == null || !field.i_2) {
                            reader.n();
                        } else {
                            field.a(reader, instance);
                        }
                    }
                } catch (IllegalAccessException e) {
                    // Every bound field was made accessible when the map was built.
                    throw new AssertionError(e);
                } catch (IllegalStateException e2) {
                    throw new t(e2);
                }
                reader.d();
            }
            return instance;
        }

        @Override
        public void a(com.google.a.d.c out, T value) throws IOException {
            if (value == null) {
                out.f();
                return;
            }
            out.d();
            try {
                // Writes follow insertion order: the type's own fields first, then each superclass
                // in turn.
                for (b boundField : this.b_3.values()) {
                    if (boundField.a(value)) {
                        out.a(boundField.g);
                        boundField.a(out, value);
                    }
                }
                out.e();
            } catch (IllegalAccessException e) {
                throw new AssertionError();
            }
        }
    }

    /**
     * Binds one JSON name to one field. g is the name, h marks it for writing and i_2 for reading.
     */
    abstract static class b {
        final boolean i_2;
        final String g;
        final boolean h;

        abstract void a(com.google.a.d.a_2 reader, Object value) throws IllegalAccessException;

        abstract boolean a(Object value) throws IllegalAccessException;

        abstract void a(com.google.a.d.c out, Object value) throws IOException, IllegalAccessException;

        protected b(String name, boolean serialized, boolean deserialized) {
            this.g = name;
            this.h = serialized;
            this.i_2 = deserialized;
        }
    }
}
