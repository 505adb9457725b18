/*
 * Holds a port and at most one task object, and hands a PrintStream, a Socket and fetched values
 * to methods reached through lazily linked method handles instead of direct calls. Each private
 * helper checks its own cell in Linkage. On first use it builds a call site by passing its own
 * name, its method type and a packed char string to the bootstrap Rn, which unscrambles the string
 * into an owner class, method name and descriptor and binds a handle. The site, or the
 * LinkageError raised while linking, stays in the cell, so later calls reuse it without relinking.
 * The instance method a() runs once per object, and the static handlers call helpers in a fixed
 * order.
 */
package es.zensavia.transport.updater.b;

import es.zensavia.transport.updater.d_2;

import java.io.PrintStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.slf4j.LoggerFactory;

public class c {

	/**
	 * Set by a(); a non-null value makes any further call to a() fail.
	 */
	private b task;

	/**
	 * Fixed at construction and only read back through b().
	 */
	private int port;

	static {
		LoggerFactory.getLogger(c.class);
	}

	/**
	 * No range check is made; any int, including zero or negatives, is stored as given.
	 */
	public c(int port) {
		super();
		this.port = port;
	}

	/**
	 * A second call throws IllegalStateException and keeps the first task; otherwise the new b is
	 * built with this instance and handed to the call site in cell 0.
	 */
	public final void a() {
		if (task != null) {
			throw new IllegalStateException(d$c.Y(""));
		}
		task = new b(this);
		startTask(task);
	}

	/**
	 * Fetches a String through cell 3 and passes it with the stream to cell 2, then passes the
	 * stream alone to cell 4, always in that order.
	 */
	static void a(PrintStream stream) {
		printVersion(stream, fullVersion());
		flushVersion(stream);
	}

	/**
	 * The cell 7 result goes straight into the cell 6 call; that boolean and the stream go to cell
	 * 5, then the stream alone to cell 8.
	 */
	static void b(PrintStream stream) {
		printDownloaded(stream, isDownloaded(pendingUpdate()));
		flushDownloaded(stream);
	}

	/**
	 * The state comes from cell 10, and the boolean from cell 9 picks one of two fixed call
	 * sequences on the same stream.
	 */
	static void a(PrintStream stream, Socket socket) {
		d_2 state = updateToRun();
		// On false only the cell 11 and cell 12 calls run, and the socket is left untouched.
		if (!isReadyToUpdate(state)) {
			printRefusal(stream, d$c.Y(""));
			flushRefusal(stream);
			return;
		}
		printAcceptance(stream, d$c.Y(""));
		flushAcceptance(stream);
		// The socket goes to cell 15 only after cells 13 and 14 have run with the stream, and
		// before cell 16 receives the state.
		closeSocket(socket);
		runUpdate(state);
	}

	/**
	 * Gets the port.
	 *
	 * @return the port
	 */
	public final int b() {
		return port;
	}

