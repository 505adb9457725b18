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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$0__", type$1(),
								"\u887b\ub2d4\u88a7\ub2a5\u88bb\ub2a5\u88e3\ub2a8\uf048\uc6ec\uf04e\uc6ac\uf07d\uc6ea\uf05b\uc6e7\ufaad\u8c8b\ufac9\u8c9c\ufab8\u8c8e\ufabe\u8c9b\ufa18\u650f\ufa66"),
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
				linked = Linkage$.keep(1, MethodHandles.lookup().findStatic(c.class, "Rn", type$0()), null);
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$1__", type$2(),
								"\u565d\ue964\u5681\ue916\u569d\ue916\u56c5\ue91e\ua277\ud9be\ua248\ud9e2\ua271\ud9fe\ua26c\ud9c3\u703a\uc4d8\u702b\uc4cb\u7023\uc4ad\u703e\uc4d8\ua77a\u31d3\ua767\u31d1\ua77d\u3195\ua75f\u31d7\u2c91\ue04f\u2c91\ue016\u2c9c\ue058\u2c9e\ue05e\u2746\udc4f\u271d\udc6e\u2700\udc72\u270e\udc27\u1056\uf04a"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$2__", type$3(),
								"\u2bcd\ufa78\u2b10\ufa20\u2b5b\ufa29\u2b10\ufa3d\uf18c\u524c\uf189\u5244\uf19e\u5203\uf18b\u525f\ufde7\u676c\ufdf5\u6772\ufde9\u6770\ufdf2\u672c\ua4f8\udda2\ua4e9\uddb3\ua4f9\uddb7\ua4ff\uddfc\u63c7\ubf02\u63f6\ubf13\u63e6\ubf17\u63c4\ubf17\uaef4\ufe80\uaeef\ufe9c\uaee8\ufef2\uaee4\ufedb\u4991\u53c0\u49d2\u53ed\u49ce\u53ed\u4997\u53e0\ud679\u669e\ud67f\u66df\ud64b\u6684\ud66a\u6699\ud79f\u4cf8\ud7ca"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$3__", type$1(),
								"\u3e5d\u5cf8\u3e81\u5c8a\u3e9d\u5c8a\u3ec5\u5c82\u4852\ue2cf\u486d\ue293\u4854\ue28f\u4849\ue2b2\u71e1\uc496\u71f0\uc485\u71f8\uc4e1\u71f3\uc488\u7293\udbdc\u728e\udb87\u72cf\udbf9"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$4__", type$4(),
								"\u1fb4\uca01\u1f68\uca73\u1f74\uca73\u1f2c\uca7b\u5592\uaa68\u55ad\uaa34\u5594\uaa28\u5589\uaa15\u7ae0\u0669\u7af1\u067a\u7af9\u061c\u7ae4\u0669\ue253\u78c8\ue24e\u78ca\ue254\u788e\ue260\u788f\ueacb"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$5__", type$5(),
								"\ua080\u12ca\ua053\u1298\ua018\u1291\ua053\u1285\uf3b2\ua56a\uf3b7\ua562\uf3a0\ua525\uf3b5\ua579\u6797\u3bf7\u6785\u3be9\u6799\u3beb\u6782\u3bb7\ua134\u598b\ua125\u599a\ua135\u599e\ua133\u59d5\ua161\ufd1d\ua137\ufd43\ua166\ufd6a\ua12c\ufd18"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$6__", type$6(),
								"\uf951\u98d4\uf98c\u9886\uf9c7\u988f\uf98c\u989b\u4c81\u501b\u4c84\u5013\u4c93\u5054\u4c86\u5008\u77ce\u909c\u77dc\u9082\u77c0\u9080\u77db\u90dc\u0e21\u2053\u0e30\u2042\u0e20\u2046\u0e26\u200d\u6a5c\ucc05\u6a0a\ucc5b\u6a59\ucc72\u6a11\ucc16\u28d7\ud1bd\u289d\ud1b4\u28d7\ud1a0\u28c1\ud1af\uc41f\u012d\uc408\u016b\uc41d\u0136\uc408\u012a\ubb5d\u9882\ubb41\u9880\ubb5a\u98dd\ubb5b\u9882\u8d77\u89be\u8d67\u89ba\u8d61\u89f0\u8d77\u8980\u18cb\u1f15"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$7__", type$1(),
								"\u61f7\ub450\u612b\ub422\u6137\ub422\u616f\ub42a\u8a6a\ud17f\u8a55\ud123\u8a6c\ud13f\u8a71\ud102\u03f2\ud14e\u03e3\ud15d\u03eb\ud139\u03e0\ud150\ucc1e\u27a4\ucc03\u27ff\ucc42\u2781"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$8__", type$5(),
								"\u88da\u61fc\u8809\u61ae\u8842\u61a7\u8809\u61b3\u9d5c\ud491\u9d59\ud499\u9d4e\ud4de\u9d5b\ud482\uf4b1\u5cd9\uf4a3\u5cc7\uf4bf\u5cc5\uf4a4\u5c99\uf1aa\u6b57\uf1bb\u6b46\uf1ab\u6b42\uf1ad\u6b09\u889b\u9d3e\u88cd\u9d60\u889c\u9d49\u88d6\u9d3b"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$9__", type$6(),
								"\u3d5b\ue46e\u3d86\ue43c\u3dcd\ue435\u3d86\ue421\uc213\u01bc\uc216\u01b4\uc201\u01f3\uc214\u01af\u0a68\u13e3\u0a7a\u13fd\u0a66\u13ff\u0a7d\u13a3\u7bbb\u8f7f\u7baa\u8f6e\u7bba\u8f6a\u7bbc\u8f21\u34c1\u8075\u3497\u802b\u34c4\u8002\u348c\u8066\ua91d\u126e\ua957\u1267\ua91d\u1273\ua90b\u127c\uf283\ub54d\uf294\ub50b\uf281\ub556\uf294\ub54a\ud2e0\u366e\ud2fc\u366c\ud2e7\u3631\ud2e6\u366e\ub29b\u8c9a\ub28b\u8c9e\ub28d\u8cd4\ub29b\u8ca4\ue639\udd8f"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$10_", type$2(),
								"\u2506\u6f33\u25da\u6f41\u25c6\u6f41\u259e\u6f49\u58ca\u6266\u58f5\u623a\u58cc\u6226\u58d1\u621b\u8412\ub852\u8403\ub841\u840b\ub827\u8416\ub852\u0942\u793f\u095f\u793d\u0945\u7979\u0967\u793b\uc808\u6b07\uc808\u6b5e\uc805\u6b10\uc807\u6b16\u47a2\u3452\u47f9\u3473\u47e4\u346f\u47ea\u343a\ue210\u23b0"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$11_", type$1(),
								"\u0507\u7018\u05db\u706a\u05c7\u706a\u059f\u7062\u7d6b\u4988\u7d54\u49d4\u7d6d\u49c8\u7d70\u49f5\u7f6c\u85d6\u7f7d\u85c5\u7f75\u85a1\u7f7e\u85c8\ucba4\u6193\ucbb9\u61c8\ucbf8\u61b6"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$12_", type$2(),
								"\u748d\u0f41\u7451\u0f33\u744d\u0f33\u7415\u0f3b\u9752\ufdaf\u976d\ufdf3\u9754\ufdef\u9749\ufdd2\uf882\u7e14\uf893\u7e07\uf89b\u7e61\uf886\u7e14\u2fbb\uc15c\u2fa6\uc15e\u2fbc\uc11a\u2f9e\uc158\u1408\u05ba\u1408\u05e3\u1405\u05ad\u1407\u05ab\ue5a9\u5235\ue5f2\u5214\ue5ef\u5208\ue5e1\u525d\u3ab8\uc8b9"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$13_", type$1(),
								"\uede0\u295e\ued3c\u292c\ued20\u292c\ued78\u2924\u4e41\uff5e\u4e7e\uff02\u4e47\uff1e\u4e5a\uff23\u3e25\u9266\u3e34\u9275\u3e3c\u9211\u3e37\u9278\u9069\u9657\u9074\u960c\u9035\u9672"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$14_", type$1(),
								"\u36cc\u8e3a\u3610\u8e54\u360c\u8e54\u3654\u8e5b\uc9fd\u9b2a\uc9b6\u9b0d\uc9f7\u9b3d\uc9f3\u9b3b\u46b5\u586d\u46a2\u5804\u46ae\u581b\u46a4\u5840\u5490\u3490"),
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
						Linkage$.site(handle$0(), MethodHandles.lookup(), "site$15_", type$1(),
								"\ucaff\udaef\uca2c\udabd\uca67\udab4\uca2c\udaa0\u3baa\u2b4f\u3baf\u2b47\u3bb8\u2b00\u3bad\u2b5c\u732a\uf5b0\u7338\uf5ae\u7324\uf5ac\u733f\uf5f0\u0c26\ua912\u0c37\ua903\u0c27\ua907\u0c21\ua94c\u9ba2\u0234\u9bf4\u026a\u9ba4\u0243\u9bef\u023d"),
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
