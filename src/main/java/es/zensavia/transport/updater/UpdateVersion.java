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
		Properties props = UpdateVersion.loadProperties(j$i.G(""));
		
		return UpdateVersion.keyedString(props, j$i.G(""), j$i.G(""));
	}
	
	// Joins a value from one resource with a zero-padded value from a second resource
	public static String b()
	{
		Properties props = UpdateVersion.loadProperties(f$g.l(""));
		
		String A = UpdateVersion.keyedStringA(props, f$g.l(""), f$g.l(""));
		
		Properties props2 = UpdateVersion.loadProperties(f$g.l(""));
		
		String B = StringUtils.leftPad(UpdateVersion.keyedStringB(props2, f$g.l(""), f$g.l("")), 6, '0');
		
		StringBuilder result = UpdateVersion.appendBuild(UpdateVersion.appendSeparator(UpdateVersion.appendVersion(new StringBuilder(), A), f$g.l("")), B);
		
		return UpdateVersion.stringFrom(result);
	}
	
	private static Properties loadProperties(String resource)
	{
		Properties props = new Properties();
		
        try
        {
            InputStream input = openResource(UpdateVersion.class, resource);

            if (input == null)
            {
                return props;
            }

            Throwable primary = null;

            try
            {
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
                        UpdateVersion.addSuppressed(primary, t2);
                    }
                }
                else
                {
                    UpdateVersion.closeAfterError(input);
                }

                throw t;
            }

            UpdateVersion.closeAtEnd(input);
        }
        catch (IOException e)
        {
            // An unreadable resource leaves whatever was loaded so far
        }
        
        return props;
	}
	
	static InputStream openResource(Class<?> clazz, String resource)
    {
        try
        {
            return new cr(openStream(clazz, resource));
        }
        catch (Throwable t)
        {
            throw rethrow(t);
        }
    }
	
	// Decodes the call target from the encrypted descriptor and binds it as a constant call site
	private static Object bootstrap(Object lookup, Object name, Object type, Object data)
    {
        try
        {
            char[] ckeys = name instanceof char[] ? (char[]) name : ((String) name).toCharArray();

            int[] xor = new int[]
            {
                (ckeys[1] << 16) | ckeys[0],
                (ckeys[3] << 16) | ckeys[2],
                (ckeys[5] << 16) | ckeys[4],
                (ckeys[7] << 16) | ckeys[6]
            };

            char[] cdata = data instanceof char[] ? (char[]) data : ((String) data).toCharArray();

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
                    for (keyIndex = 0; keyIndex <= 47; keyIndex++)
                    {
                        buffer1 += buffer0 + (buffer0 << 6 ^ buffer0 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer0 += buffer1 + (buffer1 << 6 ^ buffer1 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer3 += buffer2 + (buffer2 << 6 ^ buffer2 >> 8) + (key[keyIndex % 4] + keyIndex);
                        buffer2 += buffer3 + (buffer3 << 6 ^ buffer3 >> 8) + (key[keyIndex % 4] + keyIndex);
                    }
                }

                switch (index % 8)
                {
                    case 0:
                        factor = buffer0 >> 16;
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

            Class<?> clazz = Class.forName(new String(buffer, 2, buffer[1]));

            MethodHandle method;

            switch (buffer[0])
            {
                case 0xB8:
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

            return new ConstantCallSite(method.asType((MethodType) type));
        }
        catch (Exception e)
        {
            throw new BootstrapMethodError();
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }
    
    // Each call site below is linked once through the bootstrap method and cached in its own cell
    private static java.lang.String keyedString(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        int cell = 0;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType3(), ""), null);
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


    private static java.lang.invoke.MethodHandle bootstrapHandle()
    {
        int cell = 1;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, java.lang.invoke.MethodHandles.lookup().findStatic(UpdateVersion.class, "", UpdateVersion.bootstrapType()), null);
            }
            catch (java.lang.ReflectiveOperationException e)
            {
                linked = Linkage.keep(cell, null, Linkage.failure(e));
            }
            catch (java.lang.LinkageError e)
            {
                linked = Linkage.keep(cell, null, e);
            }
        }

        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Object.class,
            types
        );
    }
    
    private static java.lang.invoke.MethodType stringType3()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.String.class,
            types
        );
    }

    private static java.lang.String keyedStringA(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        int cell = 2;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType3(), ""), null);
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

    private static java.lang.String keyedStringB(java.lang.Object properties, java.lang.Object key, java.lang.Object fallback)
    {
        int cell = 3;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType3(), ""), null);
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

    private static java.lang.String stringFrom(java.lang.Object source)
    {
        int cell = 4;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringType1(), ""), null);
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

    private static java.lang.invoke.MethodType stringType1()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.String.class,
            types
        );
    }

    private static java.lang.StringBuilder appendBuild(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 5;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", builderType2(), ""), null);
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

    private static java.lang.invoke.MethodType builderType2()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.StringBuilder.class,
            types
        );
    }

    private static java.lang.StringBuilder appendSeparator(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 6;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", builderType2(), ""), null);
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

    private static java.lang.StringBuilder appendVersion(java.lang.Object builder, java.lang.Object part)
    {
        int cell = 7;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", builderType2(), ""), null);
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

    private static void closeOnReturn(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 8;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType1(), ""), null);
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

    private static java.lang.invoke.MethodType voidType1()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Void.TYPE,
            types
        );
    }

    private static void loadFrom(java.lang.Object properties, java.lang.Object stream) throws java.io.IOException
    {
        int cell = 9;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType2(), ""), null);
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

    private static java.lang.invoke.MethodType voidType2()
    {
    	java.lang.Class<?>[] types = new java.lang.Class[]{java.lang.Object.class, java.lang.Object.class};

        return java.lang.invoke.MethodType.methodType(
            java.lang.Void.TYPE,
            types
        );
    }

    private static void closeStream(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 10;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType1(), ""), null);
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

    private static void closeAfterFailure(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 11;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType1(), ""), null);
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

    private static void addSuppressed(java.lang.Object throwable, java.lang.Object throwable2)
    {
        int cell = 12;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType2(), ""), null);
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

    private static void closeAfterError(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 13;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType1(), ""), null);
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

    private static void closeAtEnd(java.lang.Object stream) throws java.io.IOException
    {
        int cell = 14;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", voidType1(), ""), null);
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

    private static java.io.InputStream openStream(java.lang.Object clazz, java.lang.Object name)
    {
        int cell = 15;

        Linkage linked = Linkage.cells.get(cell);

        if (linked == null)
        {
            try
            {
                linked = Linkage.keep(cell, Linkage.site(UpdateVersion.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", streamType2(), ""), null);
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
    	final Object value;
    	final LinkageError error;

        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(16);

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get()
        {
            if (error != null)
            {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                Object site = bootstrap.invokeWithArguments(arguments);

                if (!(site instanceof CallSite))
                {
                    throw new ClassCastException();
                }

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
                throw new BootstrapMethodError(t);
            }
        }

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
            if (exception.getCause() instanceof LinkageError)
            {
                return (LinkageError) exception.getCause();
            }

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

            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T
        {
            throw (T) t;
        }
    }
}
