package es.zensavia.transport.updater.c;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitialInstaller implements es.zensavia.transport.updater.g {

  private static final Logger LOG = LoggerFactory.getLogger(InitialInstaller.class);

  // Keys carried over from the existing configuration into the new installation.
  private static final String[] CONFIG_KEYS = {
      a$j.A(""),
      a$j.A(""),
      a$j.A(""),
      a$j.A(""),
      a$j.A(""),
      a$j.A(""),
      a$j.A(""),
      a$j.A("") };

  @Override
  public final boolean a(es.zensavia.transport.updater.a.a dir) {
    File target = dir.v();
    if (exists(target)) {
      LOG.debug(c$l.H(""), target);
      return true;
    }
    try {
      log(c$l.H(""));
      dir.g(c$l.H(""));
      String dist = es.zensavia.transport.updater.util.d.a(dir);
      dir.b(new URL(dist));
      log(c$l.H(""));
      ResourceUpdater h = new ResourceUpdater(dir);
      startHelper(h);
      log(c$l.H(""));
      copyTemplate(dir);
      log(c$l.H(""));
      copyConfig(dir);
      log(c$l.H(""));
      if (dir.l()) {
        prepareFirst();
        prepareSecond();
      } else {
        prepare(dir);
      }
      log(c$l.H(""));
      es.zensavia.transport.updater.util.e.b();
      String en = es.zensavia.transport.updater.util.c.a(dir);
      LOG.debug(c$l.H(""), en);
      log(toText(appendText(new StringBuilder(c$l.H("")), en)));
      return true;
    } catch (IOException | ConfigurationException e) {
      log(describe(appendError(new StringBuilder(c$l.H("")), messageOf(e))));
      LOG.error(c$l.H(""), e);
      return false;
    }
  }

  private static void copyTemplate(es.zensavia.transport.updater.a.a dir) throws IOException {
    File[] files = (File[]) listFiles(dir.t());
    File template = null;
    File[] candidates = files;
    int count = candidates.length;
    for (int i = 0; i < count; ++i) {
      File f = candidates[i];
      if (isDirectory(f) && endsWithName(nameOf(f), c$l.H(""))) {
        template = f;
        break;
      }
    }
    if (template == null) {
      LOG.error(c$l.H(""));
    } else {
      LOG.debug(c$l.H(""), absolutePath(template));
    }
    File targetDir = dir.v();
    FileUtils.copyDirectory(template, targetDir);
    if (SystemUtils.IS_OS_LINUX) {
      File binDir = new File(targetDir, c$l.H(""));
      File shell = new File(binDir, c$l.H(""));
      setExecutable(shell, true);
    }
  }

  private static void copyConfig(es.zensavia.transport.updater.a.a dir) throws ConfigurationException {
    LOG.debug(c$l.H(""));
    File sourceDir = dir.y();
    File sourceConfigDir = new File(sourceDir, c$l.H(""));
    File sourceConfigFile = new File(sourceConfigDir, c$l.H(""));
    PropertiesConfiguration sourceConfig = new PropertiesConfiguration(sourceConfigFile);
    File targetDir = dir.v();
    File targetConfigDir = new File(targetDir, c$l.H(""));
    File targetConfigFile = new File(targetConfigDir, c$l.H(""));
    PropertiesConfiguration targetConfig = new PropertiesConfiguration(targetConfigFile);
    String[] keys = CONFIG_KEYS;
    int count = keys.length;
    for (int i = 0; i < count; ++i) {
      String key = keys[i];
      if (sourceConfig.containsKey(key)) {
        String value = sourceConfig.getString(key);
        targetConfig.setProperty(key, value);
      }
    }
    targetConfig.save();
    LOG.debug(c$l.H(""), pathOf(targetConfigFile));
  }

  private static void log(String message) {
    LOG.info(message);
  }

  // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(18);

    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      } 
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... parameters) {
      try {
        Object callSite = bootstrap.invokeWithArguments(parameters);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        } 
        if (!((CallSite) callSite).getTarget().type().equals(parameters[2])) {
          throw new WrongMethodTypeException();
        } 
        return callSite;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }

    static Object constant(MethodHandle bootstrap, Object... parameters) {
      try {
        if (bootstrap.type().parameterCount() < 2
          || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } 
        return MethodHandles.identity((Class<?>) parameters[2])
          .invoke(bootstrap.invokeWithArguments(parameters));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      } 
    }

    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      } 
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      } 
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      } 
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      } 
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }

  // Call-site bootstrap: decodes the owner class, method name and descriptor from data using the key in name.
  private static Object Mt(final Object lookup, Object name, Object type, Object data) {
    MethodHandle target;
    try {
      char[] chars;
      try {
        chars = (char[]) name;
      } catch (Exception e) {
        chars = ((String) name).toCharArray();
      }
      int[] keys = new int[4];
      for (int i = 0; i < 4; i++) {
        keys[i] = chars[2 * i + 1] << 16 | chars[2 * i];
      }
      int hash1 = 0; int hash2 = 0; int hash3 = 0; int hash4 = 0;
      char[] text;
      try {
        text = (char[]) data;
      } catch (Exception e) {
        text = ((String) data).toCharArray();
      }
      int length = text.length;
      for (int i = 0; i < length; i++) {
        if (i % 8 == 0) {
          for (int j = 0; j <= 47; j++) {
            hash2 += hash1 + (hash1 << 6 ^ hash1 >> 8) + (keys[j % 4] + j);
            hash1 += hash2 + (hash2 << 6 ^ hash2 >> 8) + (keys[j % 4] + j);
            hash4 += hash3 + (hash3 << 6 ^ hash3 >> 8) + (keys[j % 4] + j);
            hash3 += hash4 + (hash4 << 6 ^ hash4 >> 8) + (keys[j % 4] + j);
          }
        }
        switch (i % 8) {
          case 0:
            text[i] = (char)((hash1 >> 16) ^ text[i]);
            break;
          case 1:
            text[i] = (char)(hash2 ^ text[i]);
            break;
          case 2:
            text[i] = (char)((hash3 >> 16) ^ text[i]);
            break;
          case 3:
            text[i] = (char)(hash4 ^ text[i]);
            break;
          case 4:
            text[i] = (char)((hash1 >> 16) ^ text[i]);
            break;
          case 5:
            text[i] = (char)(hash2 ^ text[i]);
            break;
          case 6:
            text[i] = (char)((hash3 >> 16) ^ text[i]);
            break;
          case 7:
            text[i] = (char)(hash4 ^ text[i]);
            break;
          default:
            break;
        }
      }
      Class<?> targetClass = Class.forName(new String(text, 2, text[1]));

      String targetName = new String(text, text[1] + 3, text[text[1] + 2]);
      MethodType sig = MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 2] + 3, text.length - (text[1] + text[text[1] + 2] + 3)), InitialInstaller.class.getClassLoader());

      java.lang.invoke.MethodHandle mh;
      switch (text[0]) {
        case 184:
          mh = ((MethodHandles.Lookup) lookup).findStatic(targetClass, targetName, sig);
          break;
        default:
          mh = ((MethodHandles.Lookup) lookup).findVirtual(targetClass, targetName, sig);
          break;
      }
      target = mh.asType((MethodType) type);
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
    return new ConstantCallSite(target);
  }

  private static boolean exists(final Object p0) { Linkage l=Linkage.cells.get(0); if(l==null) { try { l=Linkage.keep(0,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(0,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static java.lang.invoke.MethodHandle bootstrapHandle() { Linkage l=Linkage.cells.get(1); if(l==null){ try { MethodHandle m=MethodHandles.lookup().findStatic(InitialInstaller.class, "", bootstrapType()); l=Linkage.keep(1,m, null); } catch (ReflectiveOperationException e0) { l=Linkage.keep(1,null, Linkage.failure(e0)); }catch (LinkageError e1) { l=Linkage.keep(1, null, e1); } } return((MethodHandle)l.get()); }

  private static MethodType bootstrapType() { return(MethodType.methodType(Object.class, new Class<?>[] {Object.class,Object.class,Object.class,Object.class})); }

  private static MethodType existsType() { return(MethodType.methodType(boolean.class,new Class<?>[] {Object.class})); }

  private static void startHelper(final Object p0) { Linkage l=Linkage.cells.get(2); if(l==null) { try { l=Linkage.keep(2,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(2,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType voidObjectType() { return(MethodType.methodType(void.class, new Class<?>[] {Object.class})); }

  private static void prepareFirst() { Linkage l=Linkage.cells.get(3); if(l==null) { try { l=Linkage.keep(3,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(3,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType voidType() { return(MethodType.methodType(void.class, new Class<?>[] {})); }

  private static void prepareSecond() { Linkage l=Linkage.cells.get(4); if(l==null) { try { l=Linkage.keep(4,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(4,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static void prepare(final Object p0) { Linkage l=Linkage.cells.get(5); if(l==null) { try { l=Linkage.keep(5,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(5,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static String toText(final Object p0) { Linkage l=Linkage.cells.get(6); if(l==null) { try { l=Linkage.keep(6,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(6,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType stringType() { return(MethodType.methodType(String.class, new Class<?>[] {Object.class})); }

  private static StringBuilder appendText(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(7); if(l==null) { try { l=Linkage.keep(7,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(7,null, e); } } try { return (StringBuilder) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType appendType() { return(MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class,Object.class})); }

  private static String describe(final Object p0) { Linkage l=Linkage.cells.get(8); if(l==null) { try { l=Linkage.keep(8,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(8,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static StringBuilder appendError(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(9); if(l==null) { try { l=Linkage.keep(9,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(9,null, e); } } try { return (StringBuilder) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static String messageOf(final Object p0) { Linkage l=Linkage.cells.get(10); if(l==null) { try { l=Linkage.keep(10,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(10,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static Object listFiles(final Object p0) { Linkage l=Linkage.cells.get(11); if(l==null) { try { l=Linkage.keep(11,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(11,null, e); } } try { return (Object) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType objectType() { return(MethodType.methodType(Object.class, new Class<?>[] {Object.class})); }

  private static boolean isDirectory(final Object p0) { Linkage l=Linkage.cells.get(12); if(l==null) { try { l=Linkage.keep(12,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", existsType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(12,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static boolean endsWithName(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(13); if(l==null) { try { l=Linkage.keep(13,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(13,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType booleanPairType() { return(MethodType.methodType(boolean.class, new Class<?>[] {Object.class,Object.class})); }

  private static String nameOf(final Object p0) { Linkage l=Linkage.cells.get(14); if(l==null) { try { l=Linkage.keep(14,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(14,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static String absolutePath(final Object p0) { Linkage l=Linkage.cells.get(15); if(l==null) { try { l=Linkage.keep(15,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(15,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static boolean setExecutable(final Object p0,final boolean p1) { Linkage l=Linkage.cells.get(16); if(l==null) { try { l=Linkage.keep(16,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", setFlagType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(16,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType setFlagType() { return(MethodType.methodType(boolean.class, new Class<?>[] {Object.class,boolean.class})); }

  private static String pathOf(final Object p0) { Linkage l=Linkage.cells.get(17); if(l==null) { try { l=Linkage.keep(17,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null); } catch (LinkageError e) { l=Linkage.keep(17,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }
}
