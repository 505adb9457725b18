package es.zensavia.transport.updater;

import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.c.ChecksumUpdater;
import es.zensavia.transport.updater.c.Installer;
import es.zensavia.transport.updater.c.UrlUpdateCheck;
import es.zensavia.transport.updater.c.ScriptUpdater;
import es.zensavia.transport.updater.c.n;
import es.zensavia.transport.updater.c.UpdateReporter;
import es.zensavia.transport.updater.c.p;
import es.zensavia.transport.updater.c.FileCopyStep;
import es.zensavia.transport.updater.c.ConfigUpdater;
import es.zensavia.transport.updater.c.CopyUpdateStep;
import es.zensavia.transport.updater.c.DatabaseUpdater;
import es.zensavia.transport.updater.c.InitialInstaller;
import es.zensavia.transport.updater.c.XmlUpdateCheck;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class h {

	private static final Logger logger = LoggerFactory.getLogger(h.class);

	private final ReentrantLock lock = newLock();

	public final void a(a context) {
		logger.debug(j$i.G(""));

		if (!tryLock(lock)) {
			logger.warn(j$i.G(""));
			return;
		}

		logger.debug(j$i.G(""));

		try {
			List<g> steps = new ArrayList<>();
			steps.add(new InitialInstaller());
			steps.add(new UrlUpdateCheck());
			steps.add(new XmlUpdateCheck());
			steps.add(new Installer());
			steps.add(new p());
			steps.add(new CopyUpdateStep());
			steps.add(new DatabaseUpdater());
			steps.add(new ConfigUpdater());
			steps.add(new ScriptUpdater());
			steps.add(new UpdateReporter());

			for (g step : steps) {
				String name = stepName(step.getClass());
				
				logger.info(j$i.G(""), name);

				boolean resultado = step.a(context);

				logger.info(j$i.G(""), name);

				if (!resultado) {
					logger.info(j$i.G(""));
					break;
				}
			}

			logger.info(j$i.G(""));

		} catch (i e) {
			g step = failedStep(e);
			logger.error(builderToString(appendStep(new StringBuilder(j$i.G("")), step)), e);

			if (context.w()) {
				runFallbackSteps(context);
			}

		} finally {
			unlock(lock);
			logger.debug(j$i.G(""));
		}
	}

	private static void runFallbackSteps(a context) {
		List<g> steps = fallbackSteps(context);

		for (g step : steps) {
			String name = fallbackStepName(step.getClass());
			logger.info(j$i.G(""), name);

			boolean resultado = step.a(context);

			logger.info(j$i.G(""), name);

			if (!resultado) {
				logger.info(j$i.G(""));
				break;
			}
		}

		logger.info(j$i.G(""));
	}

	public final void b(a context) {
		logger.debug(f$g.l(""));

		if (!tryLockB(lock)) {
			logger.warn(f$g.l(""));
			return;
		}

		logger.debug(f$g.l(""));

		List<g> steps = new ArrayList<>();
		steps.add(new ChecksumUpdater());
		steps.add(new es.zensavia.transport.updater.c.e());
		steps.add(new p());
		steps.add(new CopyUpdateStep());
		steps.add(new FileCopyStep());
		steps.add(new ScriptUpdater());
		steps.add(new n());

		try {
			for (g step : steps) {
				String name = stepNameB(step.getClass());
				logger.info(f$g.l(""), name);

				boolean resultado = step.a(context);

				logger.info(f$g.l(""), name);

				if (!resultado) {
					logger.info(f$g.l(""));
					break;
				}
			}

			logger.info(f$g.l(""));

		} catch (i e) {
			g step = failedStepB(e);
			logger.error(builderToStringB(appendStepB(new StringBuilder(f$g.l("")), step)), e);

			if (context.h()) {
				runSecondFallbackSteps(context);
			}

		} finally {
			unlockB(lock);
			logger.debug(f$g.l(""));
		}
	}

	private static void runSecondFallbackSteps(a context) {
		List<g> steps = fallbackStepsB(context);

		for (g step : steps) {
			String name = fallbackStepNameB(step.getClass());
			logger.info(f$g.l(""), name);

			boolean resultado = step.a(context);

			logger.info(f$g.l(""), name);

			if (!resultado) {
				logger.info(f$g.l(""));
				break;
			}
		}

		logger.info(f$g.l(""));
	}

// Resolves an invokedynamic call site from an encoded owner/name/descriptor string keyed by the call name.
private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
    Exception caught = null;
    for (int step = 0; step != 2; ) {
        MethodHandle handle;
        try {
            step = 2;
            int key0 = 0, key1 = 0, key2 = 0, key3 = 0;
            int[] key = new int[4 ];
            char[] name_;
            try {
                name_ = (char[]) name;
            } catch (Exception e) {
                name_ = ((String) name).toCharArray();
            }
            key[0 ] = (name_[1 ] << 16 ) | name_[0 ];
            key[1 ] = (name_[3 ] << 16 ) | name_[2 ];
            key[2 ] = (name_[5 ] << 16 ) | name_[4 ];
            key[3 ] = (name_[7 ] << 16 ) | name_[6 ];
            int round = 48 ;
            char[] info_;
            try {
                info_ = (char[]) info;
            } catch (Exception e) {
                info_ = ((String) info).toCharArray();
            }
            for(int i = 0, limit = info_.length; i < limit; i += 1 ) {
                if((i % 8 ) == 0) {
                    for(int j = 0; j <= round - 1 ; j += 1 ) {
                        key1 += key0 + ((key0 << 6 ) ^ (key0 >> 8 )) + (key[j % 4 ] + j);
                        key0 += key1 + ((key1 << 6 ) ^ (key1 >> 8 )) + (key[j % 4 ] + j);
                        key3 += key2 + ((key2 << 6 ) ^ (key2 >> 8 )) + (key[j % 4 ] + j);
                        key2 += key3 + ((key3 << 6 ) ^ (key3 >> 8 )) + (key[j % 4 ] + j);
                    }
                }
                switch(i % 8 ) {
                    case 0 :
                        info_[i] = (char) ((key0 >> 16 ) ^ (int) info_[i]);
                        break;
                    case 1 :
                        info_[i] = (char) (key1 ^ (int) info_[i]);
                        break;
                    case 2 :
                        info_[i] = (char) ((key2 >> 16 ) ^ (int) info_[i]);
                        break;
                    case 3 :
                        info_[i] = (char) (key3 ^ (int) info_[i]);
                        break;
                    case 4 :
                        info_[i] = (char) ((key0 >> 16 ) ^ (int) info_[i]);
                        break;
                    case 5 :
                        info_[i] = (char) (key1 ^ (int) info_[i]);
                        break;
                    case 6 :
                        info_[i] = (char) ((key2 >> 16 ) ^ (int) info_[i]);
                        break;
                    case 7 :
                        info_[i] = (char) (key3 ^ (int) info_[i]);
                        break;
                }
            }
            int actionType = info_[0];
            Class<?> owner = Class.forName(new String(info_, 2 , info_[1]));
            switch(actionType) {
                case '\u00b8' :
                    handle = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(info_,
                            info_[1 ] + 3 , info_[info_[1 ] + 2 ]),
                            MethodType.fromMethodDescriptorString(new String(info_,
                            info_[1 ] + info_[info_[1 ] + 2 ] + 3 ,
                            info_.length - (info_[1 ] + info_[info_[1 ] + 2 ] + 3 )), h.class.getClassLoader()));
                    break;
                default :
                    handle = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(info_,
                            info_[1 ] + 3 , info_[info_[1 ] + 2 ]),
                            MethodType.fromMethodDescriptorString(new String(info_,
                            info_[1 ] + info_[info_[1 ] + 2 ] + 3 ,
                            info_.length - (info_[1 ] + info_[info_[1 ] + 2 ] + 3 )), h.class.getClassLoader()));
                    break;
            }
            handle = handle.asType((MethodType) type);
        } catch(Exception e) {
            caught = e;
            continue;
        }
        return new ConstantCallSite(handle);
    }
    throw new BootstrapMethodError();
}
private static ReentrantLock newLock() {
    Linkage linked = Linkage.cells.get(0 );
    if (linked == null) {
        try {
            linked = Linkage.keep(0 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", createLockType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(0 , null, error);
        }
    }
    try {
        return (ReentrantLock) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1 );
    if (linked == null) {
        try {
            linked = Linkage.keep(1 , MethodHandles.lookup().findStatic(h.class, "", bootstrapType()), null);
        } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1 , null, Linkage.failure(error));
        } catch (LinkageError error) {
            linked = Linkage.keep(1 , null, error);
        }
    }
    return (MethodHandle) linked.get();
}
private static MethodType bootstrapType() {
    return MethodType.methodType(
             Object.class, Object.class, Object.class, Object.class, Object.class);
}
private static MethodType createLockType() {
    return MethodType.methodType(ReentrantLock.class);
}
private static boolean tryLock(Object object) {
    Linkage linked = Linkage.cells.get(2 );
    if (linked == null) {
        try {
            linked = Linkage.keep(2 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2 , null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToBooleanType() {
    return MethodType.methodType(boolean.class, Object.class);
}
private static String stepName(Object object) {
    Linkage linked = Linkage.cells.get(3 );
    if (linked == null) {
        try {
            linked = Linkage.keep(3 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToStringType() {
    return MethodType.methodType(String.class, Object.class);
}
private static g failedStep(Object object) {
    Linkage linked = Linkage.cells.get(4 );
    if (linked == null) {
        try {
            linked = Linkage.keep(4 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStepType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4 , null, error);
        }
    }
    try {
        return (g) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToStepType() {
    return MethodType.methodType(g.class, Object.class);
}
private static String builderToString(Object object) {
    Linkage linked = Linkage.cells.get(5 );
    if (linked == null) {
        try {
            linked = Linkage.keep(5 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static StringBuilder appendStep(Object object, Object object0) {
    Linkage linked = Linkage.cells.get(6 );
    if (linked == null) {
        try {
            linked = Linkage.keep(6 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToBuilderType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6 , null, error);
        }
    }
    try {
        return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(object, object0);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectPairToBuilderType() {
    return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
}
private static void unlock(Object object) {
    Linkage linked = Linkage.cells.get(7 );
    if (linked == null) {
        try {
            linked = Linkage.keep(7 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(7 , null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToVoidType() {
    return MethodType.methodType(void.class, Object.class);
}
private static List fallbackSteps(Object object) {
    Linkage linked = Linkage.cells.get(8 );
    if (linked == null) {
        try {
            linked = Linkage.keep(8 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(8 , null, error);
        }
    }
    try {
        return (List) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToListType() {
    return MethodType.methodType(List.class, Object.class);
}
private static String fallbackStepName(Object object) {
    Linkage linked = Linkage.cells.get(9 );
    if (linked == null) {
        try {
            linked = Linkage.keep(9 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(9 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static boolean tryLockB(Object object) {
    Linkage linked = Linkage.cells.get(10 );
    if (linked == null) {
        try {
            linked = Linkage.keep(10 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToBooleanType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(10 , null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static String stepNameB(Object object) {
    Linkage linked = Linkage.cells.get(11 );
    if (linked == null) {
        try {
            linked = Linkage.keep(11 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(11 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static g failedStepB(Object object) {
    Linkage linked = Linkage.cells.get(12 );
    if (linked == null) {
        try {
            linked = Linkage.keep(12 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStepType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(12 , null, error);
        }
    }
    try {
        return (g) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static String builderToStringB(Object object) {
    Linkage linked = Linkage.cells.get(13 );
    if (linked == null) {
        try {
            linked = Linkage.keep(13 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(13 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static StringBuilder appendStepB(Object object, Object object0) {
    Linkage linked = Linkage.cells.get(14 );
    if (linked == null) {
        try {
            linked = Linkage.keep(14 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectPairToBuilderType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(14 , null, error);
        }
    }
    try {
        return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(object, object0);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static void unlockB(Object object) {
    Linkage linked = Linkage.cells.get(15 );
    if (linked == null) {
        try {
            linked = Linkage.keep(15 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(15 , null, error);
        }
    }
    try {
        ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static List fallbackStepsB(Object object) {
    Linkage linked = Linkage.cells.get(16 );
    if (linked == null) {
        try {
            linked = Linkage.keep(16 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToListType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(16 , null, error);
        }
    }
    try {
        return (List) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
private static String fallbackStepNameB(Object object) {
    Linkage linked = Linkage.cells.get(17 );
    if (linked == null) {
        try {
            linked = Linkage.keep(17 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(17 , null, error);
        }
    }
    try {
        return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        throw Linkage.pass(thrown);
    }
}
// Caches each linked call site (or its linkage failure) by slot index.
private static final class Linkage {

    final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    static Linkage keep(int i, Object value, LinkageError error) {
        cells.compareAndSet(i, null, new Linkage(value, error));
        return cells.get(i);
    }

    Object get() {
        if(error != null) throw error;
        return value;
    }

    static Object site(MethodHandle handle, Object... info) {
        try {
            Object site = handle.invokeWithArguments(info);
            if(! (site instanceof CallSite)) throw new ClassCastException();
            if(! ((CallSite) site).getTarget().type().equals(info[2]))
                throw new WrongMethodTypeException();
            return site;
        } catch(Error e) {
            throw e;
        } catch(Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }

    static Object constant(MethodHandle handle, Object... info) {
        try {
            if(handle.type().parameterCount() < 2 ||
                    handle.type().parameterType(0 ) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) info[2 ]).invoke(handle.invokeWithArguments(info));
        } catch(Error e) {
            throw e;
        } catch(Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }

    static LinkageError failure(ReflectiveOperationException e) {
        if(e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
        LinkageError le = new IncompatibleClassChangeError(e.getMessage());
        if(e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
        if(e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
        if(e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());
        le.initCause(e.getCause() == null ? e : e.getCause());
        return le;
    }

    static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T) e; }
}
}
