/*
 * Prepares an empty staging directory under the directory returned by the context's y() and copies
 * the context's v() directory into it. The new directory is passed to the context's e(...) before
 * the copy starts. The root is emptied first when it exists and lists entries. A name clash for
 * the new directory, or a copy failure, is raised as an i exception that carries this step.
 * Several calls in a(...) go through static wrappers. Each wrapper links a CallSite on first use
 * through the bootstrap Vf and keeps the result, or the LinkageError, in its own slot of
 * Linkage.cells.
 */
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

  /**
   * Returns true only when the copy succeeds. The new directory's existence check and the copy
   * report failure by throwing i, but a failed cleanup of the root is only logged.
   */
  @Override
  public final boolean a(es.zensavia.transport.updater.a.a context) {
    File baseDir = context.y();
    File stagingRoot = new File(baseDir, a$j.A(""));
    // The root is cleaned only when it exists and its listing has at least one entry, so an empty
    // or absent root is left as it is.
    if (siteExists(stagingRoot)
        && ((File[]) siteListFiles(stagingRoot)).length != 0) {
      try {
        // A failed cleanup does not stop the step. The later existence check of the new directory
        // still decides whether the step can go on.
        FileUtils.cleanDirectory(stagingRoot);
      } catch (IOException ex) {
        LOG.error(a$j.A(""), ex);
      }
    }
    File stagingDir = new File(stagingRoot, es.zensavia.transport.updater.util.e.a());
    // Refuses to reuse an existing directory with the generated name, so the copy never merges
    // into older content.
    if (siteFileExists(stagingDir)) {
      throw new es.zensavia.transport.updater.i(this,
          siteToString(siteAppend(new StringBuilder(a$j.A("")), sitePath(stagingDir))));
    }
    siteMkdirs(stagingDir);
    // The context learns the directory before the copy, so it is already set even when the copy
    // below throws.
    context.e(stagingDir);

    File sourceDir = context.v();
    try {
      LOG.debug(a$j.A(""), sourceDir, stagingDir);
      FileUtils.copyDirectory(sourceDir, stagingDir);
      return true;
    } catch (IOException ex) {
      // The IOException is kept as the cause, and this step is named as the failing one.
      throw new es.zensavia.transport.updater.i(this, ex);
    }
  }

  /**
   * Bootstrap for the call sites below: the name argument is the key, the extra
   * argument holds the encoded owner class, method name and descriptor.
   */
  private static Object Vf(Object bootstrapMethodLookup,
                           Object invokedName, Object invokedType, Object invocationArguments) {
    // The counter is set to 2 before any work that can fail, so the continue in the outer catch
    // leaves the loop and ends at the BootstrapMethodError below. Any failure in resolving the
    // target therefore becomes that error, with no cause attached.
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
        // Packs the first eight key chars into four 32-bit words, two chars per word, with the
        // odd-indexed char in the high half. For a key starting "si", word 0 is 0x69 << 16 | 0x73.
        // A key shorter than eight chars throws here, which ends in BootstrapMethodError;
        // "sitePath" is exactly eight.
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
        // Decodes the argument in place with a keystream. The four accumulators carry over between
        // blocks, so each char depends on every block before it.
        int decodedLength = encodedChars.length;
        int i = 0;
        while (i < decodedLength) {
          // Before each block of eight chars (i = 0, 8, 16, …), 48 rounds remix all four
          // accumulators with the key words, cycling through them by round % 4.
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
          // Positions 0 and 4 use the high half of mixA and positions 2 and 6 the high half of
          // mixC. Positions 1, 5, 3 and 7 use mixB or mixD, whose casts to char keep only their
          // low 16 bits.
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
        // The decoded layout is: [0] a kind tag, [1] the class-name length n, then the class name,
        // then the method-name length m at n+2, the method name from n+3, and the descriptor from
        // n+m+3 to the end. For n = 5 and m = 3, the name is at 2..6, m is at 7, the method is at
        // 8..10, and the descriptor starts at 11.
        Class<?> targetClass = Class.forName(
            new String(encodedChars, 2, (int) encodedChars[1]));
        java.lang.invoke.MethodHandle target;
        // A tag of 184 selects a static lookup. Any other tag resolves a virtual method, whose
        // receiver becomes the first handle parameter.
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
        // Adapts the resolved handle to the type the site asked for, such as boolean(Object). A
        // type that cannot be converted throws here and ends in BootstrapMethodError.
        callTarget = target.asType((MethodType) invokedType);
      } catch (java.lang.Exception t_0) {
        continue;
      }
      // A constant site fixes the target, so each wrapper resolves at most once per stored slot.
      return new ConstantCallSite(callTarget);
    }
    throw new BootstrapMethodError();
  }

  /**
   * Uses slot 0. If threads race on first use, keep stores only the first result, and every thread
   * then uses that stored Linkage. A stored LinkageError is rethrown on every later call without
   * another attempt to link.
   */
  private static boolean siteExists(Object file) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteExists",
            booleanOfObjectType(), "\u43f1\ufb2a\u432d\ufb47\u4331\ufb47\u4369\ufb4f\u472a\u8797\u4703\u87d0\u4729\u87dc\u4743\u87dc\ua30c\uab56\ua307\uab4b\ua307\uab17\ua35d\uab65"), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the static call shape to match boolean(Object) exactly, hence the Object
      // parameter and the boolean cast.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(file);
    } catch (Throwable thrown) {
      // Rethrows the target's own Throwable unchanged, checked or not, instead of wrapping it.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Slot 1 holds the handle to Vf itself and is shared by every call-site wrapper. A reflective
   * failure is turned into the matching LinkageError before it is stored.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup()
            .findStatic(CopyUpdateStep.class, "Vf", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  /**
   * Must match Vf's four-Object signature and Object return exactly, or findStatic fails.
   */
  private static java.lang.invoke.MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class,
        Object.class, Object.class,});
  }

  private static java.lang.invoke.MethodType booleanOfObjectType() {
    return MethodType.methodType(boolean.class, new Class<?>[]{Object.class,});
  }

  /**
   * Uses slot 2. The Object result is cast to File[] by the caller.
   */
  private static Object siteListFiles(Object dir) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteListFiles",
            objectOfObjectType(), "\u5af1\ua769\u5a2d\ua704\u5a31\ua704\u5a69\ua70c\ud503\udda2\ud52a\udde5\ud500\udde9\ud565\udde0\u875a\ue327\u8747\ue312\u875a\ue338\u8756\ue327\ucc01\u6f4d\ucc72\u6f28\ucc43\u6f05\ucc5f\u6f05\u1734\ud742\u1774\ud704\u175d\ud742\u1777\ud74e\u622d"), null);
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

  /**
   * Uses slot 3, with the same boolean(Object) shape as slot 0.
   */
  private static boolean siteFileExists(Object file) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteFileExists",
            booleanOfObjectType(), "\u161b\u49fb\u16c7\u4996\u16db\u4996\u1683\u499e\u897c\ub256\u8955\ub211\u897f\ub21d\u8915\ub21d\u6e03\ue970\u6e08\ue96d\u6e08\ue931\u6e52\ue943"), null);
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

  /**
   * Uses slot 4.
   */
  private static String siteToString(Object obj) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteToString",
            stringOfObjectType(), "\u4c84\u2a00\u4c58\u2a76\u4c44\u2a76\u4c1c\u2a7b\ucf04\ude22\ucf02\ude62\ucf36\ude38\ucf17\ude25\u302e\u2047\u3002\u2055\u3029\u204c\u3024\u2045\ua729\u3708\ua72f\u376f\ua708\u3774\ua729\u3769\u49a5\u05c4\u49e3\u058a\u4987\u05c9\u49aa\u05d5\ua1cf\u0a41\ua1c2\u0a0f\ua1c0\u0a09\ua181\u0a3d\uc8a6\u693f\uc8bb\u6923\uc8b5\u6976"), null);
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

  /**
   * Uses slot 5, the only wrapper that takes two arguments. The builder is the first argument,
   * matching the order used in a(...).
   */
  private static StringBuilder siteAppend(Object stringBuilder, Object obj) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteAppend",
            appendType(), "\uf0c8\ufc42\uf014\ufc34\uf008\ufc34\uf050\ufc39\u5d24\ueae6\u5d22\ueaa6\u5d16\ueafc\u5d37\ueae1\ud35d\u5c6d\ud371\u5c7f\ud35a\u5c66\ud357\u5c6f\u040f\ud8d0\u041c\ud8a6\u040d\ud8b3\u0413\ud8b2\u3755\ubff2\u3717\ubfdf\u370b\ubfdf\u3752\ubfd2\u6c8b\ua6a5\u6c8d\ua6e4\u6cb9\ua6bf\u6c98\ua6a2\ua007\uba35\ua052\uba7b\ua025\uba38\ua008\uba24\u82ca\u434e\u82c7\u4300\u82c5\u4306\u8284\u4332\ufdb9\u21c1\ufda4\u21dd\ufdaa\u21f1\ufdb8\u21da\u0e23\u50bb\u0e2a\u50ad\u0e74"), null);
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

  /**
   * Uses slot 6. Slots 0 to 7 fill the eight-entry cell array exactly.
   */
  private static String sitePath(Object file) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "sitePath",
            stringOfObjectType(), "\u28c0\udf3a\u281c\udf57\u2800\udf57\u2858\udf5f\ua235\ud277\ua21c\ud230\ua236\ud23c\ua25d\ud23e\u6a84\u0db5\u6ab1\u0da0\u6a95\u0da9\u6ac9\u0de8\u8108\ufdb2\u8125\ufdae\u8125\ufdf7\u8128\ufdb9\u2d9f\uad60\u2dde\uad54\u2d85\uad75\u2d98\uad69\u36e5\u730c"), null);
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

  /**
   * Uses slot 7. The boolean result is not checked by a(...).
   */
  private static boolean siteMkdirs(Object file) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "siteMkdirs",
            booleanOfObjectType(), "\u7e17\u0222\u7ecb\u024f\u7ed7\u024f\u7e8f\u0247\u7dbb\ubbd0\u7d92\ubb97\u7db8\ubb9b\u7dd2\ubb93\u38d8\u742f\u38da\u7439\u38c0\u7463\u389a\u7411"), null);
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

  /**
   * Holds one outcome of linking: either a value or the error that linking raised.
   */
  private static final class Linkage {
    private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
    private final Object value;
    private final LinkageError error;

    private Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Sets the slot only while it is still null and then reads it back, so racing callers all get
     * the same first-stored Linkage.
     */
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

    /**
     * args[2] is the requested MethodType. The site is accepted only when its target type equals
     * that type exactly. Errors pass through, and other throwables are wrapped in
     * BootstrapMethodError.
     */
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

    /**
     * Accepts only a bootstrap whose first parameter is a Lookup and which takes at least two
     * parameters. The identity handle for the class in args[2] then converts the bootstrap's
     * result to that class, and a conversion that fails is thrown.
     */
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

    /**
     * A LinkageError already present as the cause is returned as it is. Otherwise the mapping
     * starts with IncompatibleClassChangeError, and the later instanceof checks replace it with a
     * narrower error. The new error's cause is the original cause when there is one, else the
     * exception itself.
     */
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

    /**
     * T is inferred as RuntimeException at each call site, so a checked Throwable escapes without
     * being declared. The return type only lets callers write throw Linkage.pass(...).
     */
    private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
