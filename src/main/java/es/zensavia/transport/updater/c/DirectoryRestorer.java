/*
 * Restores a directory from a saved copy. It reads both locations from the request, deletes each
 * entry that toFileArray returns for the directory, copies the saved tree back in, and returns
 * true; any IOException is wrapped in i. The helpers wrapInt, toFileArray, describe and boxBoolean
 * do not call their targets directly. On first use, each one builds a call site through bootstrap,
 * which decodes the target's owner, name and descriptor from a string, and caches that site in a
 * Linkage cell. Later calls reuse the cached site, or rethrow the error cached when linking
 * failed.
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

import es.zensavia.transport.updater.g;
import es.zensavia.transport.updater.i;
import es.zensavia.transport.updater.a.a;
import es.zensavia.transport.updater.util.e;

public class DirectoryRestorer implements g {

	private static final Logger LOG = LoggerFactory.getLogger(DirectoryRestorer.class);

	/**
	 * Returns true only after every delete was attempted and the copy finished; a failed copy
	 * surfaces as i, not as false.
	 */
	@Override
	public final boolean a(a request) {
		File directory = request.v();
		File copy = request.u();
		try {
			LOG.debug(c$l.H(""), copy, directory);
			LOG.debug(c$l.H(""), wrapInt(30));
			e.a(30);
			for (File file : (File[]) toFileArray(directory)) {
				LOG.debug(c$l.H(""), describe(file));
				// deleteQuietly reports failure by returning false instead of throwing, so one
				// undeletable entry is logged and the loop goes on to the rest.
				boolean deleted = FileUtils.deleteQuietly(file);
				LOG.debug(c$l.H(""), boxBoolean(deleted));
			}
			LOG.debug(c$l.H(""));
			// Runs only after the deletes, so the restored directory holds the copy's files on top
			// of whatever could not be removed.
			FileUtils.copyDirectory(copy, directory);
			return true;
		} catch (IOException exception) {
			// IOException is checked, and it can only come from copyDirectory here; it is rethrown
			// as i with this restorer attached.
			throw new i(this, exception);
		}
	}

	// Decodes the call target from the name and data strings and binds it to a constant call site.
	private static Object bootstrap(Object lookup, Object name, Object type, Object data) {
		MethodHandle handle;
		try {
			// The name may arrive as a char array or as a String; a failed cast falls back to the
			// String form.
			char[] key;
			try {
				key = (char[]) name;
			} catch (ClassCastException exception) {
				key = ((String) name).toCharArray();
			}
			// The first eight characters of the name are packed in pairs into four ints, low char
			// first. A name shorter than eight characters fails with an index error, which the
			// outer catch turns into BootstrapMethodError.
			int[] seed = new int[4];
			seed[0] = key[1] << 16 | key[0];
			seed[1] = key[3] << 16 | key[2];
			seed[2] = key[5] << 16 | key[4];
			seed[3] = key[7] << 16 | key[6];

			char[] encoded;
			try {
				encoded = (char[]) data;
			} catch (ClassCastException exception) {
				encoded = ((String) data).toCharArray();
			}

			int first = 0;
			int second = 0;
			int third = 0;
			int fourth = 0;
			// The four accumulators carry over from block to block. At the start of each
			// 8-character block they are mixed for 48 more rounds, so every block gets fresh key
			// material.
			for (int index = 0; index < encoded.length; index++) {
				if (index % 8 == 0) {
					for (int round = 0; round <= 47; round++) {
						second += first + (first << 6 ^ first >> 8) + (seed[round % 4] + round);
						first += second + (second << 6 ^ second >> 8) + (seed[round % 4] + round);
						fourth += third + (third << 6 ^ third >> 8) + (seed[round % 4] + round);
						third += fourth + (fourth << 6 ^ fourth >> 8) + (seed[round % 4] + round);
					}
				}
				// Positions 0 and 4 take the high 16 bits of first, and 2 and 6 the high 16 bits
				// of third. Positions 1, 5, 3 and 7 take the low 16 bits of second or fourth,
				// because the char cast drops the rest.
				switch (index % 8) {
				case 0:
				case 4:
					encoded[index] = (char) (first >> 16 ^ encoded[index]);
					break;
				case 1:
				case 5:
					encoded[index] = (char) (second ^ encoded[index]);
					break;
				case 2:
				case 6:
					encoded[index] = (char) (third >> 16 ^ encoded[index]);
					break;
				case 3:
				case 7:
					encoded[index] = (char) (fourth ^ encoded[index]);
					break;
				default:
					break;
				}
			}

			// Decoded layout: char 0 is the call kind, char 1 is the owner name length, and the
			// owner name follows. For example, if char 1 is 5, the owner is chars 2 to 6, char 7
			// holds the method name length, and the name starts at 8. If that length is 3, the
			// descriptor runs from 11 to the end.
			Class<?> owner = Class.forName(new String(encoded, 2, encoded[1]));
			int nameStart = encoded[1] + 3;
			int nameLength = encoded[encoded[1] + 2];
			int descriptorStart = encoded[1] + encoded[encoded[1] + 2] + 3;
			String methodName = new String(encoded, nameStart, nameLength);
			MethodType methodType = MethodType.fromMethodDescriptorString(
					new String(encoded, descriptorStart, encoded.length - descriptorStart),
					DirectoryRestorer.class.getClassLoader());
			MethodHandle target;
			// That one kind value selects a static lookup; every other value resolves a virtual
			// method on owner.
			switch (encoded[0]) {
			case '\u00b8':
				target = ((MethodHandles.Lookup) lookup).findStatic(owner, methodName, methodType);
				break;
			default:
				target = ((MethodHandles.Lookup) lookup).findVirtual(owner, methodName, methodType);
				break;
			}
			// asType adapts the found handle to the type the caller requested; Linkage.site then
			// checks the two types match exactly.
			handle = target.asType((MethodType) type);
		} catch (Exception exception) {
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	private static Integer wrapInt(int value) {
		// Cell 0 is empty until the first call. Racing threads may each link, but keep stores only
		// the first result.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "wrapInt_", wrapIntType(), "\u2203\u6fca\u22d1\u6fba\u22cd\u6fba\u2295\u6fb7\ub60b\uc06f\ub60d\uc02f\ub623\uc06f\ub61e\uc064\u1655\u6975\u1640\u6917\u1644\u6971\u165e\u6965\u08fd\u9a47\u08fe\u9a20\u08d1\u9a21\u08d4\u9a62\u00be\u1575\u00be\u152c\u00b3\u1562\u00b1\u1564\uc4de\u2356\uc49f\u236b\uc494\u2378\uc494\u236d\u56a1"),
						null);
			} catch (LinkageError error) {
				// The LinkageError is cached, so every later call rethrows it without linking
				// again.
				linked = Linkage.keep(0, null, error);
			}
		}
		try {
			// invokeExact requires the static call type, int to Integer, to equal the site's type;
			// site has already checked this.
			return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Cell 1 holds the handle to bootstrap, whose four-Object signature is given by
				// bootstrapType.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(DirectoryRestorer.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException error) {
				// Reflective failures are converted to a LinkageError so the cache holds one error
				// type.
				linked = Linkage.keep(1, null, Linkage.failure(error));
			} catch (LinkageError error) {
				linked = Linkage.keep(1, null, error);
			}
		}
		return (MethodHandle) linked.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static MethodType wrapIntType() {
		Class<?>[] parameters = { int.class };
		return MethodType.methodType(Integer.class, parameters);
	}

	private static Object toFileArray(Object value) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "toFileArray", toFileArrayType(), "\ua1b0\u2d1f\ua16c\u2d72\ua170\u2d72\ua128\u2d7a\ua572\u2a5d\ua55b\u2a1a\ua571\u2a16\ua514\u2a1f\uad3f\ue7de\uad22\ue7eb\uad3f\ue7c1\uad33\ue7de\uf600\u1787\uf673\u17e2\uf642\u17cf\uf65e\u17cf\u22d9\ufa61\u2299\ufa27\u22b0\ufa61\u229a\ufa6d\ue7d0"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(2, null, error);
			}
		}
		try {
			return (Object) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType toFileArrayType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(Object.class, parameters);
	}

	private static String describe(Object value) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describe", describeType(), "\uaf8c\ucda8\uaf50\ucdc5\uaf4c\ucdc5\uaf14\ucdcd\ud297\u0b5d\ud2be\u0b1a\ud294\u0b16\ud2f7\u0b14\ua483\udb8d\ua4a7\udb9b\ua495\udb96\ua48a\udb8c\u3ab8\u79fb\u3a9c\u79ff\u3ab8\u79f6\u3ae4\u79b7\u6f42\u2cdf\u6f6f\u2cc3\u6f6f\u2c9a\u6f62\u2cd4\u504e\u02e0\u500f\u02d4\u5054\u02f5\u5049\u02e9\u5b46\u14d1"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType describeType() {
		Class<?>[] parameters = { Object.class };
		return MethodType.methodType(String.class, parameters);
	}

	private static Boolean boxBoolean(boolean value) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "boxBoolean", boxBooleanType(), "\ued6d\ue9cb\uedbf\ue9bb\ueda3\ue9bb\uedfb\ue9b6\udac4\u42ac\udac2\u42ec\udae7\u42ad\udaca\u42ae\u5ff7\uf66a\u5ffc\uf60c\u5fe4\uf66a\u5ffe\uf67e\u48ef\u6074\u48ec\u6013\u48d0\u6012\u48c6\u6051\ue08a\ucac1\ue08a\uca98\ue087\ucad6\ue085\ucad0\uc34f\u50fe\uc30f\u50d3\uc30c\u50d9\uc301\u50d2\u45a5"),
						null);
			} catch (LinkageError error) {
				linked = Linkage.keep(4, null, error);
			}
		}
		try {
			return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType boxBooleanType() {
		Class<?>[] parameters = { boolean.class };
		return MethodType.methodType(Boolean.class, parameters);
	}

	// Caches each linked call site, or the error that linking it raised.
	private static final class Linkage {
		/**
		 * Five cells: 0, 2, 3 and 4 hold call sites and 1 holds the bootstrap handle.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet only fills an empty cell, so a value stored by another thread is kept
			// and returned instead.
			cells.compareAndSet(cell, null, new Linkage(value, error));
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
				// arguments[2] is the requested MethodType, because the arguments arrive as
				// lookup, name, type, data.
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
			// A LinkageError cause is reused as is. Otherwise the later checks override the
			// IncompatibleClassChangeError default with a more specific subtype.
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

		/**
		 * The unchecked cast to T lets any Throwable, checked ones included, escape without being
		 * declared; the return type only lets callers write throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

}
