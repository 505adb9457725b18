package es.zensavia.transport.updater.c;

import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.util.e;

public class ScriptUpdater implements g {
    private static final Logger LOG = LoggerFactory.getLogger(ScriptUpdater.class);
    private static long waitRounds  = 10;
    @Override
    public final boolean a(final a request) {
        try {
            final String scriptFilePath = es.zensavia.transport.updater.util.c.b(request);
            if (StringUtils.isBlank(scriptFilePath)) {
                throw new i(this, toText(appendText(appendText2(new StringBuilder(a$j.A("")), scriptFilePath), a$j.A(""))));
            }
            request.c(true);
            if (request.l()) {
                installService();
                e.a(request.d());
                startService();
                return true;
            }
            try {
                LOG.debug(a$j.A(""));
                final String output = es.zensavia.transport.updater.util.c.c(request);
                LOG.debug(a$j.A(""), output);
            } catch (final Exception e) {
                LOG.debug(a$j.A(""), e);
            }
            return runScript(scriptFilePath);
        } catch (final IOException e) {
            throw new i(this, e);
        }
    }

    private boolean runScript(final String scriptFilePath) {
        try {
            for (int i = 0; i < waitRounds; ++i) {
                sleepFor(1_000);
                LOG.debug(c$l.H(""), boxIndex(i));
            }
        } catch (final InterruptedException e) {
            LOG.error(c$l.H(""), e);
            Thread.currentThread().interrupt();
            return false;
        }
        try {
            LOG.debug(c$l.H(""), scriptFilePath);
            if (SystemUtils.IS_OS_WINDOWS) {
                final String shutdownCommand = formatCommand(
                        c$l.H(""), new Object[]{scriptFilePath});
                execCommand(currentRuntime(), shutdownCommand);
            } else if (SystemUtils.IS_OS_LINUX) {
                final String shutdownCommand = formatCommandLinux(
                            c$l.H(""), new Object[]{scriptFilePath});
                execCommandLinux(currentRuntimeLinux(),shutdownCommand);
            } else {
                return false;
            }
        } catch (final IOException e) {
            throw new i(this, e);
        }

        return true;
    }


