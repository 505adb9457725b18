/*
 * Builds two strings from properties resources bundled with the class: a() returns one looked-up
 * value, and b() joins a value from one resource, a separator and a zero-padded value from
 * another. Resource opening, loading, closing and the string and builder calls go through private
 * static stubs that pass a coded descriptor to bootstrap, which turns it into a class, method name
 * and type and returns a ConstantCallSite. Each stub stores its call site, or the LinkageError
 * from linking it, in its own slot of Linkage.cells and reuses it on later calls. bootstrapHandle,
 * kept in slot 1, must link before any other stub can.
 */
package es.zensavia.transport.updater;

import fej.iel.cr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;

public class UpdateVersion 
{
	// Reads a single value from a bundled properties resource
	public static String a()
	{
		// loadProperties never returns null, so the lookup stub always receives a Properties
		// instance, which is empty when the resource is missing or cannot be read.
		Properties props = UpdateVersion.loadProperties(j$i.G(""));
		
		// On the first call this links the stub in slot 0; if linking fails, that error is stored
		// and every later call to a() throws it again.
		return UpdateVersion.keyedString(props, j$i.G(""), j$i.G(""));
	}
	
	// Joins a value from one resource with a zero-padded value from a second resource
	public static String b()
	{
		// The two resources are loaded separately, so either one can be missing, leaving its
		// Properties empty, while the other still loads.
		Properties props = UpdateVersion.loadProperties(f$g.l(""));
		
		String version = UpdateVersion.versionProperty(props, f$g.l(""), f$g.l(""));
		
		Properties props2 = UpdateVersion.loadProperties(f$g.l(""));
		
		// leftPad only adds characters and never cuts: a value of 42 becomes 000042, while a value
		// of 1234567 stays seven characters long.
		String build = StringUtils.leftPad(UpdateVersion.buildProperty(props2, f$g.l(""), f$g.l("")), 6, '0');
		
		// The calls nest so that the innermost runs first, and each returns the same builder, so
		// the output is in this order: version, then separator, then the padded build value, for
		// example version V and build 42 give V, the separator, then 000042.
		StringBuilder result = UpdateVersion.appendBuild(UpdateVersion.appendSeparator(UpdateVersion.appendVersion(new StringBuilder(), version), f$g.l("")), build);
		
		return UpdateVersion.stringFrom(result);
	}
	
	/**
	 * Opens the named resource relative to this class and fills a new Properties from it, closing
	 * the stream on both the success and the failure paths.
	 */
	private static Properties loadProperties(String resource)
	{
		Properties props = new Properties();
		
        try
        {
            // A null stream means the resource was not found; the caller then gets the empty
            // Properties rather than an exception.
            InputStream input = openResource(UpdateVersion.class, resource);

            if (input == null)
            {
                return props;
            }

            // Holds the first failure so that any error from the close that follows can be
            // attached to it rather than replace it.
            Throwable primary = null;

            try
            {
                // Loading must come before the close, because the load stub reads from the
                // still-open stream.
                UpdateVersion.loadFrom(props, input);
                UpdateVersion.closeStream(input);
            }
            catch (Throwable t)
            {
                primary = t;

                // Close the stream, keeping a failure there as suppressed by the first one
                if (primary != null)
                {
                    try
                    {
                        UpdateVersion.closeAfterFailure(input);
                    }
                    catch (Throwable t2)
                    {
                        // The close failure goes onto the primary throwable as a suppressed one,
                        // so the load failure stays the one that is reported.
                        UpdateVersion.addSuppressed(primary, t2);
                    }
                }
                else
                {
                    UpdateVersion.closeAfterError(input);
                }

                // Rethrowing a Throwable compiles here because the try body can only throw
                // IOException or unchecked types; a rethrown IOException then reaches the outer
                // catch and is swallowed.
                throw t;
            }

            // Runs only when load and close both completed without throwing.
            UpdateVersion.closeAtEnd(input);
        }
        catch (IOException e)
        {
            // An unreadable resource leaves whatever was loaded so far
        }
        
        // Holds every entry that was read before any IOException, or none if the failure came
        // first.
        return props;
	}
	
