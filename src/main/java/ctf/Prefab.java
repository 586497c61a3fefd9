/*
 * Pairs a class with its display name and description, and creates instances of that class by
 * reflection. The local ID stays -1 until PrefabManager assigns one.
 */
package ctf;

import java.lang.reflect.Constructor;

final class Prefab<T> {

	private final Class<T> clazz;
	private int localid = -1;

	public final String name;
	public final String[] description;

	public final T initPrefabArgs(Object... args)
	{
		try
		{
			for (Constructor<?> constructor : clazz.getConstructors())
			{
				// Chooses the first public constructor with as many parameters as args, without
				// checking their types. If none matches, it falls back to the no-argument
				// constructor; any failure is printed and yields null.
				if (constructor.getParameterTypes().length == args.length)
				{
					return (T) constructor.newInstance(args);
				}
			}
			return clazz.newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public final T initPrefab() throws InstantiationException, IllegalAccessException
	{
		return clazz.newInstance();
	}
	public final T initPrefabInit(Instantiator<T> inst)
	{
		try
		{
			return inst.Instantiate(clazz);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	public final Class<T> getClassObject()
	{
		return clazz;
	}
	public final int getPrefabLocalID()
	{
		return localid;
	}
	final void setLocalID(int id)
	{
		// Only the first assignment takes effect, so a prefab keeps its original ID.
		if (localid == -1) localid = id;
	}
	public Prefab(Class<T> clazz, String name, String[] description) {
		this.clazz = clazz;
		this.name = name;
		this.description = description;

	}

	public static interface Instantiator<T>
	{
		public T Instantiate(Class<T> clazz);
	}
}
