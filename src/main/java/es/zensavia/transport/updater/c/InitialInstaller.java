/*
 * Performs a first installation when the application folder is not already present, and reports
 * whether the application ends up installed. It records a version and a package URL in the shared
 * context and downloads through ResourceUpdater. It then copies a template folder from the
 * extracted files, carries chosen keys into the new configuration, and either installs and starts
 * a service or launches an installer. An IOException or ConfigurationException deletes the folder
 * and returns false. Private helpers link lazily through Mt and are cached, together with any
 * linkage failure, in Linkage.cells.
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

  /**
   * When exists reports the application folder, this returns true without changing anything.
   */
  @Override
  public final boolean a(es.zensavia.transport.updater.a.a context) {
    File target = context.v();
    if (exists(target)) {
      LOG.debug(c$l.H(""), target);
      return true;
    }
    // Steps rely on context left by earlier ones. The package URL is stored before the download,
    // and copyTemplate reads the extracted folder from the context, which this method never sets
    // itself.
    try {
      log(c$l.H(""));
      context.g(c$l.H(""));
      String url = es.zensavia.transport.updater.util.d.a(context);
      // new URL throws MalformedURLException, an IOException, so a malformed URL lands in the
      // catch below and removes the folder.
      context.b(new URL(url));
      log(c$l.H(""));
      ResourceUpdater downloader = new ResourceUpdater(context);
      // Checked exceptions from the linked helpers reach the catch unchanged, because Linkage.pass
      // rethrows them without wrapping.
      download(downloader);
      log(c$l.H(""));
      copyTemplate(context);
      log(c$l.H(""));
      copyConfig(context);
      log(c$l.H(""));
      // context.l() is the service flag: true installs and then starts a service, false launches
      // the installer with the context.
      if (context.l()) {
        installService();
        startService();
      } else {
        launchInstaller(context);
      }
      log(c$l.H(""));
      es.zensavia.transport.updater.util.e.b();
      // The version logged and appended to the closing message is read after the install step.
      String version = es.zensavia.transport.updater.util.c.a(context);
      LOG.debug(c$l.H(""), version);
      log(toText(appendText(new StringBuilder(c$l.H("")), version)));
      return true;
    } catch (IOException | ConfigurationException e) {
      log(describe(appendError(new StringBuilder(c$l.H("")), messageOf(e))));
      LOG.error(c$l.H(""), e);
      // deleteQuietly never throws, so removing the partial installation cannot replace the
      // failure already logged.
      FileUtils.deleteQuietly(target);
      return false;
    }
  }

  /**
   * Takes the first directory of the extracted folder whose name passes endsWithName and copies it
   * into the application folder. On Linux it also marks one file in a subfolder executable. With
   * no matching directory it throws IOException, which makes a() delete the application folder.
   */
  private static void copyTemplate(es.zensavia.transport.updater.a.a context) throws IOException {
    File[] files = (File[]) listFiles(context.t());
    File template = null;
    // Iteration follows the order returned by listFiles, so when several directories match, the
    // first one listed wins.
    for (File f : files) {
      if (isDirectory(f) && endsWithName(nameOf(f), c$l.H(""))) {
        template = f;
        break;
      }
    }
    if (template == null) {
      LOG.error(c$l.H(""));
      throw new IOException("No hay plantilla en " + context.t());
    } else {
      LOG.debug(c$l.H(""), absolutePath(template));
    }
    File targetDir = context.v();
    // copyDirectory creates the target when needed and merges into an existing one, with the
    // template's files replacing those of the same name.
    FileUtils.copyDirectory(template, targetDir);
    if (SystemUtils.IS_OS_LINUX) {
      File binDir = new File(targetDir, c$l.H(""));
      File shell = new File(binDir, c$l.H(""));
      // The boolean result is ignored, so a failed permission change does not stop the
      // installation.
      setExecutable(shell, true);
    }
  }

  /**
   * Copies every CONFIG_KEYS entry present in the updater's configuration into the application's
   * configuration, then saves it. A key absent from the source leaves the target's value
   * untouched. Problems loading or saving surface as ConfigurationException, which a() handles.
   */
  private static void copyConfig(es.zensavia.transport.updater.a.a context) throws ConfigurationException {
    LOG.debug(c$l.H(""));
    File sourceDir = context.y();
    File sourceConfigDir = new File(sourceDir, c$l.H(""));
    File sourceConfigFile = new File(sourceConfigDir, c$l.H(""));
    PropertiesConfiguration sourceConfig = new PropertiesConfiguration(sourceConfigFile);
    File targetDir = context.v();
    File targetConfigDir = new File(targetDir, c$l.H(""));
    File targetConfigFile = new File(targetConfigDir, c$l.H(""));
    PropertiesConfiguration targetConfig = new PropertiesConfiguration(targetConfigFile);
    for (String key : CONFIG_KEYS) {
      if (sourceConfig.containsKey(key)) {
        String value = sourceConfig.getString(key);
        targetConfig.setProperty(key, value);
      }
    }
    // save writes back to the file the target configuration was created for.
    targetConfig.save();
    LOG.debug(c$l.H(""), pathOf(targetConfigFile));
  }

  /**
   * Every progress message of a() is logged at info level through here.
   */
  private static void log(String message) {
    LOG.info(message);
  }

  // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
  private static final class Linkage {
    /**
     * Holds 18 cells: cell 1 caches the handle for Mt, and every other cell belongs to one helper.
     * A cell is written once and never cleared.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(18);

    final Object value;

    final LinkageError error;

    /**
     * In every cell the helpers write, exactly one of value and error is non-null.
     */
    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first result stored in a cell. A thread that loses the race
      // drops its own link and uses the winner's, so all callers share one.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored failure is rethrown on every call, so a helper that failed to link is never
      // retried.
      if (error != null) {
        throw error;
      } 
      return value;
    }

    /**
     * Runs the bootstrap with lookup, name, call type and data. The result is accepted only if it
     * is a CallSite whose target type equals parameters[2], the exact type the helper later uses
     * with invokeExact.
     */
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

    /**
     * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException map to their matching errors, anything else
     * to IncompatibleClassChangeError, with the underlying cause attached.
     */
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

    /**
     * Throws t unchanged while the compiler treats it as unchecked, so helpers can pass on checked
     * exceptions without declaring or wrapping them; the return type only lets callers write
     * throw.
     */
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
        // Helpers pass Strings, so the cast fails and toCharArray yields a fresh array; that copy
        // is rewritten in place below.
        chars = (char[]) name;
      } catch (Exception e) {
        chars = ((String) name).toCharArray();
      }
      // Builds four 32-bit keys from the first eight chars of name, the odd char giving the high
      // half: keys[0] = chars[1] << 16 | chars[0]. A shorter name throws and ends as
      // BootstrapMethodError, which is why every helper name has at least eight chars.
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
        // Before chars 0, 8, 16 and so on, the four accumulators run 48 more mixing rounds. Their
        // values carry over, so each block of eight depends on every earlier block.
        if (i % 8 == 0) {
          for (int j = 0; j <= 47; j++) {
            hash2 += hash1 + (hash1 << 6 ^ hash1 >> 8) + (keys[j % 4] + j);
            hash1 += hash2 + (hash2 << 6 ^ hash2 >> 8) + (keys[j % 4] + j);
            hash4 += hash3 + (hash3 << 6 ^ hash3 >> 8) + (keys[j % 4] + j);
            hash3 += hash4 + (hash4 << 6 ^ hash4 >> 8) + (keys[j % 4] + j);
          }
        }
        // The position within a block picks the XOR mask. Positions 0 and 4 use the high 16 bits
        // of hash1, 1 and 5 the low bits of hash2, 2 and 6 the high bits of hash3, and 3 and 7 the
        // low bits of hash4.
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
      // The result is read as a layout: text[0] chooses the lookup, text[1] is the class-name
      // length and the name starts at index 2. With text[1] = 5 the class name is chars 2 to 6 and
      // text[7] holds the method-name length n. The method name is then chars 8 to 7 + n, and the
      // descriptor runs from 8 + n to the end.
      Class<?> targetClass = Class.forName(new String(text, 2, text[1]));

      String targetName = new String(text, text[1] + 3, text[text[1] + 2]);
      // The descriptor's types are resolved with InitialInstaller's class loader.
      MethodType sig = MethodType.fromMethodDescriptorString(new String(text, text[1] + text[text[1] + 2] + 3, text.length - (text[1] + text[text[1] + 2] + 3)), InitialInstaller.class.getClassLoader());

      java.lang.invoke.MethodHandle mh;
      // 184 selects findStatic; any other value uses findVirtual, whose handle takes the receiver
      // as its first argument.
      switch (text[0]) {
        case 184:
          mh = ((MethodHandles.Lookup) lookup).findStatic(targetClass, targetName, sig);
          break;
        default:
          mh = ((MethodHandles.Lookup) lookup).findVirtual(targetClass, targetName, sig);
          break;
      }
      // asType adapts the found handle to the helper's erased call type, which is why the helpers
      // can declare Object parameters.
      target = mh.asType((MethodType) type);
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
    // ConstantCallSite keeps this target fixed for the life of the cell.
    return new ConstantCallSite(target);
  }

  /**
   * Every helper follows one pattern. It reads its cell, links through site on first use, stores
   * either the call site or the LinkageError, then calls the target with invokeExact. Its
   * arguments and return cast must match the MethodType it passes, here existsType, or invokeExact
   * throws WrongMethodTypeException.
   */
  private static boolean exists(final Object p0) { Linkage l=Linkage.cells.get(0); if(l==null) { try { l=Linkage.keep(0,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "exists__", existsType(), "\ucc2e\u6b4e\uccf2\u6b23\uccee\u6b23\uccb6\u6b2b\u183e\uf837\u1817\uf870\u183d\uf87c\u1857\uf87c\ueb66\u277e\ueb6d\u2763\ueb6d\u273f\ueb37\u274d"), null); } catch (LinkageError e) { l=Linkage.keep(0,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Uses cell 1 to cache the handle for Mt. Reflective failures become LinkageErrors through
   * failure and are stored like any other.
   */
  private static java.lang.invoke.MethodHandle bootstrapHandle() { Linkage l=Linkage.cells.get(1); if(l==null){ try { MethodHandle m=MethodHandles.lookup().findStatic(InitialInstaller.class, "Mt", bootstrapType()); l=Linkage.keep(1,m, null); } catch (ReflectiveOperationException e0) { l=Linkage.keep(1,null, Linkage.failure(e0)); }catch (LinkageError e1) { l=Linkage.keep(1, null, e1); } } return((MethodHandle)l.get()); }

  /**
   * Takes four Objects, in the order site passes them: lookup, name, call type and data.
   */
  private static MethodType bootstrapType() { return(MethodType.methodType(Object.class, new Class<?>[] {Object.class,Object.class,Object.class,Object.class})); }

  /**
   * Takes one Object and returns boolean; exists and isDirectory both use it.
   */
  private static MethodType existsType() { return(MethodType.methodType(boolean.class,new Class<?>[] {Object.class})); }

  /**
   * Uses cell 2; the ResourceUpdater arrives as Object and the linked target adapts it.
   */
  private static void download(final Object p0) { Linkage l=Linkage.cells.get(2); if(l==null) { try { l=Linkage.keep(2,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "download", voidObjectType(), "\u436b\u6fac\u43b8\u6ff0\u43f3\u6ff9\u43b8\u6fed\u730b\u12a1\u730e\u12a9\u7319\u12ee\u730c\u12b2\ufc8f\ucebe\ufc9d\ucea0\ufc81\ucea2\ufc9a\ucefe\uca99\u6cb2\uca88\u6ca3\uca98\u6ca7\uca9e\u6cec\uc5ea\u439f\uc5db\u43d4\uc5fa\u43de\uc5fc\u43c3\ue1cc\u8052\ue1fa\u8047\ue1cb\u8056\ue1db\u8052\u5495\u8e03\u5492\u8e75\u5483\u8e64\u5493\u8e60\u938b\u36f3\u93f5"), null); } catch (LinkageError e) { l=Linkage.keep(2,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Takes one Object and returns nothing; download and launchInstaller both use it.
   */
  private static MethodType voidObjectType() { return(MethodType.methodType(void.class, new Class<?>[] {Object.class})); }

  /**
   * Cells 3 and 4 take no arguments, and a() calls installService before startService.
   */
  private static void installService() { Linkage l=Linkage.cells.get(3); if(l==null) { try { l=Linkage.keep(3,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "installService", voidType(), "\u8906\uf884\u89db\uf8d9\u8990\uf8d0\u89db\uf8c4\u0e97\uab24\u0e92\uab2c\u0e85\uab6b\u0e90\uab37\uf332\ud247\uf320\ud259\uf33c\ud25b\uf327\ud207\uc5bc\u2bb7\uc5ad\u2ba6\uc5bd\u2ba2\uc5bb\u2be9\u1b18\u4329\u1b28\u4362\u1b09\u4371\u1b12\u4364\u69bd\u53c6\u69b7\u53eb\u69ac\u53f7\u69b7\u53e9\u4352\ufb46\u4332\ufb5c\u4328\ufb4e\u4330\ufb43\u981c\ud687\u983d\ud694\u9826\ud681\u982a\ud6ca\u1583\u2a36"), null); } catch (LinkageError e) { l=Linkage.keep(3,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType voidType() { return(MethodType.methodType(void.class, new Class<?>[] {})); }

  private static void startService() { Linkage l=Linkage.cells.get(4); if(l==null) { try { l=Linkage.keep(4,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "startService", voidType(), "\u02e5\ua9fd\u0238\ua9a0\u0273\ua9a9\u0238\ua9bd\u9bfb\uc10f\u9bfe\uc107\u9be9\uc140\u9bfc\uc11c\u16f2\u2f07\u16e0\u2f19\u16fc\u2f1b\u16e7\u2f47\ubfc4\uef56\ubfd5\uef47\ubfc5\uef43\ubfc3\uef08\u6699\u497a\u66a9\u4931\u6688\u4922\u6693\u4937\u47fd\u1782\u47f7\u17af\u47ec\u17b3\u47f7\u17ad\uc8b2\ub2c5\uc8ca\ub2d7\uc8cc\ub2c2\uc8ed\ub2d3\ud8da\u50fc\ud8c1\u50e9\ud8cd\u50a2\ud881\u50dc"), null); } catch (LinkageError e) { l=Linkage.keep(4,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Uses cell 5 and receives the whole context.
   */
  private static void launchInstaller(final Object p0) { Linkage l=Linkage.cells.get(5); if(l==null) { try { l=Linkage.keep(5,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "launchInstaller", voidObjectType(), "\u57cc\u0bc1\u5711\u0b9c\u575a\u0b95\u5711\u0b81\u311b\u715d\u311e\u7155\u3109\u7112\u311c\u714e\u0dad\u3279\u0dbf\u3267\u0da3\u3265\u0db8\u3239\u4ea9\uf829\u4eb8\uf838\u4ea8\uf83c\u4eae\uf877\u2c43\u7747\u2c73\u770c\u2c52\u771f\u2c49\u770a\u8080\u1ea2\u808a\u1e8f\u8091\u1e93\u808a\u1e8d\u65aa\u1767\u65c4\u177e\u65cb\u1768\u65cd\u1742\u87f0\ua6a9\u87ea\ua6bb\u87f2\ua6b6\u87fb\ua6a8\uf231\u9837\uf27c\u9808\uf236\u9801\uf27c\u9815\u02fb\u2522\u02fe\u252a\u02e9\u256c\u02fc\u2531\u9bb2\u38c4\u9ba0\u38da\u9bbc\u38d8\u9ba7\u3885\uaf72\u998e\uaf63\u999f\uaf73\u999b\uaf75\u99d1\u878a\u5a6b\u878a\u5a7f\u87c2\u5a12"), null); } catch (LinkageError e) { l=Linkage.keep(5,null, e); } } try { ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Cells 6, 8, 10, 14, 15 and 17 share stringType, one Object in and a String out.
   */
  private static String toText(final Object p0) { Linkage l=Linkage.cells.get(6); if(l==null) { try { l=Linkage.keep(6,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toText__", stringType(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null); } catch (LinkageError e) { l=Linkage.keep(6,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType stringType() { return(MethodType.methodType(String.class, new Class<?>[] {Object.class})); }

  /**
   * Cells 7 and 9 take the builder first and the text second, and return the StringBuilder that
   * a() hands straight to toText or describe.
   */
  private static StringBuilder appendText(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(7); if(l==null) { try { l=Linkage.keep(7,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendText", appendType(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null); } catch (LinkageError e) { l=Linkage.keep(7,null, e); } } try { return (StringBuilder) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType appendType() { return(MethodType.methodType(StringBuilder.class, new Class<?>[] {Object.class,Object.class})); }

  private static String describe(final Object p0) { Linkage l=Linkage.cells.get(8); if(l==null) { try { l=Linkage.keep(8,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describe", stringType(), "\uaf8c\ucdb3\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdc8\ud299\u0b1d\ud29f\u0b5d\ud2ab\u0b07\ud28a\u0b1a\ua488\udb9e\ua4a4\udb8c\ua48f\udb95\ua482\udb9c\u3abe\u7996\u3ab8\u79f1\u3a9f\u79ea\u3abe\u79f7\u6f60\u2cd2\u6f26\u2c9c\u6f42\u2cdf\u6f6f\u2cc3\u5041\u02a8\u504c\u02e6\u504e\u02e0\u500f\u02d4\u5b55\u1498\u5b48\u1484\u5b46\u14d1"), null); } catch (LinkageError e) { l=Linkage.keep(8,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static StringBuilder appendError(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(9); if(l==null) { try { l=Linkage.keep(9,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendError", appendType(), "\uf1e0\u2ce2\uf13c\u2c94\uf120\u2c94\uf178\u2c99\u13aa\u56b1\u13ac\u56f1\u1398\u56ab\u13b9\u56b6\u1a90\u91cc\u1abc\u91de\u1a97\u91c7\u1a9a\u91ce\u2c87\ud3f8\u2c94\ud38e\u2c85\ud39b\u2c9b\ud39a\ua9f5\u24c1\ua9b7\u24ec\ua9ab\u24ec\ua9f2\u24e1\u39a2\u9c34\u39a4\u9c75\u3990\u9c2e\u39b1\u9c33\u0d92\u9472\u0dc7\u943c\u0db0\u947f\u0d9d\u9463\uf13f\ufda2\uf132\ufdec\uf130\ufdea\uf171\ufdde\udc39\ubbaf\udc24\ubbb3\udc2a\ubb9f\udc38\ubbb4\u4cf1\u91ef\u4cf8\u91f9\u4ca6"), null); } catch (LinkageError e) { l=Linkage.keep(9,null, e); } } try { return (StringBuilder) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * a() passes the caught exception here to get the text for its failure message.
   */
  private static String messageOf(final Object p0) { Linkage l=Linkage.cells.get(10); if(l==null) { try { l=Linkage.keep(10,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "messageOf", stringType(), "\u9b42\ub7c0\u9b9e\ub7b2\u9b82\ub7b2\u9bda\ub7bf\u8590\u25f7\u8596\u25b7\u85a5\u25f1\u8583\u25f6\u359f\ue924\u358a\ue929\u358d\ue94f\u358f\ue920\ue3e6\u5fe2\ue3f7\u5fdc\ue3e1\u5fce\ue3f5\u5fca\u21e2\u66be\u2186\u66fd\u21ab\u66e1\u21ab\u66b8\ue00c\u07bd\ue00e\u07bb\ue04f\u078f\ue014\u07ae\u98cb\u77bf\u98c5\u77ea"), null); } catch (LinkageError e) { l=Linkage.keep(10,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Returns Object, which copyTemplate casts to File[]; any other array type fails there with
   * ClassCastException.
   */
  private static Object listFiles(final Object p0) { Linkage l=Linkage.cells.get(11); if(l==null) { try { l=Linkage.keep(11,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "listFiles", objectType(), "\u42ad\u0e44\u4271\u0e29\u426d\u0e29\u4235\u0e21\u6920\u5ce3\u6909\u5ca4\u6923\u5ca8\u6946\u5ca1\ub9f5\u598d\ub9e8\u59b8\ub9f5\u5992\ub9f9\u598d\ud76d\ub522\ud71e\ub547\ud72f\ub56a\ud733\ub56a\u209b\uea70\u20db\uea36\u20f2\uea70\u20d8\uea7c\ub7a2"), null); } catch (LinkageError e) { l=Linkage.keep(11,null, e); } } try { return (Object) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType objectType() { return(MethodType.methodType(Object.class, new Class<?>[] {Object.class})); }

  private static boolean isDirectory(final Object p0) { Linkage l=Linkage.cells.get(12); if(l==null) { try { l=Linkage.keep(12,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isDirectory", existsType(), "\u0c6c\u4ad1\u0cb0\u4abc\u0cac\u4abc\u0cf4\u4ab4\u7a66\ucc31\u7a4f\ucc76\u7a65\ucc7a\u7a02\ucc76\ue25a\uee23\ue240\uee15\ue24c\uee04\ue25d\uee08\u87c9\uc89f\u8793\uc8cf\u87e1"), null); } catch (LinkageError e) { l=Linkage.keep(12,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * Takes the file name first and the text it is compared with second.
   */
  private static boolean endsWithName(final Object p0,final Object p1) { Linkage l=Linkage.cells.get(13); if(l==null) { try { l=Linkage.keep(13,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "endsWithName", booleanPairType(), "\ue13c\u7e70\ue1e0\u7e01\ue1fc\u7e01\ue1a4\u7e0c\u642b\ud84a\u642d\ud80a\u6419\ud850\u6438\ud84d\u19ba\u1619\u19dc\u161b\u19ba\u161a\u19a7\u1629\ub97b\u5e06\ub97a\u5e5a\ub95e\u5e18\ub973\u5e04\u9daf\u6398\u9da2\u63d6\u9da0\u63d0\u9de1\u63e4\ue6cd\u972d\ue6d0\u9731\ue6de\u9764\ue690\u9705"), null); } catch (LinkageError e) { l=Linkage.keep(13,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType booleanPairType() { return(MethodType.methodType(boolean.class, new Class<?>[] {Object.class,Object.class})); }

  private static String nameOf(final Object p0) { Linkage l=Linkage.cells.get(14); if(l==null) { try { l=Linkage.keep(14,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "nameOf__", stringType(), "\u82ff\u3c2b\u8223\u3c46\u823f\u3c46\u8267\u3c4e\u9cfe\ua4fc\u9cd7\ua4bb\u9cfd\ua4b7\u9c96\ua4b5\u14d0\ua6c3\u14fb\ua6d6\u14d8\ua6d2\u149d\ua69e\ube6f\u810a\ube42\u8116\ube42\u814f\ube4f\u8101\u1012\u8840\u1053\u8874\u1008\u8855\u1015\u8849\u0691\uca87"), null); } catch (LinkageError e) { l=Linkage.keep(14,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static String absolutePath(final Object p0) { Linkage l=Linkage.cells.get(15); if(l==null) { try { l=Linkage.keep(15,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "absolutePath", stringType(), "\u350c\u4885\u35d0\u48e8\u35cc\u48e8\u3594\u48e0\u2e5a\uee51\u2e73\uee16\u2e59\uee1a\u2e3a\uee18\u55a7\ubd69\u5583\ubd7f\u55b1\ubd72\u55ae\ubd68\u8426\uecb8\u8402\uecbc\u8426\uecb5\u847a\uecf4\u48b4\u9792\u4899\u978e\u4899\u97d7\u4894\u9799\u5aef\u0bdf\u5aae\u0beb\u5af5\u0bca\u5ae8\u0bd6\udc19\u1e0b"), null); } catch (LinkageError e) { l=Linkage.keep(15,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  /**
   * The only helper with a primitive parameter: setFlagType declares boolean, so the true from
   * copyTemplate must stay a primitive for invokeExact to match.
   */
  private static boolean setExecutable(final Object p0,final boolean p1) { Linkage l=Linkage.cells.get(16); if(l==null) { try { l=Linkage.keep(16,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setExecutable", setFlagType(), "\u5f7c\uc20f\u5fa0\uc262\u5fbc\uc262\u5fe4\uc26a\u2c82\u8fe1\u2cab\u8fa6\u2c81\u8faa\u2ce0\u8fbc\u917c\u90ae\u915c\u90a2\u917c\u90b9\u916c\u90ae\u70b1\ud1a6\u70bc\ud1a1\u70f8\ud19e\u70f9\ud19e"), null); } catch (LinkageError e) { l=Linkage.keep(16,null, e); } } try { return (boolean) ((CallSite)l.get()).getTarget().invokeExact(p0,p1); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }

  private static MethodType setFlagType() { return(MethodType.methodType(boolean.class, new Class<?>[] {Object.class,boolean.class})); }

  /**
   * Uses cell 17, the last of the array's 18, so any further helper needs a larger Linkage.cells.
   */
  private static String pathOf(final Object p0) { Linkage l=Linkage.cells.get(17); if(l==null) { try { l=Linkage.keep(17,Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "pathOf__", stringType(), "\u63de\u4cac\u6302\u4cc1\u631e\u4cc1\u6346\u4cc9\u8e90\u7afe\u8eb9\u7ab9\u8e93\u7ab5\u8ef8\u7ab7\u7f20\ua087\u7f15\ua092\u7f31\ua09b\u7f6d\ua0da\ua426\u01eb\ua40b\u01f7\ua40b\u01ae\ua406\u01e0\udf33\u9f9e\udf72\u9faa\udf29\u9f8b\udf34\u9f97\uc80f\uf11b"), null); } catch (LinkageError e) { l=Linkage.keep(17,null, e); } } try { return (String) ((CallSite)l.get()).getTarget().invokeExact(p0); } catch (Throwable t0) { throw Linkage.<RuntimeException>pass(t0); } }
}