	/**
	 * Opens the resource through the openStream stub and wraps the result in cr; any throwable,
	 * checked or not, reaches the caller unchanged.
	 */
	static InputStream openResource(Class<?> clazz, String resource)
    {
        try
        {
            return new cr(openStream(clazz, resource));
        }
        catch (Throwable t)
        {
            // rethrow throws t itself; the return type only lets this line be written as a throw
            // statement.
            throw rethrow(t);
        }
    }
	
	// Decodes the call target from the encrypted descriptor and binds it as a constant call site
	private static Object bootstrap(Object lookup, Object name, Object type, Object data)
    {
        try
        {
            // The key comes from the first eight characters of name, so a shorter name causes an
            // index failure, which the catch below turns into BootstrapMethodError.
            char[] ckeys = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();

            // Each int packs two characters, the odd-indexed one in the high half: characters
            // 0x0001 then 0x0002 give (2 << 16) | 1 = 131073.
            int[] xor = new int[]
            {
                (ckeys[1] << 16) | ckeys[0],
                (ckeys[3] << 16) | ckeys[2],
                (ckeys[5] << 16) | ckeys[4],
                (ckeys[7] << 16) | ckeys[6]
            };

            // A String argument is copied by toCharArray, while a char[] argument is decoded in
            // place and so is overwritten.
            char[] cdata = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();

            // These four words form the running keystream state; they are never reset, so each
            // block depends on all the blocks before it.
            int buffer0 = 0;
            int buffer1 = 0;
            int buffer2 = 0;
            int buffer3 = 0;

            int key[] = xor;
            char[] buffer = cdata;

            int factor = 0;

            int keyIndex;

            for (int index = 0, len = buffer.length; index < len; index++)
            {
                if (index % 8 == 0)
                {
                    // Every eighth character the state is mixed for 48 rounds, each using key word
                    // keyIndex % 4 plus keyIndex; int overflow wraps silently, which the mixing
                    // relies on.
                    for (keyIndex = 0; keyIndex <= 47; keyIndex++)
                    {
                        buffer1 += buffer0 + (buffer0 << 6 ^ buffer0 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer0 += buffer1 + (buffer1 << 6 ^ buffer1 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer3 += buffer2 + (buffer2 << 6 ^ buffer2 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer2 += buffer3 + (buffer3 << 6 ^ buffer3 >> 8) + (key[keyIndex % 4] + keyIndex);
                    }
                }

                // Positions 0 and 4 of each block use the high half of buffer0, 1 and 5 use
                // buffer1, 2 and 6 use the high half of buffer2, and 3 and 7 use buffer3.
                switch (index % 8)
                {
                    case 0:
                        factor = buffer0 >> 16;
                        // The compound XOR narrows back to char, so only the low 16 bits of the
                        // factor affect the character.
                        buffer[index] ^= factor;
                        break;
                        
                    case 1:
                        factor = buffer1;
                        buffer[index] ^= factor;
                        break;
                        
                    case 2:
                        factor = buffer2 >> 16;
                        buffer[index] ^= factor;
                        break;
                        
                    case 3:
                        factor = buffer3;
                        buffer[index] ^= factor;
                        break;
                        
                    case 4:
                        factor = buffer0 >> 16;
                        buffer[index] ^= factor;
                        break;
                        
                    case 5:
                        factor = buffer1;
                        buffer[index] ^= factor;
                        break;
                        
                    case 6:
                        factor = buffer2 >> 16;
                        buffer[index] ^= factor;
                        break;
                        
                    case 7:
                        factor = buffer3;
                        buffer[index] ^= factor;
                        break;
                }
            }

            // After decoding, character 1 holds the length n of the class name, which occupies
            // characters 2 to n + 1.
            Class<?> clazz = Class.forName(new String(buffer, 2, buffer[1]));

            MethodHandle method;

            // Character 0 selects the kind of lookup: 0xB8 gives a static method, and any other
            // value gives a virtual one, which takes its receiver as the first parameter.
            switch (buffer[0])
            {
                case 0xB8:
                    // Character n + 2 holds the method-name length m, and the name follows it;
                    // with n = 16 and m = 3 the name is characters 19 to 21, and the descriptor
                    // runs from character 22 to the end.
                    method = ((MethodHandles.Lookup) lookup).findStatic(clazz,
                            new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(buffer, buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)), UpdateVersion.class.getClassLoader())
                    );
                    break;

                default:
                    method = ((MethodHandles.Lookup) lookup).findVirtual(clazz,
                            new String(buffer, buffer[1] + 3, buffer[buffer[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(buffer, buffer[1] + buffer[buffer[1] + 2] + 3, buffer.length - (buffer[1] + buffer[buffer[1] + 2] + 3)), UpdateVersion.class.getClassLoader())
                    );
            }

            // asType adapts the found handle to the stub's Object-based call type; a type that
            // cannot be adapted throws here and ends in BootstrapMethodError.
            return new ConstantCallSite(method.asType((MethodType) type));
        }
        catch (Exception e)
        {
            // Any Exception, including a bad index, a missing class, a missing method or a bad
            // descriptor, becomes a BootstrapMethodError with no cause; Errors pass through
            // untouched.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Type erasure turns the cast into a no-op, so checked throwables pass out without being
     * wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }
    
    // Each call site below is linked once through the bootstrap method and cached in its own cell
    private static java.lang.String keyedString(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        // Slot indices 0 to 15 are each owned by one stub and fill all 16 slots of Linkage.cells;
        // a new stub needs both a free index and a larger array.
        int cell = 0;

        Linkage linked = Linkage.cells.get(cell);

        // Two threads can both see null and both link, but keep stores only the first result, and
        // both threads go on to use that one.
        if (linked == null)
        {
            try
            {
                // The fourth argument is the coded descriptor handed to bootstrap as data; the
                // stub's name is its key, and stringType3 must match the type that invokeExact
                // uses below.
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "keyedString", stringType3(), "\ud090\u0a63\ud04c\u0a16\ud050\u0a16\ud008\u0a02\u962e\uecd2\u9636\uec95\u960a\uecc9\u9635\ueccb\u288f\ua175\u289e\ua16e\u288f\ua174\u28e1\ua160\uf8cf\u0208\uf8fa\u020e\uf8c5\u020c\uf8cf\u020e\u379b\u4f11\u37c7\u4f24\u3785\u4f09\u3799\u4f09\u92cf\u532b\u9281\u5329\u9287\u5368\u92b3\u5333\ub394\u3969\ub388\u3967\ub3dd\u394c\ub38c\u3961\u1642\ubcab\u161b\ubca6\u1655\ubca4\u1653\ubce5\ufa31\u6c50\ufa10\u6c4d\ufa0c\u6c43\ufa59\u6c0d\ua090\u8f08\ua0bd\u8f14\ua0bd\u8f4d\ua0b0\u8f03\u988a\u059f\u98cb\u05ab\u9890\u058a\u988d\u0596\u8396\u25d4"), null);
            }
            catch (java.lang.LinkageError e)
            {
                // BootstrapMethodError is a LinkageError, so failures inside bootstrap are cached
                // here as well, and so is an error rethrown by a failed bootstrapHandle.
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            // invokeExact needs the call's symbolic type to be exactly (Object, Object,
            // Object)String, so the argument types and the String cast must match stringType3.
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(properties, key, fallback);
        }
        catch (java.lang.Throwable t)
        {
            // Lets checked throwables from the target escape without being wrapped.
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }


    private static java.lang.invoke.MethodHandle bootstrapHandle()
    {
        // Every other stub calls this before it links, so a failure stored here stops all of them
        // from linking.
        int cell = 1;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                // bootstrapType must match bootstrap's erased signature of four Objects returning
                // Object, or findStatic throws NoSuchMethodException.
                linked = Linkage.keep(cell, java.lang.invoke.MethodHandles.lookup().findStatic(UpdateVersion.class, "bootstrap", UpdateVersion.bootstrapType()), null);
            }
            catch (java.lang.ReflectiveOperationException e)
            {
                // The reflective exception is turned into the matching LinkageError so that it can
                // be stored and thrown like any other linking failure.
                linked = Linkage.keep(cell, null, Linkage.failure(e));
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        // Throws the stored error if linking failed, and otherwise returns the bootstrap handle.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType()
    {
    	// Four Object parameters for lookup, name, type and data, in the order that Linkage.site
    	// passes them.
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Object.class,
            types
        );
    }
    
    private static java.lang.invoke.MethodType stringType3()
    {
    	// The call type used by the three stubs that take a properties object, a key and a
    	// fallback and return a String.
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.String.class,
            types
        );
    }

    /**
     * Same pattern as keyedString, using slot 2 and its own descriptor.
     */
    private static java.lang.String versionProperty(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        int cell = 2;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "versionProperty", stringType3(), "\u2979\u4ef3\u29a5\u4e86\u29b9\u4e86\u29e1\u4e92\uff31\uce9d\uff29\uceda\uff15\uce86\uff2a\uce84\ub679\ue94d\ub668\ue956\ub679\ue94c\ub617\ue958\ue7ae\uc044\ue79b\uc042\ue7a4\uc040\ue7ae\uc042\u395c\u9500\u3900\u9535\u3942\u9518\u395e\u9518\u2e96\ud5fb\u2ed8\ud5f9\u2ede\ud5b8\u2eea\ud5e3\u1609\ub662\u1615\ub66c\u1640\ub647\u1611\ub66a\ue160\u4a23\ue139\u4a2e\ue177\u4a2c\ue171\u4a6d\ud8f1\u4e3a\ud8d0\u4e27\ud8cc\u4e29\ud899\u4e67\u1b42\ua28d\u1b6f\ua291\u1b6f\ua2c8\u1b62\ua286\u501e\ub83b\u505f\ub80f\u5004\ub82e\u5019\ub832\uc191\u16ec"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(properties, key, fallback);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Same pattern, using slot 3; its result is padded in b().
     */
    private static java.lang.String buildProperty(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        int cell = 3;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "buildProperty", stringType3(), "\u1d86\u880c\u1d5a\u8879\u1d46\u8879\u1d1e\u886d\ufe48\u677b\ufe50\u673c\ufe6c\u6760\ufe53\u6762\u8930\ufd5a\u8921\ufd41\u8930\ufd5b\u895e\ufd4f\u72cd\u0d87\u72f8\u0d81\u72c7\u0d83\u72cd\u0d81\ua2f4\udb33\ua2a8\udb06\ua2ea\udb2b\ua2f6\udb2b\u7255\uddc2\u721b\uddc0\u721d\udd81\u7229\uddda\ua9e8\ub66f\ua9f4\ub661\ua9a1\ub64a\ua9f0\ub667\ub613\u24b8\ub64a\u24b5\ub604\u24b7\ub602\u24f6\u5a65\u8de7\u5a44\u8dfa\u5a58\u8df4\u5a0d\u8dba\u5498\u8f4e\u54b5\u8f52\u54b5\u8f0b\u54b8\u8f45\u6eb7\u3f06\u6ef6\u3f32\u6ead\u3f13\u6eb0\u3f0f\uf925\u98d4"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(properties, key, fallback);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 4: a single-argument call returning a String, used to produce the final result of b().
     */
    private static java.lang.String stringFrom(java.lang.Object source)
    {
        int cell = 4;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "stringFrom", stringType1(), "\u884f\u6b44\u8893\u6b32\u888f\u6b32\u88d7\u6b3f\u7173\ua7d8\u7175\ua798\u7141\ua7c2\u7160\ua7df\u8d44\ubaac\u8d68\ubabe\u8d43\ubaa7\u8d4e\ubaae\ue188\u8e86\ue18e\u8ee1\ue1a9\u8efa\ue188\u8ee7\u1201\ub097\u1247\ub0d9\u1223\ub09a\u120e\ub086\u6533\ud554\u653e\ud51a\u653c\ud51c\u657d\ud528\u66cc\u670f\u66d1\u6713\u66df\u6746"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(source);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * One Object parameter returning String, matching the invokeExact call in stringFrom.
     */
    private static java.lang.invoke.MethodType stringType1()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.String.class,
            types
        );
    }

    /**
     * Slot 5: two-argument builder call; its return value lets the calls in b() be chained.
     */
    private static java.lang.StringBuilder appendBuild(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 5;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "appendBuild", builderType2(), "\u37ee\u3048\u3732\u303e\u372e\u303e\u3776\u3033\u1b08\u952e\u1b0e\u956e\u1b3a\u9534\u1b1b\u9529\uaf4e\u0938\uaf62\u092a\uaf49\u0933\uaf44\u093a\uf897\ucb5a\uf884\ucb2c\uf895\ucb39\uf88b\ucb38\u6fa8\u5a6f\u6fea\u5a42\u6ff6\u5a42\u6faf\u5a4f\ufdfe\ua7fe\ufdf8\ua7bf\ufdcc\ua7e4\ufded\ua7f9\u1099\ud202\u10cc\ud24c\u10bb\ud20f\u1096\ud213\u39ac\u0318\u39a1\u0356\u39a3\u0350\u39e2\u0364\u4366\ub590\u437b\ub58c\u4375\ub5a0\u4367\ub58b\u17c4\u76c2\u17cd\u76d4\u1793"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, part);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Two Object parameters returning StringBuilder, shared by the three append stubs.
     */
    private static java.lang.invoke.MethodType builderType2()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.StringBuilder.class,
            types
        );
    }

    /**
     * Slot 6, same type as appendBuild, but with its own descriptor and slot.
     */
    private static java.lang.StringBuilder appendSeparator(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 6;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "appendSeparator", builderType2(), "\u61e3\u0881\u613f\u08f7\u6123\u08f7\u617b\u08fa\u72a5\u74b0\u72a3\u74f0\u7297\u74aa\u72b6\u74b7\uc566\uffc0\uc54a\uffd2\uc561\uffcb\uc56c\uffc2\uc531\u96d2\uc522\u96a4\uc533\u96b1\uc52d\u96b0\u5475\uaf16\u5437\uaf3b\u542b\uaf3b\u5472\uaf36\u7101\ua2dd\u7107\ua29c\u7133\ua2c7\u7112\ua2da\u5003\u5b11\u5056\u5b5f\u5021\u5b1c\u500c\u5b00\uff14\ufc0b\uff19\ufc45\uff1b\ufc43\uff5a\ufc77\u81fa\ub952\u81e7\ub94e\u81e9\ub962\u81fb\ub949\u645d\u3ca7\u6454\u3cb1\u640a"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, part);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 7, the innermost append in b(), so its part comes first in the output.
     */
    private static java.lang.StringBuilder appendVersion(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 7;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "appendVersion", builderType2(), "\ue65f\ue043\ue683\ue035\ue69f\ue035\ue6c7\ue038\u8056\u9482\u8050\u94c2\u8064\u9498\u8045\u9485\u7e48\uea0e\u7e64\uea1c\u7e4f\uea05\u7e42\uea0c\ub73b\u423a\ub728\u424c\ub739\u4259\ub727\u4258\ude29\ue473\ude6b\ue45e\ude77\ue45e\ude2e\ue453\uf513\uc848\uf515\uc809\uf521\uc852\uf500\uc84f\u2c6d\u3fa8\u2c38\u3fe6\u2c4f\u3fa5\u2c62\u3fb9\u4e81\uff4b\u4e8c\uff05\u4e8e\uff03\u4ecf\uff37\u3ae1\uae3d\u3afc\uae21\u3af2\uae0d\u3ae0\uae26\ubd37\ufe66\ubd3e\ufe70\ubd60"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, part);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 8: one-argument void call; the throws clause lets callers handle IOException.
     */
    private static void closeOnReturn(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 8;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "closeOnReturn", voidType1(), "\ud785\u6a85\ud759\u6af7\ud745\u6af7\ud71d\u6aff\u55f9\ub588\u55df\ub5c8\u55e6\ub5d3\u55e2\ub5f5\u9b2d\u6b25\u9b3c\u6b36\u9b34\u6b52\u9b3a\u6b3b\uf292\u2dbc\uf298\u2de7\uf2d4\u2d99"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * One Object parameter with a void return, shared by the single-argument stream stubs.
     */
    private static java.lang.invoke.MethodType voidType1()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Void.TYPE,
            types
        );
    }

    /**
     * Slot 9: takes the properties and the stream; an IOException from the target reaches
     * loadProperties unchanged.
     */
    private static void loadFrom(java.lang.Object properties, java.lang.Object stream) throws java.io.IOException
    {
        int cell = 9;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "loadFrom", voidType2(), "\uf674\u9335\uf6a8\u9340\uf6b4\u9340\uf6ec\u9354\ud725\u2d2b\ud73d\u2d6c\ud701\u2d30\ud73e\u2d32\u3557\u07f6\u3546\u07ed\u3557\u07f7\u3536\u07e8\u00e1\u348a\u00ea\u34c3\u00c2\u3481\u00ef\u349d\ub60e\u7f89\ub606\u7fc9\ub640\u7fef\ub601\u7fd6\u628d\u71ef\u62ab\u71ef\u628a\u71fe\u6299\u71f6\u0a19\u97cc\u0a74"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(properties, stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Two Object parameters with a void return, shared by loadFrom and addSuppressed.
     */
    private static java.lang.invoke.MethodType voidType2()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Void.TYPE,
            types
        );
    }

    /**
     * Slot 10: the close on the normal path, called right after loading.
     */
    private static void closeStream(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 10;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "closeStream", voidType1(), "\ubb54\uff67\ubb88\uff15\ubb94\uff15\ubbcc\uff1d\ud531\u97cc\ud517\u978c\ud52e\u9797\ud52a\u97b1\u4b51\ufc9b\u4b40\ufc88\u4b48\ufcec\u4b46\ufc85\u90c3\u50d8\u90c9\u5083\u9085\u50fd"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 11: the close used after a failure; what it throws is attached as suppressed.
     */
    private static void closeAfterFailure(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 11;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "closeAfterFailure", voidType1(), "\u266a\u6521\u26b6\u6553\u26aa\u6553\u26f2\u655b\u2460\u6d3b\u2446\u6d7b\u247f\u6d60\u247b\u6d46\udc10\u8f25\udc01\u8f36\udc09\u8f52\udc07\u8f3b\u6ec5\u7d2a\u6ecf\u7d71\u6e83\u7d0f"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 12: attaches the second throwable to the first.
     */
    private static void addSuppressed(java.lang.Object throwable, java.lang.Object throwable2)
    {
        int cell = 12;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "addSuppressed", voidType2(), "\uc529\uced6\uc5f5\ucea4\uc5e9\ucea4\uc5b1\ucea9\u7d8c\u4af7\u7d8a\u4ab7\u7db9\u4af1\u7d9f\u4af6\u9736\u948b\u9723\u9486\u9724\u94e7\u9720\u948e\u529c\ud438\u528d\ud41b\u5288\ud419\u529d\ud418\u3183\uf3d8\u3194\uf395\u31bc\uf3d7\u3191\uf3cb\u22ca\u2501\u22c7\u254f\u22c5\u2549\u2284\u257a\u29c7\uf579\u29c0\uf57c\u29ce\uf569\u29c3\uf56e\uacfa\u7447\uac97"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(throwable, throwable2);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 13: has its own slot, so it links separately from closeAfterFailure.
     */
    private static void closeAfterError(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 13;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "closeAfterError", voidType1(), "\u266a\u6521\u26b6\u6553\u26aa\u6553\u26f2\u655b\u2460\u6d3b\u2446\u6d7b\u247f\u6d60\u247b\u6d46\udc10\u8f25\udc01\u8f36\udc09\u8f52\udc07\u8f3b\u6ec5\u7d2a\u6ecf\u7d71\u6e83\u7d0f"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 14: the last step on the success path of loadProperties.
     */
    private static void closeAtEnd(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 14;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "closeAtEnd", voidType1(), "\u6ad5\u0fff\u6a09\u0f8d\u6a15\u0f8d\u6a4d\u0f85\u9864\ub664\u9842\ub624\u987b\ub63f\u987f\ub619\u2268\uf453\u2279\uf440\u2271\uf424\u227f\uf44d\u62c4\u0375\u62ce\u032e\u6282\u0350"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(stream);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Slot 15: takes the class and the resource name and returns the stream that openResource
     * wraps.
     */
    private static java.io.InputStream openStream(java.lang.Object clazz, java.lang.Object name)
    {
        int cell = 15;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "openStream", streamType2(), "\ub853\ua492\ub88f\ua4fc\ub893\ua4fc\ub8cb\ua4f1\u5db2\ue911\u5db4\ue951\u5d90\ue913\u5db2\ue90c\uad3f\u9547\uad2b\u9531\uad38\u9506\uad29\u9527\ucc23\u8b8c\ucc3e\u8b9a\ucc29\u8bb8\ucc3f\u8baa\ubf89\u5ac9\ubf98\u5ada\ubf90\u5a93\ubfb1\u5ad1\uc9fc\u410b\uc9fc\u4152\uc9f1\u411c\uc9f3\u411a\ud31c\u6b37\ud347\u6b16\ud35a\u6b0a\ud354\u6b5f\u7dda\ub264\u7d99\ub249\u7d85\ub249\u7ddc\ub241\uf4ad\ubb1e\uf48b\ubb5f\uf4b2\ubb44\uf4b6\ubb62\u5b9a\u938c\u5b8b\u939f\u5b83\u93c5"), null);
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        try
        {
            return (java.io.InputStream) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(clazz, name);
        }
        catch (java.lang.Throwable t)
        {
            throw Linkage.<java.lang.RuntimeException>pass(t);
        }
    }

    /**
     * Two Object parameters returning InputStream, matching the cast in openStream.
     */
    private static java.lang.invoke.MethodType streamType2()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.io.InputStream.class,
            types
        );
	}
	
	// Holds a linked call site or the linkage error to rethrow on every later use
	private static final class Linkage
    {
    	/**
    	 * The linked CallSite, or for slot 1 the bootstrap MethodHandle; it is null when linking
    	 * failed.
    	 */
    	final Object value;
    	/**
    	 * A non-null value marks the slot as permanently failed.
    	 */
    	final LinkageError error;

        /**
         * The first Linkage stored in a slot is never replaced, so each slot is linked at most
         * once as seen by callers.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(16);

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet loses quietly to an entry that is already there, and the get after it
         * returns whichever entry won, which can belong to another thread.
         */
        static Linkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the same stored error instance on every call, so a failed link is never retried.
         */
        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        /**
         * arguments must follow bootstrap's order of lookup, name, type and data; index 2 is the
         * call type used in the check below.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object site = bootstrap.invokeWithArguments(arguments);

                if (!(site instanceof CallSite))
                {
                    throw new ClassCastException();
                }

                // The target's type must equal the requested type exactly, since the stubs call it
                // with invokeExact.
                if (!((CallSite) site).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }

                return site;
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                // Non-Error throwables are wrapped, so callers only need to catch LinkageError.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, and converts its result to the class given at argument index 2 through an
         * identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception)
        {
            // A LinkageError that is already the cause is returned as is rather than wrapped
            // again.
            if (exception.getCause() instanceof LinkageError)
            {
                return (LinkageError) exception.getCause();
            }

            // IncompatibleClassChangeError is the default; the checks below replace it for the
            // three specific exception types, which are separate subclasses, so at most one check
            // applies.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());

            if (exception instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(exception.getMessage());
            }

            // The cause is set to the original cause where there is one, and otherwise to the
            // reflective exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrow, used by every stub to pass target failures through
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            throw (T) t;
        }
    }
}
