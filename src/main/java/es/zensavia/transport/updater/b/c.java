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

	private b task;

	private int port;

	static {
		LoggerFactory.getLogger(c.class);
	}

	public c(int port) {
		super();
		this.port = port;
	}

	public final void a() {
		if (task != null) {
			throw new IllegalStateException(d$c.Y(""));
		}
		task = new b(this);
		site$0(task);
	}

	static void a(PrintStream stream) {
		site$1(stream, site$2());
		site$3(stream);
	}

	static void b(PrintStream stream) {
		d_2 state;
		site$4(stream, site$5(state = site$6()));
		site$7(stream);
	}

	static void a(PrintStream stream, Socket socket) {
		d_2 state;
		boolean ready;
		if (!(ready = site$8(state = site$9()))) {
			site$10(stream, d$c.Y(""));
			site$11(stream);
			return;
		}
		site$12(stream, d$c.Y(""));
		site$13(stream);
		site$14(socket);
		site$15(state);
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
				k[0] = keyChars[1] << 16 | keyChars[0];
				k[1] = keyChars[3] << 16 | keyChars[2];
				k[2] = keyChars[5] << 16 | keyChars[4];
				k[3] = keyChars[7] << 16 | keyChars[6];
				int dataAttempt = 0;
				Exception dataFailure = null;
				char[] chars;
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
				for (int pos = 0; pos < length; pos++) {
					if (pos % 8 == 0) {
						for (int i = 0; i <= 47; i++) {
							b$ += a$ + (a$ << 6 ^ a$ >> 8) + (k[i % 4] + i);
							a$ += b$ + (b$ << 6 ^ b$ >> 8) + (k[i % 4] + i);
							d$ += c$ + (c$ << 6 ^ c$ >> 8) + (k[i % 4] + i);
							c$ += d$ + (d$ << 6 ^ d$ >> 8) + (k[i % 4] + i);
						}
					}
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
				Class owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle target;
				// the first decoded char is the invoke opcode: 0xB8 marks a static target
				switch (chars[0]) {
				case '\u00b8':
					target = ((MethodHandles.Lookup) lookup)
							.findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
											chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
					break;
				default:
					target = ((MethodHandles.Lookup) lookup)
							.findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
									MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
											chars.length - (chars[1] + chars[chars[1] + 2] + 3)), c.class.getClassLoader()));
					break;
				}
				handle = target.asType((MethodType) type);
			} catch (Exception linkFailure) {
				failure = linkFailure;
				continue;
			}
			return new ConstantCallSite(handle);
		}
		Exception ignoredFailure = failure;
		throw new BootstrapMethodError();
	}

	private static void site$0(Object p0) {
		Linkage$ linked = Linkage$.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage$.keep(0,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(0, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodHandle handle$0() {
		Linkage$ linked = Linkage$.cells.get(1);
		if (linked == null) {
			try {
				linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(c.class, "", type$0()), null);
			} catch (ReflectiveOperationException error) {
				linked = Linkage$.keep(1, null, Linkage$.failure(error));
			} catch (LinkageError error) {
				linked = Linkage$.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType type$0() {
		Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType type$1() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static void site$1(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage$.keep(2,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(2, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodType type$2() {
		Class<?>[] parameters = {Object.class, Object.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static String site$2() {
		Linkage$ linked = Linkage$.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage$.keep(3,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodType type$3() {
		Class<?>[] parameters = {};
		return MethodType.methodType(String.class, parameters);
	}

	private static void site$3(Object p0) {
		Linkage$ linked = Linkage$.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage$.keep(4,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(4, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$4(Object p0, boolean p1) {
		Linkage$ linked = Linkage$.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage$.keep(5,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(5, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodType type$4() {
		Class<?>[] parameters = {Object.class, boolean.class};
		return MethodType.methodType(void.class, parameters);
	}

	private static boolean site$5(Object p0) {
		Linkage$ linked = Linkage$.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage$.keep(6,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(6, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodType type$5() {
		Class<?>[] parameters = {Object.class};
		return MethodType.methodType(boolean.class, parameters);
	}

	private static d_2 site$6() {
		Linkage$ linked = Linkage$.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage$.keep(7,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(7, null, error);
			}
		}
		try {
			return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static MethodType type$6() {
		Class<?>[] parameters = {};
		return MethodType.methodType(d_2.class, parameters);
	}

	private static void site$7(Object p0) {
		Linkage$ linked = Linkage$.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage$.keep(8,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(8, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static boolean site$8(Object p0) {
		Linkage$ linked = Linkage$.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage$.keep(9,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(9, null, error);
			}
		}
		try {
			return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static d_2 site$9() {
		Linkage$ linked = Linkage$.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage$.keep(10,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(10, null, error);
			}
		}
		try {
			return (d_2) ((CallSite) linked.get()).getTarget().invokeExact();
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$10(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage$.keep(11,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(11, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$11(Object p0) {
		Linkage$ linked = Linkage$.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage$.keep(12,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(12, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$12(Object p0, Object p1) {
		Linkage$ linked = Linkage$.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage$.keep(13,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(13, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$13(Object p0) {
		Linkage$ linked = Linkage$.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage$.keep(14,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(14, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$14(Object p0) {
		Linkage$ linked = Linkage$.cells.get(15);
		if (linked == null) {
			try {
				linked = Linkage$.keep(15,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(15, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	private static void site$15(Object p0) {
		Linkage$ linked = Linkage$.cells.get(16);
		if (linked == null) {
			try {
				linked = Linkage$.keep(16,
						Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
								""),
						null);
			} catch (LinkageError error) {
				linked = Linkage$.keep(16, null, error);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(p0);
		} catch (Throwable thrown) {
			throw Linkage$.pass(thrown);
		}
	}

	/*
	 * Lazily linked call sites, one cell per site; a linkage failure is kept
	 * and rethrown on every later use.
	 */
	private static final class Linkage$ {
		static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(17);
		final Object value;
		final LinkageError error;

		Linkage$(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage$ keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage$(value, error));
			return cells.get(cell);
		}

		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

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
			throw (T) thrown;
		}
	}
}
