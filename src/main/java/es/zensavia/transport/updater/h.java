/*
 * Runs two fixed sequences of update steps for a context object, each gated by helpers that
 * receive one shared ReentrantLock. a and b build their step lists, call each step's a(context) in
 * order and stop at the first false. When an i exception escapes, they log the step that
 * failedStep reports and, if the context allows, run a further step list obtained at runtime.
 * Every lock, naming and fallback helper is resolved on first use through bootstrap from an
 * encoded owner, name and descriptor. Each result, or its linkage error, is cached per slot in
 * Linkage.cells so later calls reuse it.
 */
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

	/**
	 * One lock per h instance, passed to the gate and release helpers of both a and b, so both
	 * runs share the same gate.
	 */
	private final ReentrantLock lock = newLock();

	/**
	 * Main run: gate on the lock, execute ten steps in fixed order, and on an i exception log the
	 * failing step and optionally run the fallback list before releasing.
	 */
	public final void a(a context) {
		logger.debug(j$i.G(""));

		// A false result logs a warning and returns before the try, so the finally block (and
		// unlock) is reached only after the gate returned true.
		if (!tryLock(lock)) {
			logger.warn(j$i.G(""));
			return;
		}

		logger.debug(j$i.G(""));

		try {
			// New step instances are created on every call, and the list order below is the
			// execution order.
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

			// The first step whose a(context) returns false ends the loop and the rest are
			// skipped, but the message after the loop is still logged. For example, if
			// XmlUpdateCheck returns false, Installer through UpdateReporter never run.
			for (g step : steps) {
				// The step's Class object, not the step, is handed to stepName, and the same name
				// is used in both log lines around the call.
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
			// failedStep receives the caught exception itself; its result is appended to the error
			// message through appendStep and turned into a String by builderToString. Only
			// exceptions of type i are handled here; any other exception leaves a after the
			// finally block runs.
			g step = failedStep(e);
			logger.error(builderToString(appendStep(new StringBuilder(j$i.G("")), step)), e);

			// The fallback list runs only when context.w() returns true; otherwise the error log
			// is the whole handling.
			if (context.w()) {
				runFallbackSteps(context);
			}

		} finally {
			// Runs after normal completion, after a break, after the catch block, and when an
			// unhandled exception leaves the try, so the release helper is reached on every path
			// that passed the gate. Because the catch runs first, fallback steps also execute
			// before the release.
			unlock(lock);
			logger.debug(j$i.G(""));
		}
	}

	/**
	 * Unlike a, the step list here is not fixed: fallbackSteps derives it from the context at
	 * runtime. Exceptions from these steps are not caught in this method and propagate out through
	 * a's finally block.
	 */
	private static void runFallbackSteps(a context) {
		List<g> steps = fallbackSteps(context);

		for (g step : steps) {
			String name = fallbackStepName(step.getClass());
			logger.info(j$i.G(""), name);

			boolean resultado = step.a(context);

			logger.info(j$i.G(""), name);

			// Same stop rule as the main loop: the first false result skips the remaining fallback
			// steps.
			if (!resultado) {
				logger.info(j$i.G(""));
				break;
			}
		}

		logger.info(j$i.G(""));
	}

	/**
	 * Second run with a shorter seven-step sequence, its own set of linked helpers and context.h()
	 * as the fallback condition, on the same lock as a.
	 */
	public final void b(a context) {
		logger.debug(f$g.l(""));

		// As in a, a false gate result returns before any step list is built or the try is
		// entered, so unlockB is not reached.
		if (!tryLockB(lock)) {
			logger.warn(f$g.l(""));
			return;
		}

		logger.debug(f$g.l(""));

		// Unlike a, the list is built after the gate and outside the try. The sequence shares p,
		// CopyUpdateStep and ScriptUpdater with a, in the same relative order.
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

				// The first false result stops the sequence; for example, a false from p skips
				// CopyUpdateStep, FileCopyStep, ScriptUpdater and n.
				if (!resultado) {
					logger.info(f$g.l(""));
					break;
				}
			}

			logger.info(f$g.l(""));

		} catch (i e) {
			// failedStepB and the builder helpers here share their encoded strings and first eight
			// name characters with a's counterparts, so they resolve the same targets.
			g step = failedStepB(e);
			logger.error(builderToStringB(appendStepB(new StringBuilder(f$g.l("")), step)), e);

			// Fallback runs only when context.h() is true; a checks context.w() instead.
			if (context.h()) {
				runSecondFallbackSteps(context);
			}

		} finally {
			// Also runs after the catch block and any fallback steps, so the release comes last on
			// every path inside the try.
			unlockB(lock);
			logger.debug(f$g.l(""));
		}
	}

	/**
	 * Mirrors runFallbackSteps but uses the B-suffixed helpers; the list still comes from the
	 * context at runtime.
	 */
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
    // The loop body runs once: step is set to 2 before any work, so an exception takes the
    // continue path to the loop test, which then exits and reaches the BootstrapMethodError throw.
    for (int step = 0; step != 2; ) {
        MethodHandle handle;
        try {
            step = 2;
            int key0 = 0, key1 = 0, key2 = 0, key3 = 0;
            int[] key = new int[4 ];
            char[] name_;
            // The name may arrive as char[] or String; a ClassCastException from the cast selects
            // toCharArray instead.
            try {
                name_ = (char[]) name;
            } catch (Exception e) {
                name_ = ((String) name).toCharArray();
            }
            // The first eight name characters, paired with the odd index in the high half, form
            // four 32-bit key words. For "stepName", key[0] = ('t' << 16) | 's' = 0x00740073. A
            // name shorter than eight characters throws here, so padded names like tryLock_ and
            // unlock__ meet the minimum. Only these eight characters count, so stepName and
            // stepNameB get the same key.
            key[0 ] = (name_[1 ] << 16 ) | name_[0 ];
            key[1 ] = (name_[3 ] << 16 ) | name_[2 ];
            key[2 ] = (name_[5 ] << 16 ) | name_[4 ];
            key[3 ] = (name_[7 ] << 16 ) | name_[6 ];
            // Number of mixing rounds applied before each eight-character block.
            int round = 48 ;
            char[] info_;
            try {
                info_ = (char[]) info;
            } catch (Exception e) {
                info_ = ((String) info).toCharArray();
            }
            // Each info character is XORed in place with 16 bits of the running state. At indices
            // 0, 8, 16 and so on the state is first advanced by 48 rounds, and key0 to key3 are
            // never reset between blocks.
            for(int i = 0, limit = info_.length; i < limit; i += 1 ) {
                if((i % 8 ) == 0) {
                    for(int j = 0; j <= round - 1 ; j += 1 ) {
                        // Each round feeds key0 into key1, key1 back into key0, and likewise key2
                        // and key3, adding key[j % 4] + j. Int addition wraps on overflow and >> 8
                        // keeps the sign, so results depend on exact 32-bit arithmetic.
                        key1 += key0 + ((key0 << 6 ) ^ (key0 >> 8 )) + (key[j % 4 ] + j);
                        key0 += key1 + ((key1 << 6 ) ^ (key1 >> 8 )) + (key[j % 4 ] + j);
                        key3 += key2 + ((key2 << 6 ) ^ (key2 >> 8 )) + (key[j % 4 ] + j);
                        key2 += key3 + ((key3 << 6 ) ^ (key3 >> 8 )) + (key[j % 4 ] + j);
                    }
                }
                // Positions 0 and 4 use the high half of key0, 1 and 5 the low half of key1 (the
                // char cast drops the upper 16 bits), 2 and 6 the high half of key2, and 3 and 7
                // the low half of key3. Each state word therefore masks two characters per block.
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
            // After decoding, info_[0] picks the lookup kind and info_[1] is the owner class-name
            // length, stored from index 2. The next char holds the method-name length, then comes
            // the name, and the rest is the descriptor. For example, with info_[1] = 5 the owner
            // is indices 2–6, index 7 holds L = 3, the name is 8–10 and the descriptor runs from
            // 11 to the end.
            int actionType = info_[0];
            // Class.forName resolves through h's defining loader; an unknown class throws, is
            // caught below and ends in BootstrapMethodError.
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
            // Adapts the found handle to the requested call-site type, such as (Object)boolean, so
            // helpers can pass plain Object arguments; an incompatible target throws here.
            handle = handle.asType((MethodType) type);
        } catch(Exception e) {
            caught = e;
            continue;
        }
        // A ConstantCallSite fixes the target permanently, so each slot links once.
        return new ConstantCallSite(handle);
    }
    throw new BootstrapMethodError();
}
private static ReentrantLock newLock() {
    return new ReentrantLock();
}
/**
 * Slot 1 holds the handle to bootstrap itself, found by name with the four-Object signature. A
 * ReflectiveOperationException is converted by Linkage.failure and stored, so every later call
 * rethrows that same error from get().
 */