	/*
	 * Bootstrap for the call sites below: decodes the packed description of the
	 * target (owner class, method name and descriptor) with the given key and
	 * links a constant call site to it.
	 */
	private static Object Rn(Object lookup, Object key, Object type, Object data) {
		char[] unusedChars = (char[]) null;
		int unusedFirst = 0;
		int unusedSecond = 0;
		Object unusedValue = null;
		// attempt becomes 2 at the top of the try, so any exception while linking ends the loop
		// after one pass and falls through to the BootstrapMethodError at the end.
		int attempt = 0;
		Exception failure = null;
		while (attempt == 0) {
			MethodHandle handle;
			try {
				attempt = 2;
				int a$ = 0;
				int b$ = 0;
				int c$ = 0;
				int d$ = 0;
				int[] k = new int[4];
				// key is the calling helper's method name as a String: the char[] cast throws,
				// keyAttempt is already 2, so the retry takes toCharArray; a char[] key would be
				// used directly.
				int keyAttempt = 0;
				Exception keyFailure = null;
				char[] keyChars;
				while (true) {
					if (keyAttempt != 0) {
						Exception ignoredKeyFailure = keyFailure;
						keyChars = ((String) key).toCharArray();
						break;
					}
					try {
						keyAttempt = 2;
						keyChars = (char[]) (char[]) key;
					} catch (Exception castFailure) {
						keyFailure = castFailure;
						continue;
					}
					break;
				}
				// The first eight key chars form four 32-bit words with the odd-index char in the
				// high half, so 'A','B' (0x41,0x42) give k[0] = 0x00420041. A key shorter than
				// eight chars throws here and linking fails, and changing the first eight chars of
				// a helper's name changes k and so the decoded result.
				k[0] = keyChars[1] << 16 | keyChars[0];
				k[1] = keyChars[3] << 16 | keyChars[2];
				k[2] = keyChars[5] << 16 | keyChars[4];
				k[3] = keyChars[7] << 16 | keyChars[6];
				int dataAttempt = 0;
				Exception dataFailure = null;
				char[] chars;
				// data takes the same fallback: a char[] would be decoded in place, while a String
				// is first copied into a fresh array by toCharArray.
				while (true) {
					if (dataAttempt != 0) {
						Exception ignoredDataFailure = dataFailure;
						chars = ((String) data).toCharArray();
						break;
					}
					try {
						dataAttempt += 2;
						chars = (char[]) (char[]) data;
					} catch (Exception castFailure) {
						dataFailure = castFailure;
						continue;
					}
					break;
				}
				int length = chars.length;
				// The four running words are never reset between blocks, so each block's mask
				// depends on every block before it.
				for (int pos = 0; pos < length; pos++) {
					if (pos % 8 == 0) {
						// At the start of every eight-char block, 48 rounds mix the words with k,
						// cycling through k[0] to k[3] and adding the round index i.
						for (int i = 0; i <= 47; i++) {
							b$ += a$ + (a$ << 6 ^ a$ >> 8) + (k[i % 4] + i);
							a$ += b$ + (b$ << 6 ^ b$ >> 8) + (k[i % 4] + i);
							d$ += c$ + (c$ << 6 ^ c$ >> 8) + (k[i % 4] + i);
							c$ += d$ + (d$ << 6 ^ d$ >> 8) + (k[i % 4] + i);
						}
					}
					// Each char is XORed with a 16-bit slice: positions 0 and 4 take the high half
					// of a$, positions 2 and 6 the high half of c$, and positions 1, 3, 5 and 7
					// the low half of b$ or d$ that the char cast keeps.
					switch (pos % 8) {
					case 0:
						chars[pos] = (char) (a$ >> 16 ^ chars[pos]);
						break;
					case 1:
						chars[pos] = (char) (b$ ^ chars[pos]);
						break;
					case 2:
						chars[pos] = (char) (c$ >> 16 ^ chars[pos]);
						break;
					case 3:
						chars[pos] = (char) (d$ ^ chars[pos]);
						break;
					case 4:
						chars[pos] = (char) (a$ >> 16 ^ chars[pos]);
						break;
					case 5:
						chars[pos] = (char) (b$ ^ chars[pos]);
						break;
					case 6:
						chars[pos] = (char) (c$ >> 16 ^ chars[pos]);
						break;
					case 7:
						chars[pos] = (char) (d$ ^ chars[pos]);
						break;
					default:
						break;
					}
				}
				// Decoded layout: chars[0] is the opcode, chars[1] the owner-name length n, the
				// owner fills chars[2] to chars[n+1], chars[n+2] holds the method-name length m,
				// the name starts at n+3 and the descriptor takes the rest. With n = 5 and m = 3
				// the name starts at 8 and the descriptor at 11.
				Class owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle target;
				// the first decoded char is the invoke opcode: 0xB8 marks a static target
				switch (chars[0]) {
				case '\u00b8':
					// Descriptor class names resolve through the class loader of c, and the
					// lookup's access rules decide whether the method can be found.
					target = ((MethodHandles.Lookup) lookup)
							.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
											chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
					break;
				// Any other opcode value is looked up as an instance method, whose handle takes
				// the receiver as its first parameter.
				default:
					target = ((MethodHandles.Lookup) lookup)
							.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
											chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
					break;
				}
				// asType adapts the handle to the exact type the helper asked for; a conversion
				// that cannot be made throws and ends linking.
				handle = target.asType((MethodType) type);
			} catch (Exception linkFailure) {
				failure = linkFailure;
				continue;
			}
			// A ConstantCallSite cannot be retargeted, so the cached site stays bound to this
			// handle.
			return new ConstantCallSite(handle);
		}
		Exception ignoredFailure = failure;
		// The caught cause is not attached, so callers see a BootstrapMethodError with no cause.
		throw new BootstrapMethodError();
	}

