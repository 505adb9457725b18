package es.zensavia.transport.updater.c;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyUpdateStep implements es.zensavia.transport.updater.g {

  private static final Logger LOG = LoggerFactory.getLogger(CopyUpdateStep.class);

  @Override
  public final boolean a(es.zensavia.transport.updater.a.a context) {
    File baseDir = context.y();
    File stagingRoot;
    if (siteExists(stagingRoot = new File(baseDir, a$j.A("")))
        && ((File[]) siteListFiles(stagingRoot)).length != 0) {
      try {
        FileUtils.cleanDirectory(stagingRoot);
      } catch (IOException ex) {
        LOG.error(a$j.A(""), ex);
      }
    }
    File stagingDir;
    if (siteFileExists(stagingDir = new File(stagingRoot, es.zensavia.transport.updater.util.e.a()))) {
      throw new es.zensavia.transport.updater.i(this,
          siteToString(siteAppend(new StringBuilder(a$j.A("")), sitePath(stagingDir))));
    }
    siteMkdirs(stagingDir);
    context.e(stagingDir);

    File sourceDir = context.v();
    try {
      LOG.debug(a$j.A(""), sourceDir, stagingDir);
      FileUtils.copyDirectory(sourceDir, stagingDir);
      return true;
    } catch (IOException ex) {
      throw new es.zensavia.transport.updater.i(this, ex);
    }
  }

  /**
   * Bootstrap for the call sites below: the name argument is the key, the extra
   * argument holds the encoded owner class, method name and descriptor.
   */
  private static Object Vf(Object bootstrapMethodLookup,
                           Object invokedName, Object invokedType, Object invocationArguments) {
    int logicalIndex = 0;
    while (logicalIndex == 0) {
      java.lang.invoke.MethodHandle callTarget;
      try {
        logicalIndex = 2;
        int mixA = 0;
        int mixB = 0;
        int mixC = 0;
        int mixD = 0;
        int[] keyWords = new int[4];
        int state = 0;
        char[] keyChars;
        // the key may arrive as a char array or as a String
        while (true) {
          if (state != 0) {
            keyChars = ((String) invokedName).toCharArray();
            break;
          }
          try {
            state = 2;
            keyChars = (char[]) invokedName;
          } catch (java.lang.Exception e2) {
            continue;
          }
          break;
        }
        keyWords[0] = keyChars[1] << 16 | keyChars[0];
        keyWords[1] = keyChars[3] << 16 | keyChars[2];
        keyWords[2] = keyChars[5] << 16 | keyChars[4];
        keyWords[3] = keyChars[7] << 16 | keyChars[6];
        int state_0 = 0;
        char[] encodedChars;
        while (true) {
          if (state_0 != 0) {
            encodedChars = ((String) invocationArguments).toCharArray();
            break;
          }
          try {
            state_0 += 2;
            encodedChars = (char[]) invocationArguments;
          } catch (java.lang.Exception e2) {
            continue;
          }
          break;
        }
        int decodedLength = encodedChars.length;
        int i = 0;
        while (i < decodedLength) {
          if (i % 8 == 0)
            for (int round = 0; round <= 47; round++) {
              mixB += mixA + (mixA << 6 ^ mixA >> 8)
                  + (keyWords[round % 4] + round);
              mixA += mixB + (mixB << 6 ^ mixB >> 8)
                  + (keyWords[round % 4] + round);
              mixD += mixC + (mixC << 6 ^ mixC >> 8)
                  + (keyWords[round % 4] + round);
              mixC += mixD + (mixD << 6 ^ mixD >> 8)
                  + (keyWords[round % 4] + round);
            }
          switch ((int) (i % 8)) {
            case 0:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ (mixA >> 16));
              break;

            case 1:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ mixB);
              break;

            case 2:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ (mixC >> 16));
              break;

            case 3:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ mixD);
              break;

            case 4:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ (mixA >> 16));
              break;

            case 5:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ mixB);
              break;

            case 6:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ (mixC >> 16));
              break;

            case 7:
              encodedChars[i] = (char) (((int) encodedChars[i]) ^ mixD);
              break;

            default:
              break;
          }
          i++;
        }
        Class<?> targetClass = Class.forName(
            new String(encodedChars, 2, (int) encodedChars[1]));
        java.lang.invoke.MethodHandle target;
        switch ((int) (encodedChars[0])) {
          case ((char) 184):
            target = ((MethodHandles.Lookup) bootstrapMethodLookup).findStatic(targetClass,
                new String(encodedChars, ((int) (encodedChars[1])) + 3,
                    (int) (encodedChars[encodedChars[1] + 2])),
                MethodType.fromMethodDescriptorString(new String(encodedChars,
                    (((int) (encodedChars[1])) + ((int) (encodedChars[encodedChars[1] + 2]))) + 3,
                    encodedChars.length
                        - ((((int) (encodedChars[1])) + ((int) (encodedChars[encodedChars[1] + 2]))) + 3)),
                    CopyUpdateStep.class.getClassLoader()));
            break;

          default:
            target = ((MethodHandles.Lookup) bootstrapMethodLookup).findVirtual(targetClass,
                new String(encodedChars, ((int) (encodedChars[1])) + 3,
                    (int) (encodedChars[encodedChars[1] + 2])),
                MethodType.fromMethodDescriptorString(new String(encodedChars,
                    (((int) (encodedChars[1])) + ((int) (encodedChars[encodedChars[1] + 2]))) + 3,
                    encodedChars.length
                        - ((((int) (encodedChars[1])) + ((int) (encodedChars[encodedChars[1] + 2]))) + 3)),
                    CopyUpdateStep.class.getClassLoader()));
            break;
        }
        callTarget = target.asType((MethodType) invokedType);
      } catch (java.lang.Exception t_0) {
        continue;
      }
      return new ConstantCallSite(callTarget);
    }
    throw new BootstrapMethodError();
  }

  private static boolean siteExists(Object file) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            booleanOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup()
            .findStatic(CopyUpdateStep.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class,
        Object.class, Object.class,});
  }

  private static java.lang.invoke.MethodType booleanOfObjectType() {
    return MethodType.methodType(boolean.class, new Class<?>[]{Object.class,});
  }

  private static Object siteListFiles(Object dir) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            objectOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(dir);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType objectOfObjectType() {
    return MethodType.methodType(Object.class, new Class<?>[]{Object.class,});
  }

  private static boolean siteFileExists(Object file) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            booleanOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String siteToString(Object obj) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            stringOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType stringOfObjectType() {
    return MethodType.methodType(String.class, new Class<?>[]{Object.class,});
  }

  private static StringBuilder siteAppend(Object stringBuilder, Object obj) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            appendType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder, obj);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static java.lang.invoke.MethodType appendType() {
    return MethodType.methodType(StringBuilder.class, new Class<?>[]{Object.class, Object.class,});
  }

  private static String sitePath(Object file) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            stringOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static boolean siteMkdirs(Object file) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
            booleanOfObjectType(), ""), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static final class Linkage {
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    private static Linkage keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new Linkage(value, error));
      return cells.get(index);
    }

    private Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return value;
    }

    private static CallSite site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite callSite = (CallSite) result;
        if (!callSite.getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error ex) {
        throw ex;
      } catch (Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    private static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2])
            .invoke(bootstrap.invokeWithArguments(args));
      } catch (Error ex) {
        throw ex;
      } catch (Throwable ex) {
        throw new BootstrapMethodError(ex);
      }
    }

    private static LinkageError failure(ReflectiveOperationException ex) {
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError) ex.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        error = new IllegalAccessError(ex.getMessage());
      }
      if (ex instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(ex.getMessage());
      }
      error.initCause(ex.getCause() == null ? ex : ex.getCause());
      return error;
    }

    private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