    // Bootstrap for the encrypted call sites: decodes the owner class, method name and descriptor, then binds the method
    private static Object RM(Object lookup, Object key, Object type, Object data) {
        int attempts = 0;
        while (attempts == 0) {
            MethodHandle handle;
            try {
                attempts = 2;
                int s0 = 0;
                int s1 = 0;
                int s2 = 0;
                int s3 = 0;
                int[] keyWords = new int[4];

                char[] keyChars;
                try {
                    keyChars = (char[]) key;
                } catch (Exception notChars) {
                    keyChars = ((String) key).toCharArray();
                }

                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];

                char[] chars;
                try {
                    chars = (char[]) data;
                } catch (Exception notChars) {
                    chars = ((String) data).toCharArray();
                }

                int length = chars.length;
                for (int i = 0; i < length; ++i) {
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; ++round) {
                            s1 += s0 + (s0 << 6 ^ s0 >> 8) + (keyWords[round % 4] + round);
                            s0 += s1 + (s1 << 6 ^ s1 >> 8) + (keyWords[round % 4] + round);
                            s3 += s2 + (s2 << 6 ^ s2 >> 8) + (keyWords[round % 4] + round);
                            s2 += s3 + (s3 << 6 ^ s3 >> 8) + (keyWords[round % 4] + round);
                        }
                    }

                    switch (i % 8) {
                        case 0:
                            chars[i] = (char) (s0 >> 16 ^ chars[i]);
                            break;
                        case 1:
                            chars[i] = (char) (s1 ^ chars[i]);
                            break;
                        case 2:
                            chars[i] = (char) (s2 >> 16 ^ chars[i]);
                            break;
                        case 3:
                            chars[i] = (char) (s3 ^ chars[i]);
                            break;
                        case 4:
                            chars[i] = (char) (s0 >> 16 ^ chars[i]);
                            break;
                        case 5:
                            chars[i] = (char) (s1 ^ chars[i]);
                            break;
                        case 6:
                            chars[i] = (char) (s2 >> 16 ^ chars[i]);
                            break;
                        case 7:
                            chars[i] = (char) (s3 ^ chars[i]);
                            break;
                        default:
                            break;
                    }
                }

                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                String methodName = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
                String descriptor = new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3));
                MethodHandle target;
                switch (chars[0]) {
                    // 0xB8 marks a static method
                    case '\u00b8':
                        target = ((MethodHandles.Lookup) lookup).findStatic(owner, methodName, MethodType.fromMethodDescriptorString(descriptor, ScriptUpdater.class.getClassLoader()));
                        break;
                    default:
                        target = ((MethodHandles.Lookup) lookup).findVirtual(owner, methodName, MethodType.fromMethodDescriptorString(descriptor, ScriptUpdater.class.getClassLoader()));
                        break;
                }

                handle = target.asType((MethodType) type);
            } catch (Exception failure) {
                continue;
            }
            return new ConstantCallSite(handle);
        }

        throw new BootstrapMethodError();
    }

    private static String toText(Object string) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toText__", toStringType(), "\uf91b\ua075\uf9c7\ua003\uf9db\ua003\uf983\ua00e\uba6f\u0148\uba69\u0108\uba5d\u0152\uba7c\u014f\ud833\u05d2\ud81f\u05c0\ud834\u05d9\ud839\u05d0\uc5c6\u7983\uc5c0\u79e4\uc5e7\u79ff\uc5c6\u79e2\u2fbf\uc5fb\u2ff9\uc5b5\u2f9d\uc5f6\u2fb0\uc5ea\u8664\u811b\u8669\u8155\u866b\u8153\u862a\u8167\u527b\u3289\u5266\u3295\u5268\u32c0"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(string);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ScriptUpdater.class, "RM", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class[] arr$ = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, arr$);
    }

    private static MethodType toStringType() {
        Class[] v;
        v = new Class[]{Object.class};
        return MethodType.methodType(String.class, v);
    }

    private static StringBuilder appendText(Object builder, Object part) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendText", appendType(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class[] var;
        var = new Class[]{Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, var);
    }

    private static StringBuilder appendText2(Object builder, Object part) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendText2", appendType(), "\u0108\uc6a4\u01d4\uc6d2\u01c8\uc6d2\u0190\uc6df\u6e3f\ue71d\u6e39\ue75d\u6e0d\ue707\u6e2c\ue71a\ue066\ube0f\ue04a\ube1d\ue061\ube04\ue06c\ube0d\ud74a\ub450\ud759\ub426\ud748\ub433\ud756\ub432\u600d\u1236\u604f\u121b\u6053\u121b\u600a\u1216\u5bf6\u0241\u5bf0\u0200\u5bc4\u025b\u5be5\u0246\ufd35\u99f1\ufd60\u99bf\ufd17\u99fc\ufd3a\u99e0\u66ef\u9959\u66e2\u9917\u66e0\u9911\u66a1\u9925\u2625\u533f\u2638\u5323\u2636\u530f\u2624\u5324\ub676\uc51c\ub67f\uc50a\ub621"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, part);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void installService() throws IOException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "installService", voidType(), "\u8906\uf884\u89db\uf8d9\u8990\uf8d0\u89db\uf8c4\u0e97\uab24\u0e92\uab2c\u0e85\uab6b\u0e90\uab37\uf332\ud247\uf320\ud259\uf33c\ud25b\uf327\ud207\uc5bc\u2bb7\uc5ad\u2ba6\uc5bd\u2ba2\uc5bb\u2be9\u1b18\u4329\u1b28\u4362\u1b09\u4371\u1b12\u4364\u69bd\u53c6\u69b7\u53eb\u69ac\u53f7\u69b7\u53e9\u4352\ufb46\u4332\ufb5c\u4328\ufb4e\u4330\ufb43\u981c\ud687\u983d\ud694\u9826\ud681\u982a\ud6ca\u1583\u2a36"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType voidType() {
        Class[] arr$ = new Class[0];
        return MethodType.methodType(Void.TYPE, arr$);
    }

    private static void startService() throws IOException {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "startService", voidType(), "\u02e5\ua9fd\u0238\ua9a0\u0273\ua9a9\u0238\ua9bd\u9bfb\uc10f\u9bfe\uc107\u9be9\uc140\u9bfc\uc11c\u16f2\u2f07\u16e0\u2f19\u16fc\u2f1b\u16e7\u2f47\ubfc4\uef56\ubfd5\uef47\ubfc5\uef43\ubfc3\uef08\u6699\u497a\u66a9\u4931\u6688\u4922\u6693\u4937\u47fd\u1782\u47f7\u17af\u47ec\u17b3\u47f7\u17ad\uc8b2\ub2c5\uc8ca\ub2d7\uc8cc\ub2c2\uc8ed\ub2d3\ud8da\u50fc\ud8c1\u50e9\ud8cd\u50a2\ud881\u50dc"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sleepFor(long millis) throws InterruptedException {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "sleepFor", sleepType(), "\ud818\uf65c\ud8ca\uf62d\ud8d6\uf62d\ud88e\uf620\u6a25\u0006\u6a23\u0046\u6a10\u0000\u6a36\r\ub490\ud907\ub4f4\ud910\ub49d\ud906\ub494\ud913\u071f\u92d9\u071e\u92c5"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(millis);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType sleepType() {
        Class[] arr$ = new Class[]{Long.TYPE};
        return MethodType.methodType(Void.TYPE, arr$);
    }

    private static Integer boxIndex(int index) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxIndex", boxType(), "\ue6be\u970d\ue66c\u977d\ue670\u977d\ue628\u9770\u34a9\uf99d\u34af\uf9dd\u3481\uf99d\u34bc\uf996\u24f1\ue63b\u24e4\ue659\u24e0\ue63f\u24fa\ue62b\u5545\udcb7\u5546\udcd0\u5569\udcd1\u556c\udc92\u4f00\u7f0e\u4f00\u7f57\u4f0d\u7f19\u4f0f\u7f1f\uc2e7\u7a90\uc2a6\u7aad\uc2ad\u7abe\uc2ad\u7aab\u45e4"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType boxType() {
        Class[] arr$ = new Class[]{Integer.TYPE};
        return MethodType.methodType(Integer.class, arr$);
    }

    private static String formatCommand(Object args, Object[] args0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "formatCommand", formatType(), "\uee82\u6d9f\uee50\u6dee\uee4c\u6dee\uee14\u6de3\u3905\u024b\u3903\u020b\u3937\u0251\u3916\u024c\u5dc0\u679b\u5da8\u679a\u5dc1\u678e\u5dc3\u679d\ud9ce\u8af9\ud9f6\u8abb\ud9db\u8aa7\ud9db\u8afe\u9452\uf22e\u9450\uf228\u9411\uf21c\u944a\uf23d\u7169\u1074\u7167\u1021\u715b\u1056\u716a\u107b\uae53\ud837\uae0a\ud83a\uae44\ud838\uae42\ud879\u090e\ue6da\u092b\ue6dd\u0922\ue6cc\u097a\ue691\u3e5f\ud636\u3e72\ud62a\u3e72\ud673\u3e7f\ud63d\u351d\u460d\u355c\u4639\u3507\u4618\u351a\u4604\ub7ce\u8ca9"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(args, args0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType formatType() {
        Class[] arr$ = new Class[]{Object.class, Object[].class};
        return MethodType.methodType(String.class, arr$);
    }

    private static Process execCommand(Object runtime, Object shutdownCommand) throws IOException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "execCommand", execType(), "\u686c\u4dc2\u68b0\u4db2\u68ac\u4db2\u68f4\u4dbf\u8b1a\u0b1c\u8b1c\u0b5c\u8b29\u0b07\u8b15\u0b06\u6b88\u415c\u6b84\u4135\u6b84\u4149\u6b84\u4152\u0aab\u866f\u0ae9\u8642\u0af5\u8642\u0aac\u864f\u6599\ue23b\u659f\ue27a\u65ab\ue221\u658a\ue23c\uc3f6\ub9a3\uc3a3\ub9ed\uc3d4\ub9ae\uc3f9\ub9b2\u18e4\uedc1\u18e9\ued8f\u18eb\ued89\u18aa\uedbe\u4c30\u7c6e\u4c21\u7c64\u4c31\u7c72\u4c79"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime, shutdownCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType execType() {
        Class[] v;
        v = new Class[]{Object.class, Object.class};
        return MethodType.methodType(Process.class, v);
    }

    private static Runtime currentRuntime() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "currentRuntime", runtimeType(), "\ubbf4\uc651\ubb26\uc621\ubb3a\uc621\ubb62\uc62c\uf086\u3860\uf080\u3820\uf0b5\u387b\uf089\u387a\u405e\u506f\u4052\u5008\u4050\u5067\u4043\u5050\u9bbe\u0517\u9bbf\u0510\u9ba6\u051c\u9be3\u0550\u0ee8\ue1aa\u0ec5\ue1b6\u0ec5\ue1ef\u0ec8\ue1a1\ub101\uabe5\ub140\uabd0\ub11a\uabec\ub11b\uabeb\u7872\u8d0b\u7824"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runtimeType() {
        Class[] arr$ = new Class[0];
        return MethodType.methodType(Runtime.class, arr$);
    }

    private static String formatCommandLinux(Object args, Object[] args0) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "formatCommandLinux", formatType(), "\uee82\u6d9f\uee50\u6dee\uee4c\u6dee\uee14\u6de3\u3905\u024b\u3903\u020b\u3937\u0251\u3916\u024c\u5dc0\u679b\u5da8\u679a\u5dc1\u678e\u5dc3\u679d\ud9ce\u8af9\ud9f6\u8abb\ud9db\u8aa7\ud9db\u8afe\u9452\uf22e\u9450\uf228\u9411\uf21c\u944a\uf23d\u7169\u1074\u7167\u1021\u715b\u1056\u716a\u107b\uae53\ud837\uae0a\ud83a\uae44\ud838\uae42\ud879\u090e\ue6da\u092b\ue6dd\u0922\ue6cc\u097a\ue691\u3e5f\ud636\u3e72\ud62a\u3e72\ud673\u3e7f\ud63d\u351d\u460d\u355c\u4639\u3507\u4618\u351a\u4604\ub7ce\u8ca9"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(args, args0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Process execCommandLinux(Object runtime, Object shutdownCommand) throws IOException {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "execCommandLinux", execType(), "\u686c\u4dc2\u68b0\u4db2\u68ac\u4db2\u68f4\u4dbf\u8b1a\u0b1c\u8b1c\u0b5c\u8b29\u0b07\u8b15\u0b06\u6b88\u415c\u6b84\u4135\u6b84\u4149\u6b84\u4152\u0aab\u866f\u0ae9\u8642\u0af5\u8642\u0aac\u864f\u6599\ue23b\u659f\ue27a\u65ab\ue221\u658a\ue23c\uc3f6\ub9a3\uc3a3\ub9ed\uc3d4\ub9ae\uc3f9\ub9b2\u18e4\uedc1\u18e9\ued8f\u18eb\ued89\u18aa\uedbe\u4c30\u7c6e\u4c21\u7c64\u4c31\u7c72\u4c79"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Process) ((CallSite) linked.get()).getTarget().invokeExact(runtime, shutdownCommand);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Runtime currentRuntimeLinux() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "currentRuntimeLinux", runtimeType(), "\ubbf4\uc651\ubb26\uc621\ubb3a\uc621\ubb62\uc62c\uf086\u3860\uf080\u3820\uf0b5\u387b\uf089\u387a\u405e\u506f\u4052\u5008\u4050\u5067\u4043\u5050\u9bbe\u0517\u9bbf\u0510\u9ba6\u051c\u9be3\u0550\u0ee8\ue1aa\u0ec5\ue1b6\u0ec5\ue1ef\u0ec8\ue1a1\ub101\uabe5\ub140\uabd0\ub11a\uabec\ub11b\uabeb\u7872\u8d0b\u7824"), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (Runtime) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }

    }

    // Links each call site once and caches the result or the linkage failure per cell
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object ex = bootstrap.invokeWithArguments(args);
                if(!(ex instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)ex).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return ex;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            if(ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if(ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if(ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause(ex.getCause() == null?ex:ex.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }

        static {
            cells = new AtomicReferenceArray(14);
        }
    }
}