private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1 );
    if (linked == null) {
        try {
            linked = Linkage.keep(1 , MethodHandles.lookup().findStatic(h.class, "bootstrap", bootstrapType()), null);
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
    // Linked lazily in slot 2: the first call asks bootstrap, through Linkage.site, for a call
    // site named tryLock_ with type (Object)boolean, and keeps the site or the LinkageError.
    // invokeExact then needs the static types to match exactly, which the Object parameter and
    // boolean cast provide.
    Linkage linked = Linkage.cells.get(2 );
    if (linked == null) {
        try {
            linked = Linkage.keep(2 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "tryLock_", objectToBooleanType(), "\u2434\u7475\u24e8\u743c\u24f4\u743c\u24ac\u7428\ubc9c\uc7ea\ubc84\uc7ad\ubc8b\uc7ec\ubc86\uc7e0\u29fa\u2df9\u29fd\u2dee\u29e1\u2dff\u29a1\u2de7\u8706\u70ba\u8702\u70aa\u8747\u708b\u870c\u70bc\u600d\u132c\u6011\u1339\u600d\u132c\u602f\u1337\u5cf8\u8c91\u5c9c\u8c8e\u5ce9\u8c83\u5cd7\u8c95\u8ecc\u0eac\u8e87\u0eee\u8ef5"), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2 , null, error);
        }
    }
    try {
        return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(object);
    } catch (Throwable thrown) {
        // pass rethrows the target's throwable unchanged; the throw keyword only satisfies the
        // compiler, since pass never returns.
        throw Linkage.pass(thrown);
    }
}
private static MethodType objectToBooleanType() {
    return MethodType.methodType(boolean.class, Object.class);
}
private static String stepName(Object object) {
    // Slot 3; the encoded string and eight-character key match stepNameB's, so both slots resolve
    // to the same target.
    Linkage linked = Linkage.cells.get(3 );
    if (linked == null) {
        try {
            linked = Linkage.keep(3 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "stepName", objectToStringType(), "\u9916\u01b9\u99ca\u01d7\u99d6\u01d7\u998e\u01da\u9205\ua36b\u9203\ua32b\u9227\ua369\u9205\ua376\u1f2f\uffc2\u1f3b\uffaa\u1f28\uff9c\u1f35\uffa2\u00f0\u83e0\u00e5\u83c2\u00e1\u83e1\u00e5\u83a4\u052e\ua2c5\u056d\ua2e8\u0571\ua2e8\u0528\ua2e5\u4b06\u38fb\u4b00\u38ba\u4b34\u38e1\u4b15\u38fc\uf30d\u6ad5\uf358"), null);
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
    // Slot 4, typed (Object)g; its result is the step named in a's error log.
    Linkage linked = Linkage.cells.get(4 );
    if (linked == null) {
        try {
            linked = Linkage.keep(4 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "failedStep", objectToStepType(), "\u56c0\u9420\u5613\u944c\u5658\u9445\u5613\u9451\u14e7\u11f6\u14e2\u11fe\u14f5\u11b9\u14e0\u11e5\uf4ac\u4ca3\uf4be\u4cbd\uf4a2\u4cbf\uf4b9\u4ce3\uf032\u1d95\uf023\u1d84\uf033\u1d80\uf035\u1dcb\u2dc5\u1ef8\u2dcd\u1ed1\u2d85\u1eb5\u2dc9\u1e8a\u8c36\ucb47\u8c7c\ucb53\u8c6a\ucb5c\u8c6f\ucb54\u4bfc\u09d5\u4be9\u0988\u4bfc\u0994\u4bee\u098a\ua6c1\ucbcc\ua6da\ucb91\ua6db\ucbce\ua6ca\ucbdf\u0254\u22b7\u0252\u22fd\u0247\u22e9"), null);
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
    // Slot 5; it turns the builder returned by appendStep into the final log message.
    Linkage linked = Linkage.cells.get(5 );
    if (linked == null) {
        try {
            linked = Linkage.keep(5 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "builderToString", objectToStringType(), "\u5d59\u7318\u5d85\u736e\u5d99\u736e\u5dc1\u7363\u4c37\ua476\u4c31\ua436\u4c05\ua46c\u4c24\ua471\ufc23\u65d4\ufc0f\u65c6\ufc24\u65df\ufc29\u65d6\uca53\udd4d\uca55\udd2a\uca72\udd31\uca53\udd2c\ua9b1\u748e\ua9f7\u74c0\ua993\u7483\ua9be\u749f\u3a21\u414e\u3a2c\u4100\u3a2e\u4106\u3a6f\u4132\ud1a1\u9028\ud1bc\u9034\ud1b2\u9061"), null);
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
    // Slot 6, the only two-argument helper: a's catch passes the new StringBuilder first and the
    // failed step second, and the result feeds builderToString.
    Linkage linked = Linkage.cells.get(6 );
    if (linked == null) {
        try {
            linked = Linkage.keep(6 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendStep", objectPairToBuilderType(), "\u7887\u7878\u785b\u780e\u7847\u780e\u781f\u7803\u4ce9\u6d02\u4cef\u6d42\u4cdb\u6d18\u4cfa\u6d05\u7ee6\u53ff\u7eca\u53ed\u7ee1\u53f4\u7eec\u53fd\u2c75\u1799\u2c66\u17ef\u2c77\u17fa\u2c69\u17fb\udc48\uc111\udc0a\uc13c\udc16\uc13c\udc4f\uc131\ud203\u6a8d\ud205\u6acc\ud22d\u6a81\ud208\u6a86\u4131\u8915\u4169\u8948\u411e\u890b\u4133\u8917\u3233\u737f\u323e\u7331\u323c\u7337\u327d\u7303\u6c93\u7938\u6c8e\u7924\u6c80\u7908\u6c92\u7923\u8a33\u3ef7\u8a3a\u3ee1\u8a64"), null);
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
    // Slot 7, typed (Object)void, so the call's result is discarded; it is called from a's finally
    // block with the shared lock.
    Linkage linked = Linkage.cells.get(7 );
    if (linked == null) {
        try {
            linked = Linkage.keep(7 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "unlock__", objectToVoidType(), "\u2cc7\uef5d\u2c1b\uef14\u2c07\uef14\u2c5f\uef00\u3b74\u66c0\u3b6c\u6687\u3b63\u66c6\u3b6e\u66ca\ub610\uad77\ub617\uad60\ub60b\uad71\ub64b\uad69\u475f\ubc49\u475b\ubc59\u471e\ubc78\u4755\ubc4f\u9d2c\u2bdc\u9d30\u2bc9\u9d2c\u2bdc\u9d0e\u2bc7\ue11a\u389b\ue17f\u3885\ue117\u389c\ue116\u3893\u8766\ud3d7\u8724\ud3a9"), null);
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
    // Slot 8 returns a raw List that runFallbackSteps iterates as steps of type g.
    Linkage linked = Linkage.cells.get(8 );
    if (linked == null) {
        try {
            linked = Linkage.keep(8 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fallbackSteps", objectToListType(), "\uf82b\uee74\uf8f6\uee2d\uf8bd\uee24\uf8f6\uee30\u60b1\uc010\u60b4\uc018\u60a3\uc05f\u60b6\uc003\ub635\uafce\ub627\uafd0\ub63b\uafd2\ub620\uaf8e\u9a8e\u037f\u9a9f\u036e\u9a8f\u036a\u9a89\u0321\u8611\ucd04\u8633\ucd1e\u8639\ucd00\u8635\ucd23\u6ceb\u5465\u6cf3\u547f\u6c91\u546f\u6ced\u5469\u74e6\ubf01\u74e2\ubf3d\u74e6\ubf1b\u74e3\ubf19\u05c6\u31ef\u05d0\u31b5\u05ef\u31f8\u05d0\u31b2\ub5ac\u0af2\ub5b8\u0ae4\ub5b7\u0ae1\ub5bf\u0af6\u547b\ud73b\u5426\ud72e\u543a\ud73c\u5424\ud720\ue24b\u9400\ue216\u9401\ue249\u9410\ue258\u9400\u7d49\uca44\u7d03\uca57\u7d03\uca57\u7d17\uca1f\u5653\uf85f\u567e\uf843\u567e\uf81a\u566a\uf841\ub4de\u2061\ub498\u2041\ub4de\u207e\ub4c3\u2036"), null);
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
    // Slot 9 shares the eight-character prefix "fallback" with fallbackSteps, and so its key, but
    // has a different encoded string and therefore different decoded content.
    Linkage linked = Linkage.cells.get(9 );
    if (linked == null) {
        try {
            linked = Linkage.keep(9 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fallbackStepName", objectToStringType(), "\uf825\uee51\uf8f9\uee3f\uf8e5\uee3f\uf8bd\uee32\u60a3\uc01f\u60a5\uc05f\u6081\uc01d\u60a3\uc002\ub627\uafad\ub633\uafc5\ub620\uaff3\ub63d\uafcd\u9a8b\u0363\u9a9e\u0341\u9a9a\u0362\u9a9e\u0327\u8679\ucd3a\u863a\ucd17\u8626\ucd17\u867f\ucd1a\u6cfe\u5462\u6cf8\u5423\u6ccc\u5478\u6ced\u5465\u74e9\ubf12\u74bc"), null);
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
    // Slot 10; both its name (eighth character B) and its encoded string differ from tryLock's, so
    // it links independently.
    Linkage linked = Linkage.cells.get(10 );
    if (linked == null) {
        try {
            linked = Linkage.keep(10 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "tryLockB", objectToBooleanType(), "\u997c\ue32a\u99a0\ue363\u99bc\ue363\u99e4\ue377\u9195\u77d9\u918d\u779e\u9182\u77df\u918f\u77d3\ua4bf\udc07\ua4b8\udc10\ua4a4\udc01\ua4e4\udc19\ufd8b\ua057\ufd8f\ua047\ufdca\ua066\ufd81\ua051\u7eb8\u8f85\u7ea4\u8f90\u7eb8\u8f85\u7e9a\u8f9e\uc0fe\u5616\uc09a\u5609\uc0ef\u5604\uc0d1\u5612\u9155\ue7ae\u911e\ue7ec\u916c"), null);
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
            linked = Linkage.keep(11 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "stepNameB", objectToStringType(), "\u9916\u01b9\u99ca\u01d7\u99d6\u01d7\u998e\u01da\u9205\ua36b\u9203\ua32b\u9227\ua369\u9205\ua376\u1f2f\uffc2\u1f3b\uffaa\u1f28\uff9c\u1f35\uffa2\u00f0\u83e0\u00e5\u83c2\u00e1\u83e1\u00e5\u83a4\u052e\ua2c5\u056d\ua2e8\u0571\ua2e8\u0528\ua2e5\u4b06\u38fb\u4b00\u38ba\u4b34\u38e1\u4b15\u38fc\uf30d\u6ad5\uf358"), null);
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
            linked = Linkage.keep(12 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "failedStepB", objectToStepType(), "\u56c0\u9420\u5613\u944c\u5658\u9445\u5613\u9451\u14e7\u11f6\u14e2\u11fe\u14f5\u11b9\u14e0\u11e5\uf4ac\u4ca3\uf4be\u4cbd\uf4a2\u4cbf\uf4b9\u4ce3\uf032\u1d95\uf023\u1d84\uf033\u1d80\uf035\u1dcb\u2dc5\u1ef8\u2dcd\u1ed1\u2d85\u1eb5\u2dc9\u1e8a\u8c36\ucb47\u8c7c\ucb53\u8c6a\ucb5c\u8c6f\ucb54\u4bfc\u09d5\u4be9\u0988\u4bfc\u0994\u4bee\u098a\ua6c1\ucbcc\ua6da\ucb91\ua6db\ucbce\ua6ca\ucbdf\u0254\u22b7\u0252\u22fd\u0247\u22e9"), null);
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
            linked = Linkage.keep(13 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "builderToStringB", objectToStringType(), "\u5d59\u7318\u5d85\u736e\u5d99\u736e\u5dc1\u7363\u4c37\ua476\u4c31\ua436\u4c05\ua46c\u4c24\ua471\ufc23\u65d4\ufc0f\u65c6\ufc24\u65df\ufc29\u65d6\uca53\udd4d\uca55\udd2a\uca72\udd31\uca53\udd2c\ua9b1\u748e\ua9f7\u74c0\ua993\u7483\ua9be\u749f\u3a21\u414e\u3a2c\u4100\u3a2e\u4106\u3a6f\u4132\ud1a1\u9028\ud1bc\u9034\ud1b2\u9061"), null);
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
            linked = Linkage.keep(14 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "appendStepB", objectPairToBuilderType(), "\u7887\u7878\u785b\u780e\u7847\u780e\u781f\u7803\u4ce9\u6d02\u4cef\u6d42\u4cdb\u6d18\u4cfa\u6d05\u7ee6\u53ff\u7eca\u53ed\u7ee1\u53f4\u7eec\u53fd\u2c75\u1799\u2c66\u17ef\u2c77\u17fa\u2c69\u17fb\udc48\uc111\udc0a\uc13c\udc16\uc13c\udc4f\uc131\ud203\u6a8d\ud205\u6acc\ud22d\u6a81\ud208\u6a86\u4131\u8915\u4169\u8948\u411e\u890b\u4133\u8917\u3233\u737f\u323e\u7331\u323c\u7337\u327d\u7303\u6c93\u7938\u6c8e\u7924\u6c80\u7908\u6c92\u7923\u8a33\u3ef7\u8a3a\u3ee1\u8a64"), null);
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
    // Slot 15, b's release helper; its name and encoded string differ from unlock's.
    Linkage linked = Linkage.cells.get(15 );
    if (linked == null) {
        try {
            linked = Linkage.keep(15 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "unlockB_", objectToVoidType(), "\ua714\u8d81\ua7c8\u8dc8\ua7d4\u8dc8\ua78c\u8ddc\u7dba\uf2ec\u7da2\uf2ab\u7dad\uf2ea\u7da0\uf2e6\u84d9\u3ba7\u84de\u3bb0\u84c2\u3ba1\u8482\u3bb9\u561f\uafda\u561b\uafca\u565e\uafeb\u5615\uafdc\u3ecf\u856f\u3ed3\u857a\u3ecf\u856f\u3eed\u8574\u531b\uc1be\u537e\uc1a0\u5316\uc1b9\u5317\uc1b6\u82df\u350b\u829d\u3575"), null);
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
    // Slot 16; same encoded string and key as fallbackSteps, so it resolves the same target.
    Linkage linked = Linkage.cells.get(16 );
    if (linked == null) {
        try {
            linked = Linkage.keep(16 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fallbackStepsB", objectToListType(), "\uf82b\uee74\uf8f6\uee2d\uf8bd\uee24\uf8f6\uee30\u60b1\uc010\u60b4\uc018\u60a3\uc05f\u60b6\uc003\ub635\uafce\ub627\uafd0\ub63b\uafd2\ub620\uaf8e\u9a8e\u037f\u9a9f\u036e\u9a8f\u036a\u9a89\u0321\u8611\ucd04\u8633\ucd1e\u8639\ucd00\u8635\ucd23\u6ceb\u5465\u6cf3\u547f\u6c91\u546f\u6ced\u5469\u74e6\ubf01\u74e2\ubf3d\u74e6\ubf1b\u74e3\ubf19\u05c6\u31ef\u05d0\u31b5\u05ef\u31f8\u05d0\u31b2\ub5ac\u0af2\ub5b8\u0ae4\ub5b7\u0ae1\ub5bf\u0af6\u547b\ud73b\u5426\ud72e\u543a\ud73c\u5424\ud720\ue24b\u9400\ue216\u9401\ue249\u9410\ue258\u9400\u7d49\uca44\u7d03\uca57\u7d03\uca57\u7d17\uca1f\u5653\uf85f\u567e\uf843\u567e\uf81a\u566a\uf841\ub4de\u2061\ub498\u2041\ub4de\u207e\ub4c3\u2036"), null);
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
            linked = Linkage.keep(17 , Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fallbackStepNameB", objectToStringType(), "\uf825\uee51\uf8f9\uee3f\uf8e5\uee3f\uf8bd\uee32\u60a3\uc01f\u60a5\uc05f\u6081\uc01d\u60a3\uc002\ub627\uafad\ub633\uafc5\ub620\uaff3\ub63d\uafcd\u9a8b\u0363\u9a9e\u0341\u9a9a\u0362\u9a9e\u0327\u8679\ucd3a\u863a\ucd17\u8626\ucd17\u867f\ucd1a\u6cfe\u5462\u6cf8\u5423\u6ccc\u5478\u6ced\u5465\u74e9\ubf12\u74bc"), null);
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

    /**
     * Eighteen slots indexed by the helper numbers used above (1 to 17). The atomic array makes a
     * stored entry visible to every thread.
     */
    final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
        this.value = value;
        this.error = error;
    }

    /**
     * The compareAndSet stores only into an empty slot. If another thread linked first, its entry
     * is returned instead, so all callers of a slot use one result.
     */
    static Linkage keep(int i, Object value, LinkageError error) {
        cells.compareAndSet(i, null, new Linkage(value, error));
        return cells.get(i);
    }

    /**
     * A stored error is rethrown on every call, so a failed link fails each later use the same way
     * instead of retrying.
     */
    Object get() {
        if(error != null) throw error;
        return value;
    }

    /**
     * The info array is passed in order (lookup, name, type, encoded string). The result must be a
     * CallSite whose target type equals info[2], the type the helper will use with invokeExact.
     * Errors pass through unchanged, and any other throwable, including the
     * WrongMethodTypeException, is wrapped in BootstrapMethodError.
     */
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

    /**
     * Maps a reflective failure to a LinkageError. A cause that is already a LinkageError is
     * returned as is; otherwise the subtype decides, so a NoSuchMethodException with no cause
     * becomes a NoSuchMethodError whose cause is that exception. Unmatched types fall back to
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
        if(e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
        LinkageError le = new IncompatibleClassChangeError(e.getMessage());
        if(e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
        if(e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
        if(e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());
        le.initCause(e.getCause() == null ? e : e.getCause());
        return le;
    }

    /**
     * The unchecked cast to T lets any throwable, checked ones included, be rethrown unchanged.
     * The method never returns, so its RuntimeException return type exists only to let callers
     * write throw pass(...).
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T) e; }
}
}