	/**
	 * Same steps as every helper below: read the cell, link on first use with this method's name
	 * as key, cache the site or the error, then invoke. The parameter is Object so the call type
	 * matches the linked (Object)void type exactly, as invokeExact requires.
	 */
	private static void startTask(Object p0) {
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// Two threads may both link here; keep stores only the first result, and both go
				// on with it.
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "startTask", objectToVoidType(),
								"\ud84a\u42f4\ud896\u4285\ud88a\u4285\ud8d2\u4288\ua5e9\u15d8\ua5ef\u1598\ua5dc\u15de\ua5fa\u15d3\u39be\ud22e\u39da\ud239\u39ab\ud22b\u39ad\ud23e\u14d6\u398f\u14a8"),
						null);
			} catch (LinkageError error) {
				// The error is cached, so every later call rethrows the same LinkageError from
				// get() without relinking.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			// Whatever the target throws, checked or not, leaves unchanged through pass.
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Finds Rn once and caches the handle in cell 1; if the lookup fails, the converted
	 * LinkageError is cached instead and every helper that links afterwards fails with it.
	 */
	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(c.class, "Rn", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * The four Object parameters line up with the lookup, method name, method type and packed
	 * string in the order Linkage.site passes them.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType objectToVoidType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static void printVersion(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "printVersion", objectPairToVoidType(),
								"\u2e77\u5fb1\u2eab\u5fc3\u2eb7\u5fc3\u2eef\u5fcb\u6fb3\u83aa\u6f8c\u83f6\u6fb5\u83ea\u6fa8\u83d7\u4269\ubd30\u4278\ubd23\u4270\ubd45\u426d\ubd30\u2c98\u2264\u2c85\u2266\u2c9f\u2222\u2cbd\u2260\uebf9\u0742\uebf9\u071b\uebf4\u0755\uebf6\u0753\uae90\ua3f2\uaecb\ua3d3\uaed6\ua3cf\uaed8\ua39a\uf041\u34d9"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType objectPairToVoidType() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * The (String) cast fixes the return type invokeExact expects, and it matches the ()String
	 * site type from stringType.
	 */
	private static String fullVersion() {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "fullVersion", stringType(),
								"\ue695\u4686\ue648\u46de\ue603\u46d7\ue648\u46c3\uc68c\ua2d8\uc689\ua2d0\uc69e\ua297\uc68b\ua2cb\u1084\u0e2d\u1096\u0e33\u108a\u0e31\u1091\u0e6d\u949c\ue45a\u948d\ue44b\u949d\ue44f\u949b\ue404\u3d13\u2584\u3d22\u2595\u3d32\u2591\u3d10\u2591\u828b\uf2a4\u8290\uf2b8\u8297\uf2d6\u829b\uf2ff\u2e7f\ud3c3\u2e3c\ud3ee\u2e20\ud3ee\u2e79\ud3e3\u13d0\ue5af\u13d6\ue5ee\u13e2\ue5b5\u13c3\ue5a8\u59cd\ua973\u5998"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType stringType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	private static void flushVersion(Object p0) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "flushVersion", objectToVoidType(),
								"\udf10\ufe99\udfcc\ufeeb\udfd0\ufeeb\udf88\ufee3\u04a9\u2eb9\u0496\u2ee5\u04af\u2ef9\u04b2\u2ec4\u3bc5\u10d4\u3bd4\u10c7\u3bdc\u10a3\u3bd7\u10ca\u009a\ubda0\u0087\ubdfb\u00c6\ubd85"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * The boolean stays primitive so the call matches objectBooleanToVoidType exactly; boxing it
	 * would break invokeExact.
	 */
	private static void printDownloaded(Object p0, boolean p1) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "printDownloaded", objectBooleanToVoidType(),
								"\ud89f\u113f\ud843\u114d\ud85f\u114d\ud807\u1145\ua786\ua4db\ua7b9\ua487\ua780\ua49b\ua79d\ua4a6\u75f9\ud6cc\u75e8\ud6df\u75e0\ud6b9\u75fd\ud6cc\u8637\u188b\u862a\u1889\u8630\u18cd\u8604\u18cc\u6111"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(5, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType objectBooleanToVoidType() {
		Class<?>[] parameters = {Object.class, boolean.class};
		return MethodType.methodType(void.class, parameters);
	}

	/**
	 * The (boolean) cast sets the expected return type for invokeExact, which has to equal the
	 * site's (Object)boolean type.
	 */
	private static boolean isDownloaded(Object p0) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isDownloaded", objectToBooleanType(),
								"\u9c2d\u749d\u9cfe\u74cf\u9cb5\u74c6\u9cfe\u74d2\u1cff\ue83e\u1cfa\ue836\u1ced\ue871\u1cf8\ue82d\u0bd9\u7acd\u0bcb\u7ad3\u0bd7\u7ad1\u0bcc\u7a8d\u95d9\u0cb7\u95c8\u0ca6\u95d8\u0ca2\u95de\u0ce9\ub0b7\u3501\ub0e1\u355f\ub0b0\u3576\ub0fa\u3504"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(6, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType objectToBooleanType() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	/**
	 * Shares pendingUpdateType with updateToRun: both sites are typed ()d_2 but link through
	 * different strings and keys.
	 */
	private static d_2 pendingUpdate() {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "pendingUpdate", pendingUpdateType(),
								"\u7939\ubc9c\u79e4\ubcce\u79af\ubcc7\u79e4\ubcd3\u5b15\u4610\u5b10\u4618\u5b07\u465f\u5b12\u4603\uc5cc\u5399\uc5de\u5387\uc5c2\u5385\uc5d9\u53d9\ue126\uc4b3\ue137\uc4a2\ue127\uc4a6\ue121\uc4ed\u0182\u5975\u01d4\u592b\u0187\u5902\u01cf\u5966\ue8ad\ubfef\ue8e7\ubfe6\ue8ad\ubff2\ue8bb\ubffd\u0c0e\u424e\u0c19\u4208\u0c0c\u4255\u0c19\u4249\u94ec\u6a4b\u94f0\u6a49\u94eb\u6a14\u94ea\u6a4b\u5923\udc37\u5933\udc33\u5935\udc79\u5923\udc09\u2576\uc2b7"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(7, null, error);
			}
		}
		try {
			return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType pendingUpdateType() {
		Class<?>[] parameters = {};
		return MethodType.methodType(d_2.class, parameters);
	}

	private static void flushDownloaded(Object p0) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "flushDownloaded", objectToVoidType(),
								"\u1a8a\u0dc4\u1a56\u0db6\u1a4a\u0db6\u1a12\u0dbe\uf522\u7ce6\uf51d\u7cba\uf524\u7ca6\uf539\u7c9b\u20be\u64c2\u20af\u64d1\u20a7\u64b5\u20ac\u64dc\u0728\u63f4\u0735\u63af\u0774\u63d1"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(8, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Uses the same (Object)boolean type as isDownloaded, with its own cell and key.
	 */
	private static boolean isReadyToUpdate(Object p0) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "isReadyToUpdate", objectToBooleanType(),
								"\u7d28\u63bc\u7dfb\u63ee\u7db0\u63e7\u7dfb\u63f3\udcce\u1e3a\udccb\u1e32\udcdc\u1e75\udcc9\u1e29\u83ed\u7b33\u83ff\u7b2d\u83e3\u7b2f\u83f8\u7b73\u3756\u6305\u3747\u6314\u3757\u6310\u3751\u635b\u0dfe\uce40\u0da8\uce1e\u0df9\uce37\u0db3\uce45"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(9, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Linked separately from pendingUpdate in cell 10, although the method type is the same.
	 */
	private static d_2 updateToRun() {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "updateToRun", pendingUpdateType(),
								"\u8877\u9573\u88aa\u9521\u88e1\u9528\u88aa\u953c\u3858\u1028\u385d\u1020\u384a\u1067\u385f\u103b\ud9e2\u5291\ud9f0\u528f\ud9ec\u528d\ud9f7\u52d1\u3807\u4cce\u3816\u4cdf\u3806\u4cdb\u3800\u4c90\ua3b7\u8bd0\ua3e1\u8b8e\ua3b2\u8ba7\ua3fa\u8bc3\u1077\ud8b9\u103d\ud8b0\u1077\ud8a4\u1061\ud8ab\u9fbb\ue7ca\u9fac\ue78c\u9fb9\ue7d1\u9fac\ue7cd\u6774\u70f9\u6768\u70fb\u6773\u70a6\u6772\u70f9\u68c3\u8fe8\u68d3\u8fec\u68d5\u8fa6\u68c3\u8fd6\u00eb\uf00e"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(10, null, error);
			}
		}
		try {
			return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void printRefusal(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "printRefusal", objectPairToVoidType(),
								"\u81ea\u45ce\u8136\u45bc\u812a\u45bc\u8172\u45b4\u57bd\u76e7\u5782\u76bb\u57bb\u76a7\u57a6\u769a\u04d2\u1603\u04c3\u1610\u04cb\u1676\u04d6\u1603\u6713\ue58a\u670e\ue588\u6714\ue5cc\u6736\ue58e\u06b4\u9d5d\u06b4\u9d04\u06b9\u9d4a\u06bb\u9d4c\u2923\u81d4\u2978\u81f5\u2965\u81e9\u296b\u81bc\uddd0\u15c7"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(11, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void flushRefusal(Object p0) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "flushRefusal", objectToVoidType(),
								"\u3662\u39d4\u36be\u39a6\u36a2\u39a6\u36fa\u39ae\u2a55\uf9dd\u2a6a\uf981\u2a53\uf99d\u2a4e\uf9a0\u2ba0\ucaf4\u2bb1\ucae7\u2bb9\uca83\u2bb2\ucaea\u65e0\u07c2\u65fd\u0799\u65bc\u07e7"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(12, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void printAcceptance(Object p0, Object p1) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "printAcceptance", objectPairToVoidType(),
								"\uaa2e\ub17d\uaaf2\ub10f\uaaee\ub10f\uaab6\ub107\u42d7\u18fd\u42e8\u18a1\u42d1\u18bd\u42cc\u1880\uce3f\ubd1d\uce2e\ubd0e\uce26\ubd68\uce3b\ubd1d\uf070\u9b4d\uf06d\u9b4f\uf077\u9b0b\uf055\u9b49\u7589\uafba\u7589\uafe3\u7584\uafad\u7586\uafab\u9e20\u9d33\u9e7b\u9d12\u9e66\u9d0e\u9e68\u9d5b\u8844\udf8e"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(13, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void flushAcceptance(Object p0) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "flushAcceptance", objectToVoidType(),
								"\u3023\uc6c8\u30ff\uc6ba\u30e3\uc6ba\u30bb\uc6b2\ue9f9\u2dfc\ue9c6\u2da0\ue9ff\u2dbc\ue9e2\u2d81\u6612\ucc60\u6603\ucc73\u660b\ucc17\u6600\ucc7e\uda16\ue08e\uda0b\ue0d5\uda4a\ue0ab"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(14, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Declared with Object rather than Socket so the call matches the (Object)void site type.
	 */
	private static void closeSocket(Object p0) {
		Linkage linked = Linkage.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage.keep(15,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "closeSocket", objectToVoidType(),
								"\ua804\ucc2d\ua8d8\ucc43\ua8c4\ucc43\ua89c\ucc4c\u50f6\u43f5\u50bd\u43d2\u50fc\u43e2\u50f8\u43e4\u5971\u0d26\u5966\u0d4f\u596a\u0d50\u5960\u0d0b\uc086\uf3e7"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(15, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Last call in the accepting sequence of a(PrintStream, Socket), made after the socket has
	 * gone through cell 15.
	 */
	private static void runUpdate(Object p0) {
		Linkage linked = Linkage.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage.keep(16,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "runUpdate", objectToVoidType(),
								"\u057e\u7829\u05ad\u787b\u05e6\u7872\u05ad\u7866\u85fb\u9ba8\u85fe\u9ba0\u85e9\u9be7\u85fc\u9bbb\u4ad4\uc18c\u4ac6\uc192\u4ada\uc190\u4ac1\uc1cc\ue543\ucd3d\ue552\ucd2c\ue542\ucd28\ue544\ucd63\ub9c1\u668d\ub997\u66d3\ub9c7\u66fa\ub98c\u6684"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(16, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/*
	 * Lazily linked call sites, one cell per site; a linkage failure is kept
	 * and rethrown on every later use.
	 */
	private static final class Linkage {
		/**
		 * One slot per linked value: 0 is startTask, 1 the bootstrap handle, and 2 through 16 the
		 * other helpers in file order, so the length of 17 has to cover the highest index used.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(17);
		/**
		 * Every caller sets exactly one of value and error; the other is null.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		/**
		 * compareAndSet only fills an empty cell, and the re-read returns whichever entry won, so
		 * concurrent first calls settle on one result.
		 */
		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * A cached failure is thrown again as the same error object on every call.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * Calls the bootstrap with lookup, name, type and data, then checks that the result is a
		 * CallSite whose target type equals arguments[2], the requested type. Errors, such as the
		 * BootstrapMethodError from Rn, pass through as they are; anything else, including the two
		 * checks here, is wrapped in a BootstrapMethodError.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Turns a reflective failure into the matching LinkageError. A LinkageError cause is
		 * returned as it is; otherwise IllegalAccessException becomes IllegalAccessError,
		 * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
		 * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. For example, a
		 * NoSuchMethodException without a cause yields a NoSuchMethodError whose cause is that
		 * exception.
		 */
		static LinkageError failure(ReflectiveOperationException thrown) {
			if (thrown.getCause() instanceof LinkageError) {
				return (LinkageError) thrown.getCause();
			}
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
			error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
			return error;
		}

		// rethrows any throwable unchecked
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			// Never returns; the RuntimeException return type lets callers write throw
			// Linkage.pass(thrown), which Java accepts as ending the catch block.
			throw (T) thrown;
		}
	}
}
