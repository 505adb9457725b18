/*
 * Merges a new properties file into a deployed one and saves the result over the deployed file.
 * merge loads both files with Commons Configuration and copies in keys that only the new file has.
 * It overwrites an existing key only when that key is named in the list stored under hashProperty
 * and its value differs. Keys that only the deployed file has are removed from the property set
 * and written as text into the footer. The helpers for validation, list building, value comparison
 * and text building are private wrappers; on first use each one links a call site that bootstrap
 * decodes from the wrapper's name and data string. Each wrapper keeps the linked site, or the
 * linkage error, in its own cell of the shared Lookup array, so later calls reuse the first stored
 * result.
 */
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

/**
 * Holds only static members. The only mutable state is the Lookup.cells array, which the wrapper
 * methods fill lazily with compare-and-set.
 */
public class PropertiesMerger {
    private static final Logger logger = LoggerFactory.getLogger(PropertiesMerger.class);

    /**
     * Merge the properties of the newValuesFile file into the file with the current
     * deployed properties
     */
    public static boolean merge(File currentPropertiesFile, File newValuesFile, String hashProperty) throws ConfigurationException {
        // Both files pass through the linked isValidFile and isValidTarget targets before anything
        // is read. If either returns false, nothing is loaded or written and the method returns
        // false. The && stops early, so isValidTarget is not called when the first check fails.
        if (isValidFile(currentPropertiesFile) && isValidTarget(newValuesFile)) {

            // Both configurations are loaded from disk here. A read or parse problem surfaces as a
            // ConfigurationException from these constructors and leaves merge before the deployed
            // file is written.
            PropertiesConfiguration currentProperties = new PropertiesConfiguration(currentPropertiesFile);
            PropertiesConfiguration nextProperties = new PropertiesConfiguration(newValuesFile);

            PropertiesConfigurationLayout currentLayout = currentProperties.getLayout();
            PropertiesConfigurationLayout nextLayout = nextProperties.getLayout();
            // Only the deployed layout gets this separator, because only the deployed
            // configuration is saved at the end. The value comes from a$j.A and is set as the
            // global separator for the properties that save writes.
            currentLayout.setGlobalSeparator(a$j.A(""));
            // Both key sets are copied into HashSets so they can be changed. keys loses every key
            // also found in the new file, which leaves only deployed-only keys, and newKeys loses
            // the hashProperty key itself.
            final Set<String> keys = new HashSet<>(currentLayout.getKeys());
            final Set<String> newKeys = new HashSet<>(nextLayout.getKeys());

            // Collects the key names that may be overwritten even though they already exist. It
            // starts with whatever asList returns for an empty array, then gains the names listed
            // under hashProperty.
            final Collection<String> encryptedKeys = new ArrayList<>();
            encryptedKeys.addAll(asList(new String[0]));
            // With a null hashProperty, or one absent from the new file, no names are added, so
            // every existing key keeps its deployed value. getStringArray returns the key's value
            // split on the list delimiter, so with the default comma a value such as a,b names two
            // keys.
            if (hashProperty != null && newKeys.contains(hashProperty)) {
                encryptedKeys.addAll(asStringList(nextProperties.getStringArray(hashProperty)));
                // The list key is removed so the loop below never copies it into the deployed file
                // as an ordinary property.
                newKeys.remove(hashProperty);
            }

            // Iteration follows HashSet order, which is unspecified, so new keys may reach the
            // deployed layout in an order that differs from the new file.
            for (final String newKey : newKeys) {
                //Main overwrite loop
                if (keys.contains(newKey)) {
                    //Existing keys are only overwritten when listed and changed
                    if (encryptedKeys.contains(newKey) && !valuesEqual(nextProperties.getString(newKey), currentProperties.getString(newKey))) {
                        // Example: the deployed file has pool=10 and the new file has pool=20, and
                        // the new file's list names pool. valuesEqual reports a difference, so the
                        // value becomes 20, and because add is true copyProperty keeps the old
                        // entry in the comment. If pool were not listed, 10 would stay.
                        copyProperty(currentProperties, nextProperties, currentLayout, nextLayout, newKey, true);
                    }
                    // Removing the key here is what leaves keys holding only entries absent from
                    // the new file. It runs whether or not the value was overwritten.
                    keys.remove(newKey);
                } else {
                    // A key that only the new file has is copied with its value and comment, and
                    // add is false, so no old value is recorded.
                    copyProperty(currentProperties, nextProperties, currentLayout, nextLayout, newKey, false);
                }
            }

            // The keys still left exist only in the deployed file. They are removed from the
            // property set and their text is written into the footer, so it stays in the saved
            // file.
            if (!keys.isEmpty()) {
                // A non-blank existing footer goes first, so the text of earlier footers stays
                // ahead of the keys moved in this run.
                String footerComment = currentLayout.getFooterComment();
                final StringBuilder newFooter = new StringBuilder();
                if (StringUtils.isNotBlank(footerComment)) {
                    appendFooter(newFooter, footerComment);
                }
                // HashSet order decides the order of the moved keys in the footer as well.
                for (final String key : keys) {
                    final String comment = currentLayout.getComment(key);
                    // The comment and the value are read before clearProperty, which removes the
                    // key from the configuration.
                    final String newValue = currentProperties.getString(key);

                    currentProperties.clearProperty(key);

                    if (StringUtils.isNotBlank(comment)) {
                        // A non-blank comment for the key goes in before its key and value text,
                        // after a separator taken from a$j.A.
                        appendComment(appendSeparator(newFooter, a$j.A("")), comment);
                    }
                    // Appends a separator, the key, another separator and the value, in that
                    // order. The builder returned by each call is passed to the next one.
                    appendValue(appendSeparatorAfterKey(appendKey(appendSeparatorFirst(newFooter, a$j.A("")), key), a$j.A("")), newValue);
                }
                // toText turns the finished builder into the String stored as the layout's footer
                // comment.
                currentLayout.setFooterComment(toText(newFooter));
            }
            // Writes the merged configuration over the deployed file. The new file is only ever
            // read, and any ConfigurationException from save propagates to the caller.
            currentProperties.save(currentPropertiesFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets newKey in the deployed configuration to the new file's value and gives it the new
     * file's comment. When add is true the key already exists, so the old deployed value is first
     * turned into text: the key, a separator from c$l.H, then the value. That text becomes the
     * comment, or is appended after the new comment and another separator. Example: a new comment
     * c with old value 10 for pool gives c, separator, pool, separator, 10.
     */
    private static void copyProperty(PropertiesConfiguration currentProperties, PropertiesConfiguration nextProperties,
                                     PropertiesConfigurationLayout currentLayout, PropertiesConfigurationLayout nextLayout,
                                     String newKey, boolean add) {
        String comment = nextLayout.getComment(newKey);
        if (add) {
            // This read must happen before setProperty below, which replaces this value.
            final String value = currentProperties.getString(newKey);
            String toAdd = toText2(appendValue2(appendSeparator2(appendKey2(new StringBuilder(), newKey), c$l.H("")), value));
            // A blank new comment is replaced outright, so the old-value text is never appended to
            // whitespace.
            if (StringUtils.isBlank(comment)) {
                comment = toAdd;
            } else {
                comment = toText3(appendText(appendSeparator3(appendComment2(new StringBuilder(), comment), c$l.H("")), toAdd));
            }
        }
        // The value is set before the comment, so the key is present in the deployed configuration
        // when setComment runs.
        currentProperties.setProperty(newKey, nextProperties.getString(newKey));
        currentLayout.setComment(newKey, comment);
    }

    /**
     * Runs the target linked in cell 0 on value. On first use the cell is empty, so Lookup.link
     * calls bootstrap with this class's lookup, the name, the (Object)boolean type and the encoded
     * data. bootstrap decodes an owner, a method name and a descriptor from them and returns a
     * ConstantCallSite. A LinkageError from linking is stored in the cell instead, so every later
     * call rethrows it without linking again.
     */
    private static boolean isValidFile(Object value) {
        // A non-null cell means linking has already happened, whether it succeeded or not.
        Lookup linked = Lookup.cells.get(0);
        if (linked == null) {
            try {
                // keep stores with compare-and-set, so if two threads link at the same time, the
                // first stored result wins and both threads use it.
                linked = Lookup.keep(0, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "isValidFile", typeBoolean1(), "\u1d55\ud1f5\u1d89\ud198\u1d95\ud198\u1dcd\ud190\ued49\u3a52\ued60\u3a15\ued4a\u3a19\ued20\u3a15\ua7c8\u527a\ua7d2\u5250\ua7de\u5214\ua792\u5266"), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to match the site's type exactly: one
            // Object argument and a boolean result. That is why the parameter is declared Object
            // and the result is cast to boolean. Any other shape throws WrongMethodTypeException.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // pass rethrows whatever the target threw, checked or not, unchanged. The throw
            // keyword here only satisfies the compiler.
            throw Lookup.pass(thrown);
        }
    }

    /**
     * Links the same way as isValidFile, but through cell 2 (cell 1 holds the bootstrap handle)
     * and with its own name and data. The result is an (Object)boolean target that merge applies
     * to the new values file.
     */
    private static boolean isValidTarget(Object value) {
        Lookup linked = Lookup.cells.get(2);
        if (linked == null) {
            try {
                linked = Lookup.keep(2, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "isValidTarget", typeBoolean1(), "\u09e8\u281e\u0934\u2873\u0928\u2873\u0970\u287b\u3350\u3abb\u3379\u3afc\u3353\u3af0\u3339\u3afc\u1ece\u5932\u1ed4\u5918\u1ed8\u595c\u1e94\u592e"), null);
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

    /**
     * Links cell 3 with the (Object[])List type. The name has eight characters, the minimum
     * bootstrap needs, because it reads chars 0 to 7 to build its seed. merge calls it only with
     * an empty array.
     */
    private static List asList(Object[] values) {
        Lookup linked = Lookup.cells.get(3);
        if (linked == null) {
            try {
                linked = Lookup.keep(3, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "asList__", typeList2(), "\u7a50\ueddf\u7a82\uedae\u7a9e\uedae\u7ac6\uedba\ubc08\uf043\ubc10\uf004\ubc3d\uf058\ubc0e\uf04b\u6a22\ud106\u6a5d\ud114\u6a28\ud139\u6a32\ud106\uba35\uf026\uba1a\uf042\uba2b\uf06f\uba37\uf06f\uf333\u6b11\uf37d\u6b13\uf37b\u6b52\uf353\u6b1f\u7cb5\ue8b7\u7cbc\ue8a6\u7ce4\ue8fb\u7c93\ue8b8\uee81\ua6d5\uee81\ua68c\uee95\ua6d7\uee89\ua6cf\ubfdd\u3207\ubf9b\u3238\ubf86\u3270"), null);
            } catch (LinkageError error) {
                linked = Lookup.keep(3, null, error);
            }
        }

        try {
            // The Object[] parameter and the cast to List give the exact (Object[])List shape that
            // invokeExact requires.
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(values);
        } catch (Throwable thrown) {
            throw Lookup.pass(thrown);
        }
    }

    /**
     * Cell 4, with the same (Object[])List shape as asList but its own name and data. merge passes
     * the array read from hashProperty and adds every returned element to the overwrite list.
     */
    private static List asStringList(Object[] values) {
        Lookup linked = Lookup.cells.get(4);
        if (linked == null) {
            try {
                linked = Lookup.keep(4, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "asStringList", typeList2(), "\ua80f\u307b\ua8dd\u300a\ua8c1\u300a\ua899\u301e\ue845\uc2d9\ue85d\uc29e\ue870\uc2c2\ue843\uc2d1\u4509\ub3a4\u4576\ub3b6\u4503\ub39b\u4519\ub3a4\u2b6d\uadbe\u2b42\uadda\u2b73\uadf7\u2b6f\uadf7\u13d9\u694a\u1397\u6948\u1391\u6909\u13b9\u6944\u5f4d\ud797\u5f44\ud786\u5f1c\ud7db\u5f6b\ud798\u87a2\u0fd2\u87a2\u0f8b\u87b6\u0fd0\u87aa\u0fc8\u4b4c\u72e6\u4b0a\u72d9\u4b17\u7291"), null);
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

    /**
     * Cell 5, an (Object,Object)boolean target. merge passes the new value first and the deployed
     * value second, and overwrites a listed key only when this returns false.
     */
    private static boolean valuesEqual(Object first, Object second) {
        Lookup linked = Lookup.cells.get(5);
        if (linked == null) {
            try {
                linked = Lookup.keep(5, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "valuesEqual", typeBoolean2(), "\u6e47\u56ba\u6e90\u56eb\u6e98\u56b7\u6e9e\u56e9\u05b3\u9d87\u05ba\u9d81\u05fc\u9d87\u05bd\u9d89\u07a3\u9447\u07a0\u945b\u07e0\u9444\u07af\u9446\ua828\uf5db\ua81c\uf581\ua83d\uf59c\ua821\uf592\uff24\uce5b\uff18\uce43\uff02\uce29\uff14\uce5e\u1a2d\u83fe\u1a34\u83ec\u1a70\u83d3\u1a32\u83fe\u9e26\u3710\u9e7f\u371d\u9e31\u371f\u9e37\u375e\uc530\u35b0\uc511\u35ad\uc50d\u35a3\uc558\u3588\ub711\ua08f\ub70d\ua08f\ub754\ua082\ub71a\ua080\u3900\uf760\u3934\uf73b\u3915\uf726\u3909\uf728\u496d\u8b8e\u490c"), null);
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

    /**
     * Cell 6, an (Object,Object)StringBuilder target. It takes the builder and the existing footer
     * text and returns a builder that merge keeps appending to.
     */
    private static StringBuilder appendFooter(Object first, Object second) {
        Lookup linked = Lookup.cells.get(6);
        if (linked == null) {
            try {
                linked = Lookup.keep(6, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendFooter", typeBuilder2(), "\ufe3f\uf80d\ufee3\uf87b\ufeff\uf87b\ufea7\uf876\uff6c\u1965\uff6a\u1925\uff5e\u197f\uff7f\u1962\u1791\u3dcf\u17bd\u3ddd\u1796\u3dc4\u179b\u3dcd\ud63a\ua76f\ud629\ua719\ud638\ua70c\ud626\ua70d\uf394\u2356\uf3d6\u237b\uf3ca\u237b\uf393\u2376\u3bcd\ubfb1\u3bcb\ubff0\u3bff\ubfab\u3bde\ubfb6\uc4a4\u0f7a\uc4f1\u0f34\uc486\u0f77\uc4ab\u0f6b\u8df5\ufafe\u8df8\ufab0\u8dfa\ufab6\u8dbb\ufa82\u5a43\u844f\u5a5e\u8453\u5a50\u847f\u5a42\u8454\u9698\u46e7\u9691\u46f1\u96cf"), null);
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

    /**
     * Cell 7. Its name shares its first eight chars with appendComment2, and it passes the same
     * data. bootstrap's decoding depends only on those two inputs, so both cells resolve to the
     * same target.
     */
    private static StringBuilder appendComment(Object first, Object second) {
        Lookup linked = Lookup.cells.get(7);
        if (linked == null) {
            try {
                linked = Lookup.keep(7, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendComment", typeBuilder2(), "\u5d4e\ud26b\u5d92\ud21d\u5d8e\ud21d\u5dd6\ud210\u90bb\ue95e\u90bd\ue91e\u9089\ue944\u90a8\ue959\u8153\u7a8e\u817f\u7a9c\u8154\u7a85\u8159\u7a8c\u49bd\ua99d\u49ae\ua9eb\u49bf\ua9fe\u49a1\ua9ff\ub7d8\u474b\ub79a\u4766\ub786\u4766\ub7df\u476b\u2627\uc624\u2621\uc665\u2615\uc63e\u2634\uc623\u335a\u1326\u330f\u1368\u3378\u132b\u3355\u1337\u1867\u8fb7\u186a\u8ff9\u1868\u8fff\u1829\u8fcb\uba1a\u773f\uba07\u7723\uba09\u770f\uba1b\u7724\uc37e\u9bfe\uc377\u9be8\uc329"), null);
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

    /**
     * Cell 8. appendSeparator, appendSeparatorAfterKey, appendSeparatorFirst, appendSeparator2 and
     * appendSeparator3 all start with the same eight chars and pass identical data, so all five
     * decode to one target. They differ only in the cell that caches it and the separator value
     * their callers pass.
     */
    private static StringBuilder appendSeparator(Object first, Object second) {
        Lookup linked = Lookup.cells.get(8);
        if (linked == null) {
            try {
                linked = Lookup.keep(8, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendSeparator", typeBuilder2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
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

    /**
     * Cell 9. It shares its name prefix and data with appendValue2, so both link the same target.
     * merge uses it to add a moved key's value to the footer.
     */
    private static StringBuilder appendValue(Object first, Object second) {
        Lookup linked = Lookup.cells.get(9);
        if (linked == null) {
            try {
                linked = Lookup.keep(9, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendValue", typeBuilder2(), "\u5c79\u7d13\u5ca5\u7d65\u5cb9\u7d65\u5ce1\u7d68\u7ef7\u18c7\u7ef1\u1887\u7ec5\u18dd\u7ee4\u18c0\u81ca\u4a4e\u81e6\u4a5c\u81cd\u4a45\u81c0\u4a4c\uef3d\u71d2\uef2e\u71a4\uef3f\u71b1\uef21\u71b0\ub552\u8533\ub510\u851e\ub50c\u851e\ub555\u8513\u0982\u077e\u0984\u073f\u09b0\u0764\u0991\u0779\ue9ae\u8281\ue9fb\u82cf\ue98c\u828c\ue9a1\u8290\ueffe\u6b6d\ueff3\u6b23\ueff1\u6b25\uefb0\u6b11\u31ba\u22c9\u31a7\u22d5\u31a9\u22f9\u31bb\u22d2\ua102\u09d6\ua10b\u09c0\ua155"), null);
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

    /**
     * Cell 10. It decodes exactly like appendSeparator and is used between the key and the value
     * in footer text.
     */
    private static StringBuilder appendSeparatorAfterKey(Object first, Object second) {
        Lookup linked = Lookup.cells.get(10);
        if (linked == null) {
            try {
                linked = Lookup.keep(10, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendSeparatorAfterKey", typeBuilder2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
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

    /**
     * Cell 11. It shares its name prefix and data with appendKey2. In the footer it adds the key
     * after the leading separator.
     */
    private static StringBuilder appendKey(Object first, Object second) {
        Lookup linked = Lookup.cells.get(11);
        if (linked == null) {
            try {
                linked = Lookup.keep(11, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendKey", typeBuilder2(), "\u693a\u8a31\u69e6\u8a47\u69fa\u8a47\u69a2\u8a4a\ufa31\ua555\ufa37\ua515\ufa03\ua54f\ufa22\ua552\u316c\u32cf\u3140\u32dd\u316b\u32c4\u3166\u32cd\u1d89\u65d4\u1d9a\u65a2\u1d8b\u65b7\u1d95\u65b6\u5a95\ub6fa\u5ad7\ub6d7\u5acb\ub6d7\u5a92\ub6da\u54f4\ud435\u54f2\ud474\u54c6\ud42f\u54e7\ud432\ua4db\u0b82\ua48e\u0bcc\ua4f9\u0b8f\ua4d4\u0b93\u827b\u4e15\u8276\u4e5b\u8274\u4e5d\u8235\u4e69\u9ef5\u0f23\u9ee8\u0f3f\u9ee6\u0f13\u9ef4\u0f38\u13cf\u7ae7\u13c6\u7af1\u1398"), null);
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

    /**
     * Cell 12. It resolves to the same target as the other separator wrappers and starts each
     * moved key's footer entry.
     */
    private static StringBuilder appendSeparatorFirst(Object first, Object second) {
        Lookup linked = Lookup.cells.get(12);
        if (linked == null) {
            try {
                linked = Lookup.keep(12, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendSeparatorFirst", typeBuilder2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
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

    /**
     * Cell 13, an (Object)String target that produces the footer string from the builder.
     * Underscores bring the name to the eight chars that bootstrap reads for its seed.
     */
    private static String toText(Object value) {
        Lookup linked = Lookup.cells.get(13);
        if (linked == null) {
            try {
                linked = Lookup.keep(13, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "toText__", typeString5(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null);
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

    /**
     * Cell 14, an (Object)String target. Its data differs from that of toText and toText3, so its
     * target is decoded on its own. copyProperty uses it to turn the key and old value builder
     * into text.
     */
    private static String toText2(Object value) {
        Lookup linked = Lookup.cells.get(14);
        if (linked == null) {
            try {
                linked = Lookup.keep(14, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "toText2_", typeString5(), "\ua211\u5d63\ua2cd\u5d15\ua2d1\u5d15\ua289\u5d18\ua27b\u3c36\ua27d\u3c76\ua249\u3c2c\ua268\u3c31\u71aa\u5975\u7186\u5967\u71ad\u597e\u71a0\u5977\u6c87\u69c8\u6c81\u69af\u6ca6\u69b4\u6c87\u69a9\u1cd9\u25c2\u1c9f\u258c\u1cfb\u25cf\u1cd6\u25d3\u1b99\ufd5a\u1b94\ufd14\u1b96\ufd12\u1bd7\ufd26\u2ac8\u300f\u2ad5\u3013\u2adb\u3046"), null);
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

    /**
     * Cell 15. copyProperty uses it to append the old deployed value after the key and separator.
     */
    private static StringBuilder appendValue2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(15);
        if (linked == null) {
            try {
                linked = Lookup.keep(15, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendValue2", typeBuilder2(), "\u5c79\u7d13\u5ca5\u7d65\u5cb9\u7d65\u5ce1\u7d68\u7ef7\u18c7\u7ef1\u1887\u7ec5\u18dd\u7ee4\u18c0\u81ca\u4a4e\u81e6\u4a5c\u81cd\u4a45\u81c0\u4a4c\uef3d\u71d2\uef2e\u71a4\uef3f\u71b1\uef21\u71b0\ub552\u8533\ub510\u851e\ub50c\u851e\ub555\u8513\u0982\u077e\u0984\u073f\u09b0\u0764\u0991\u0779\ue9ae\u8281\ue9fb\u82cf\ue98c\u828c\ue9a1\u8290\ueffe\u6b6d\ueff3\u6b23\ueff1\u6b25\uefb0\u6b11\u31ba\u22c9\u31a7\u22d5\u31a9\u22f9\u31bb\u22d2\ua102\u09d6\ua10b\u09c0\ua155"), null);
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

    /**
     * Cell 16. It places the separator between the key and the old value in copyProperty's text.
     */
    private static StringBuilder appendSeparator2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(16);
        if (linked == null) {
            try {
                linked = Lookup.keep(16, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendSeparator2", typeBuilder2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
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

    /**
     * Cell 17. It makes the first append onto the fresh builder in copyProperty, adding the key.
     */
    private static StringBuilder appendKey2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(17);
        if (linked == null) {
            try {
                linked = Lookup.keep(17, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendKey2", typeBuilder2(), "\u693a\u8a31\u69e6\u8a47\u69fa\u8a47\u69a2\u8a4a\ufa31\ua555\ufa37\ua515\ufa03\ua54f\ufa22\ua552\u316c\u32cf\u3140\u32dd\u316b\u32c4\u3166\u32cd\u1d89\u65d4\u1d9a\u65a2\u1d8b\u65b7\u1d95\u65b6\u5a95\ub6fa\u5ad7\ub6d7\u5acb\ub6d7\u5a92\ub6da\u54f4\ud435\u54f2\ud474\u54c6\ud42f\u54e7\ud432\ua4db\u0b82\ua48e\u0bcc\ua4f9\u0b8f\ua4d4\u0b93\u827b\u4e15\u8276\u4e5b\u8274\u4e5d\u8235\u4e69\u9ef5\u0f23\u9ee8\u0f3f\u9ee6\u0f13\u9ef4\u0f38\u13cf\u7ae7\u13c6\u7af1\u1398"), null);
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

    /**
     * Cell 18. It converts the combined new comment and old-value text into the comment string
     * that copyProperty stores.
     */
    private static String toText3(Object value) {
        Lookup linked = Lookup.cells.get(18);
        if (linked == null) {
            try {
                linked = Lookup.keep(18, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "toText3_", typeString5(), "\u8d1a\uf41a\u8dc6\uf46c\u8dda\uf46c\u8d82\uf461\u75d2\ua23b\u75d4\ua27b\u75e0\ua221\u75c1\ua23c\u7b78\uba4a\u7b54\uba58\u7b7f\uba41\u7b72\uba48\u711b\uceb5\u711d\uced2\u713a\ucec9\u711b\uced4\ufc96\u8903\ufcd0\u894d\ufcb4\u890e\ufc99\u8912\u27c8\u902a\u27c5\u9064\u27c7\u9062\u2786\u9056\u2f30\uafe6\u2f2d\uaffa\u2f23\uafaf"), null);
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

    /**
     * Cell 19, with its own name prefix and data. It appends the old-value text after the new
     * comment and separator.
     */
    private static StringBuilder appendText(Object first, Object second) {
        Lookup linked = Lookup.cells.get(19);
        if (linked == null) {
            try {
                linked = Lookup.keep(19, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendText", typeBuilder2(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null);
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

    /**
     * Cell 20. It places the separator between the new comment and the old-value text.
     */
    private static StringBuilder appendSeparator3(Object first, Object second) {
        Lookup linked = Lookup.cells.get(20);
        if (linked == null) {
            try {
                linked = Lookup.keep(20, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendSeparator3", typeBuilder2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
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

    /**
     * Cell 21, the last of the 22 cells. It starts copyProperty's combined comment with the new
     * file's comment.
     */
    private static StringBuilder appendComment2(Object first, Object second) {
        Lookup linked = Lookup.cells.get(21);
        if (linked == null) {
            try {
                linked = Lookup.keep(21, Lookup.link(bootstrapHandle(), MethodHandles.lookup(), "appendComment2", typeBuilder2(), "\u5d4e\ud26b\u5d92\ud21d\u5d8e\ud21d\u5dd6\ud210\u90bb\ue95e\u90bd\ue91e\u9089\ue944\u90a8\ue959\u8153\u7a8e\u817f\u7a9c\u8154\u7a85\u8159\u7a8c\u49bd\ua99d\u49ae\ua9eb\u49bf\ua9fe\u49a1\ua9ff\ub7d8\u474b\ub79a\u4766\ub786\u4766\ub7df\u476b\u2627\uc624\u2621\uc665\u2615\uc63e\u2634\uc623\u335a\u1326\u330f\u1368\u3378\u132b\u3355\u1337\u1867\u8fb7\u186a\u8ff9\u1868\u8fff\u1829\u8fcb\uba1a\u773f\uba07\u7723\uba09\u770f\uba1b\u7724\uc37e\u9bfe\uc377\u9be8\uc329"), null);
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
        // The loop body runs only once: attempt becomes 2 at the start of the body. After any
        // exception, continue re-tests the condition and exits, and the method throws
        // BootstrapMethodError.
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
                // Accepts the key as either a char[] or a String. The first pass tries the cast,
                // which throws ClassCastException for a String; keyAttempt is already 2, so
                // continue takes the toCharArray branch. link passes the name as a String, so that
                // branch is the one used.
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

                // Each seed int packs two chars of the name, with the odd-indexed char in the high
                // half. Example: a name starting with ab gives seed[0] = 0x00620061. A name
                // shorter than eight chars throws an index exception here, which ends in
                // BootstrapMethodError.
                seed[0] = keyChars[1] << 16 | keyChars[0];
                seed[1] = keyChars[3] << 16 | keyChars[2];
                seed[2] = keyChars[5] << 16 | keyChars[4];
                seed[3] = keyChars[7] << 16 | keyChars[6];

                int dataAttempt = 0;
                char[] chars;
                // Handles the data as either a char[] or a String, the same way as the key. For a
                // String, toCharArray returns a new array, so the in-place decoding below leaves
                // the string constant unchanged.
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
                // Decodes chars in place by XOR with a keystream. Every eight chars, the four mix
                // values run 48 more rounds, each adding shifted copies of its partner plus
                // seed[round % 4] + round. The state carries over between blocks, so each block of
                // eight gets new key values. Int overflow simply wraps, as Java defines.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            mixB += mixA + (mixA << 6 ^ mixA >> 8) + (seed[round % 4] + round);
                            mixA += mixB + (mixB << 6 ^ mixB >> 8) + (seed[round % 4] + round);
                            mixD += mixC + (mixC << 6 ^ mixC >> 8) + (seed[round % 4] + round);
                            mixC += mixD + (mixD << 6 ^ mixD >> 8) + (seed[round % 4] + round);
                        }
                    }

                    // Positions 0 and 4 use bits 16 to 31 of mixA, and 1 and 5 the low 16 bits of
                    // mixB, since the char cast drops the rest. Positions 2 and 6 use the high
                    // half of mixC, and 3 and 7 the low half of mixD. Because index is never
                    // negative, index % 8 stays between 0 and 7, so the default branch is never
                    // taken.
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

                // The decoded chars form a record. chars[0] chooses the lookup kind, chars[1] is
                // the owner class name's length, and that name starts at index 2. The next char is
                // the method name's length, the method name follows it, and the rest is a method
                // descriptor.
                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                // Example: an owner length of 5 and a method length of 4 put the owner at indexes
                // 2 to 6, the method length at 7 and the method name at 8 to 11. The descriptor
                // then starts at 12, which is 5 + 4 + 3.
                int descriptorStart = chars[1] + chars[chars[1] + 2] + 3;
                MethodHandle found;
                // The value 184 selects a static method. Any other value looks up a virtual
                // method, whose handle takes the receiver as its first argument.
                switch (chars[0]) {
                    case 184:
                        // The descriptor's classes are resolved with this class's loader. lookup
                        // is the MethodHandles.Lookup that the wrapper passed through link, so
                        // access is checked as if from PropertiesMerger.
                        found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), PropertiesMerger.class.getClassLoader()));
                        break;
                    default:
                        found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, descriptorStart, chars.length - descriptorStart), PropertiesMerger.class.getClassLoader()));
                        break;
                }

                // asType adapts the found handle to the requested type, such as (Object)boolean,
                // adding casts and boxing where needed. An adaptation that cannot be made throws,
                // and the method ends in BootstrapMethodError.
                target = found.asType((MethodType) type);
            } catch (Exception caught) {
                failure = caught;
                continue;
            }
            // A ConstantCallSite fixes the target, so a cell never needs to be relinked.
            return new ConstantCallSite(target);
        }
        throw new BootstrapMethodError();
    }

    /**
     * Returns the handle to bootstrap, cached in cell 1 like the call sites. A reflective failure
     * is converted by Lookup.failure into the matching LinkageError and stored. Every wrapper's
     * first call then rethrows that same error from get.
     */
    private static MethodHandle bootstrapHandle() {
        Lookup linked = Lookup.cells.get(1);
        if (linked == null) {
            try {
                linked = Lookup.keep(1, MethodHandles.lookup().findStatic(PropertiesMerger.class, "bootstrap", typeObjects4()), null);
            } catch (ReflectiveOperationException error) {
                linked = Lookup.keep(1, null, Lookup.failure(error));
            } catch (LinkageError error) {
                linked = Lookup.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * The (Object,Object,Object,Object)Object type of bootstrap, which findStatic must match
     * exactly. link passes the lookup, name, type and data in that order.
     */
    private static MethodType typeObjects4() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Site type for isValidFile and isValidTarget. link checks that the linked target has exactly
     * this type.
     */
    private static MethodType typeBoolean1() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Site type for asList and asStringList. The parameter is Object[], so a String[] argument
     * needs no conversion.
     */
    private static MethodType typeList2() {
        Class<?>[] parameters = new Class<?>[]{Object[].class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Site type for valuesEqual, which takes two Object arguments and returns a primitive boolean.
     */
    private static MethodType typeBoolean2() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Site type for every append wrapper. Both parameters are Object, so builders and strings pass
     * through one shape.
     */
    private static MethodType typeBuilder2() {
        Class<?>[] parameters = new Class<?>[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Site type for the three toText wrappers, which turn one Object argument into a String.
     */
    private static MethodType typeString5() {
        Class<?>[] parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Caches each linked call site, or the error from linking it, per cell
    private static final class Lookup {
        /**
         * There are 22 cells: cells 0 and 2 to 21 hold the wrappers' call sites, and cell 1 holds
         * the bootstrap handle. A null cell means it has not been linked yet.
         */
        static final AtomicReferenceArray<Lookup> cells = new AtomicReferenceArray<>(22);
        /**
         * Each caller of keep passes either a value with a null error, or a null value with the
         * error.
         */
        final Object value;
        final LinkageError error;

        Lookup(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only into an empty cell. The get afterwards returns whichever Lookup won, which
         * may be one stored by another thread.
         */
        static Lookup keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Lookup(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link is reported each time the
         * wrapper runs instead of being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes bootstrap with the arguments and checks the result. It must be a CallSite whose
         * target type equals arguments[2], the requested type; otherwise ClassCastException or
         * WrongMethodTypeException is thrown and wrapped. Errors pass through unchanged, and any
         * other throwable becomes the cause of a BootstrapMethodError.
         */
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

        /**
         * Requires bootstrap to take at least two parameters with MethodHandles.Lookup first. It
         * then invokes bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which converts or rejects the value for that class. Errors are rethrown
         * unchanged, and other throwables are wrapped in BootstrapMethodError.
         */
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

        /**
         * Maps a reflective exception to a LinkageError, keeping the message. A LinkageError cause
         * is returned directly. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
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

                // The new error's cause is the original exception's cause when there is one, and
                // otherwise the exception itself, so the reflective failure stays reachable from
                // the stack trace.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Throws its argument unchanged, whatever its type. The cast to T is erased at run time,
         * so a checked exception leaves callers that have no throws clause for it. The
         * RuntimeException return type only lets callers write throw pass(thrown), which tells the
         * compiler the path ends there.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
