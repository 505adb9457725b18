package es.zensavia.transport.updater.c;

import java.io.File;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesMerger {
    private static final Logger logger = LoggerFactory.getLogger(PropertiesMerger.class);

    /**
     * Merge the properties of the newValuesFile file into the file with the current
     * deployed properties
     */
    public static boolean merge(File currentPropertiesFile, File newValuesFile, String hashProperty) throws ConfigurationException {
        if (isValidFile(currentPropertiesFile) && isValidTarget(newValuesFile)) {

            PropertiesConfiguration currentProperties = new PropertiesConfiguration(currentPropertiesFile);
            PropertiesConfiguration nextProperties = new PropertiesConfiguration(newValuesFile);

            PropertiesConfigurationLayout currentLayout = currentProperties.getLayout();
            PropertiesConfigurationLayout nextLayout = nextProperties.getLayout();
            currentLayout.setGlobalSeparator(a$j.A(""));
            final Set<String> keys = new HashSet<>(currentLayout.getKeys());
            final Set<String> newKeys = new HashSet<>(nextLayout.getKeys());

            final Collection<String> encryptedKeys = new ArrayList<>();
            encryptedKeys.addAll(asList(new String[0]));
            if (hashProperty != null && newKeys.contains(hashProperty)) {
                encryptedKeys.addAll(asStringList(nextProperties.getStringArray(hashProperty)));
                newKeys.remove(hashProperty);
            }

            for (final String newKey : newKeys) {
                //Main overwrite loop
                if (keys.contains(newKey)) {
                    //Existing keys are only overwritten when listed and changed
                    if (encryptedKeys.contains(newKey) && !valuesEqual(nextProperties.getString(newKey), currentProperties.getString(newKey))) {
                        copyProperty(currentProperties, nextProperties, currentLayout, nextLayout, newKey, true);
                    }
                    keys.remove(newKey);
                } else {
                    copyProperty(currentProperties, nextProperties, currentLayout, nextLayout, newKey, false);
                }
            }

            if (!keys.isEmpty()) {
                String footerComment = currentLayout.getFooterComment();
                final StringBuilder newFooter = new StringBuilder();
                if (StringUtils.isNotBlank(footerComment)) {
                    appendFooter(newFooter, footerComment);
                }
                for (final String key : keys) {
                    final String comment = currentLayout.getComment(key);
                    final String newValue = currentProperties.getString(key);

                    currentProperties.clearProperty(key);

                    if (StringUtils.isNotBlank(comment)) {
                        appendComment(appendSeparator(newFooter, a$j.A("")), comment);
                    }
                    appendValue(appendSeparatorAfterKey(appendKey(appendSeparatorFirst(newFooter, a$j.A("")), key), a$j.A("")), newValue);
                }
                currentLayout.setFooterComment(toText(newFooter));
            }
            currentProperties.save(currentPropertiesFile);
            return true;
        } else {
            return false;
        }
    }

    private static void copyProperty(PropertiesConfiguration currentProperties, PropertiesConfiguration nextProperties,
                                     PropertiesConfigurationLayout currentLayout, PropertiesConfigurationLayout nextLayout,
                                     String newKey, boolean add) {
        String comment = nextLayout.getComment(newKey);
        if (add) {
            final String value = currentProperties.getString(newKey);
            String toAdd = toText2(appendValue2(appendSeparator2(appendKey2(new StringBuilder(), newKey), c$l.H("")), value));
            if (StringUtils.isBlank(comment)) {
                comment = toAdd;
            } else {
                comment = toText3(appendText(appendSeparator3(appendComment2(new StringBuilder(), comment), c$l.H("")), toAdd));
            }
        }
        currentProperties.setProperty(newKey, nextProperties.getString(newKey));
        currentLayout.setComment(newKey, comment);
    }

    private static boolean isValidFile(Object value) {
        Lookup linked = Lookup.cells.get(0);
        if (linked == null) {
            try {
                linked = Lookup.keep(0, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolean1(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(0, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static boolean isValidTarget(Object value) {
        Lookup linked = Lookup.cells.get(2);
        if (linked == null) {
            try {
                linked = Lookup.keep(2, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolean1(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(2, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static List asList(Object[] values) {
        Lookup linked = Lookup.cells.get(3);
        if (linked == null) {
            try {
                linked = Lookup.keep(3, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeList2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(3, null, error);
            }
        }

        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static List asStringList(Object[] values) {
        Lookup linked = Lookup.cells.get(4);
        if (linked == null) {
            try {
                linked = Lookup.keep(4, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeList2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(4, null, error);
            }
        }

        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static boolean valuesEqual(Object first, Object second) {
        Lookup linked = Lookup.cells.get(5);
        if (linked == null) {
            try {
                linked = Lookup.keep(5, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBoolean2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(5, null, error);
            }
        }

        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendFooter(Object first, Object second) {
        Lookup linked = Lookup.cells.get(6);
        if (linked == null) {
            try {
                linked = Lookup.keep(6, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(6, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendComment(Object first, Object second) {
        Lookup linked = Lookup.cells.get(7);
        if (linked == null) {
            try {
                linked = Lookup.keep(7, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(7, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendSeparator(Object first, Object second) {
        Lookup linked = Lookup.cells.get(8);
        if (linked == null) {
            try {
                linked = Lookup.keep(8, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(8, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendValue(Object first, Object second) {
        Lookup linked = Lookup.cells.get(9);
        if (linked == null) {
            try {
                linked = Lookup.keep(9, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(9, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendSeparatorAfterKey(Object first, Object second) {
        Lookup linked = Lookup.cells.get(10);
        if (linked == null) {
            try {
                linked = Lookup.keep(10, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(10, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendKey(Object first, Object second) {
        Lookup linked = Lookup.cells.get(11);
        if (linked == null) {
            try {
                linked = Lookup.keep(11, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(11, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendSeparatorFirst(Object first, Object second) {
        Lookup linked = Lookup.cells.get(12);
        if (linked == null) {
            try {
                linked = Lookup.keep(12, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(12, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static String toText(Object value) {
        Lookup linked = Lookup.cells.get(13);
        if (linked == null) {
            try {
                linked = Lookup.keep(13, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString5(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static String toText2(Object value) {
        Lookup linked = Lookup.cells.get(14);
        if (linked == null) {
            try {
                linked = Lookup.keep(14, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString5(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendValue2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(15);
        if (linked == null) {
            try {
                linked = Lookup.keep(15, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(15, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendSeparator2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(16);
        if (linked == null) {
            try {
                linked = Lookup.keep(16, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(16, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendKey2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(17);
        if (linked == null) {
            try {
                linked = Lookup.keep(17, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(17, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static String toText3(Object value) {
        Lookup linked = Lookup.cells.get(18);
        if (linked == null) {
            try {
                linked = Lookup.keep(18, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeString5(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendText(Object first, Object second) {
        Lookup linked = Lookup.cells.get(19);
        if (linked == null) {
            try {
                linked = Lookup.keep(19, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(19, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendSeparator3(Object first, Object second) {
        Lookup linked = Lookup.cells.get(20);
        if (linked == null) {
            try {
                linked = Lookup.keep(20, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(20, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    private static StringBuilder appendComment2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(21);
        if (linked == null) {
            try {
                linked = Lookup.keep(21, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "", typeBuilder2(), ""), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(21, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    // Decodes the owner, name and descriptor of a call site target and binds it
    private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
        Exception failure = null;
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle target;
            try {
                attempt = 2;
                int mixA = 0;
                int mixB = 0;
                int mixC = 0;
                int mixD = 0;
                int[] seed = new int[4];

                int keyAttempt = 0;
                char[] keyChars;
                while (true) {
                    if (keyAttempt != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        keyAttempt = 2;
                        keyChars = (char[]) key;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }

                seed[0] = keyChars[1] << 16 | keyChars[0];
                seed[1] = keyChars[3] << 16 | keyChars[2];
                seed[2] = keyChars[5] << 16 | keyChars[4];
                seed[3] = keyChars[7] << 16 | keyChars[6];

                int dataAttempt = 0;
                char[] chars;
                while (true) {
                    if (dataAttempt != 0) {
                        chars = ((String) data).toCharArray();
                        break;
                    }
                    try {
                        dataAttempt += 2;
                        chars = (char[]) data;
                    } catch (Exception castFailure) {
                        continue;
                    }
                    break;
                }

                int length = chars.length;
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
                        }
                    }

                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (mixA >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (mixB ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (mixC >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (mixD ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (mixA >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (mixB ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (mixC >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (mixD ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }

                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
                MethodHandle found;
                switch (chars[0]) {
                    case 184:
                        found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), PropertiesMerger.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), PropertiesMerger.class.getClassLoader()));
                        break;
                }

                target = found.asType((MethodType) type);
            } catch (Exception caught) {
                failure = caught;
                continue;
            }
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    private static MethodHandle bootstrapHandle() {
        Lookup linked = Lookup.cells.get(1);
        if (linked == null) {
            try {
                linked = Lookup.keep(1, MethodHandles.lookup().findStatic(PropertiesMerger.class, "", typeObjects4()), null);
            } catch (ReflectiveOperationException error) {
                linked = Lookup.keep(1, null, Lookup.failure(error));
            } catch (LinkageError error) {
                linked = Lookup.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType typeObjects4() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType typeBoolean1() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static MethodType typeList2() {
        Class<?>[] parameters = new Class<?>[]{Object[].class};
        return MethodType.methodType(List.class, parameters);
    }

    private static MethodType typeBoolean2() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    private static MethodType typeBuilder2() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static MethodType typeString5() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Caches each linked call site, or the error from linking it, per cell
    private static final class Lookup {
        static final AtomicReferenceArray<Lookup> cells = new AtomicReferenceArray<>(22);
        final Object value;
        final LinkageError error;

        Lookup(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Lookup keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Lookup(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        @SuppressWarnings("Duplicates")
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
