/*
 * Stand-in for the manager of the bridge to the native C++ renderer, which is not rebuilt here. It takes the
 * calls the Java side of the renderer sends and draws nothing. For each object it keeps what a setX call set
 * (its last argument, under X and the leading arguments), so that a getX or isX call with the same leading
 * arguments reads it back; other reads give plain defaults (0, false, 0.0, null, empty arrays). Calls sent by
 * number, not by name, set nothing.
 */
package melvotra.io.nativexfer;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

@SuppressWarnings("rawtypes")
public class NativeManager extends ABufferedNativeStream
{
	private final Map<Object, Map<List<Object>, Object>> d_values = new WeakHashMap<>();

	/** Registers the Java classes that mirror native types: there are no native types here to match them with */
	public void register(Class<?>... types)
	{
	}

	/** A call sent by number has no name to keep what it sets under */
	public void execMethod(Class cls, Object self, int method, Object... args)
	{
	}

	public synchronized void execMethod(Class cls, Object self, Enum<?> method, Object... args)
	{
		take(self, method.name(), args);
	}

	public synchronized <T> T execGet(Class cls, Object self, Enum<?> method, Class<T> type, Object... args)
	{
		setAnswer(take(self, method.name(), args));
		return read(type);
	}

	public synchronized <T> T exec(Class cls, Object self, Enum<?> method, Function<NativeManager, T> get, Object... args)
	{
		setAnswer(take(self, method.name(), args));
		return get.apply(this);
	}

	/** Nothing is buffered: every call was taken when it was sent */
	public void flush()
	{
	}

	@SuppressWarnings("unchecked")
	public <T> T read(Class<T> type)
	{
		Object v = next();
		return (T) ((v != null && box(type).isInstance(v)) ? v : defaultOf(type));
	}

	@SuppressWarnings("unchecked")
	public <T> T[] readArray(Class<T[]> type, int count)
	{
		T[] result = (T[]) Array.newInstance(type.getComponentType(), count);
		for (int i = 0; i < count; i++)
		{
			result[i] = read((Class<T>) type.getComponentType());
		}
		return result;
	}

	/** Keeps what a setter set; returns what a getter reads (empty when nothing was set) */
	private List<Object> take(Object self, String method, Object[] args)
	{
		List<Object> argList = Arrays.asList(args.clone());
		Map<List<Object>, Object> values = d_values.computeIfAbsent(self, s -> new HashMap<>());
		if (method.startsWith("set") && args.length > 0)
		{
			values.put(key(method.substring(3), argList.subList(0, args.length - 1)), args[args.length - 1]);
		}
		else if (method.startsWith("get") || method.startsWith("is"))
		{
			List<Object> key = key(method.substring(method.startsWith("is") ? 2 : 3), argList);
			if (values.containsKey(key))
			{
				return Collections.singletonList(values.get(key));
			}
		}
		return Collections.emptyList();
	}

	private static List<Object> key(String property, List<Object> leadingArgs)
	{
		List<Object> key = new ArrayList<>(leadingArgs.size() + 1);
		key.add(property);
		key.addAll(leadingArgs);
		return key;
	}

	private static Class<?> box(Class<?> type)
	{
		if (!type.isPrimitive())
		{
			return type;
		}
		return Array.get(Array.newInstance(type, 1), 0).getClass();
	}

	private static Object defaultOf(Class<?> type)
	{
		Class<?> t = box(type);
		if (t == Boolean.class)
		{
			return Boolean.FALSE;
		}
		if (t == Integer.class)
		{
			return 0;
		}
		if (t == Long.class)
		{
			return 0L;
		}
		if (t == Double.class)
		{
			return 0.0;
		}
		if (t == Float.class)
		{
			return 0.0f;
		}
		return null;
	}
}
