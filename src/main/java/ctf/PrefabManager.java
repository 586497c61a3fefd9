/*
 * Ordered registry of prefabs that gives each added prefab the next ID from a counter starting at
 * 0. Lookups by name, ID or instance scan the list in order and return the first match, or null if
 * none matches.
 */
package ctf;

import java.util.ArrayList;
import java.util.List;

final class PrefabManager<T> {

	private final ArrayList<Prefab<T>> prefablist = new ArrayList<Prefab<T>>();
	private int staticid = 0;
	private Prefab<T> defaultprefab = null;
	public final void addPrefab(Prefab<T> prefab)
	{
		prefablist.add(prefab);
		// The counter still advances when the prefab already has an ID, since setLocalID then
		// keeps the old one.
		prefab.setLocalID(staticid++);
	}
	public final void addAll(List<Prefab<T>> prefablist)
	{
		final int size = prefablist.size();
		for (int i = 0; i < size; i++)
		{
			addPrefab(prefablist.get(i));
		}
	}
	@Deprecated
	public final Prefab<T> getPrefabByName(String name)
	{
		for (int i = 0; i < prefablist.size(); i++)
		{
			try
			{
				if (prefablist.get(i).name.equalsIgnoreCase(name)) return prefablist.get(i);
			}
			catch (Exception x)
			{
			}
		}
		return null;
	}
	public final Prefab<T> getPrefabByID(int id)
	{
		for (int i = 0; i < prefablist.size(); i++)
		{
			try
			{
				if (prefablist.get(i).getPrefabLocalID() == id) return prefablist.get(i);
			}
			catch (Exception x)
			{
			}
		}
		return null;
	}
	public final Prefab<T> getPrefabByInstance(T instance)
	{
		for (int i = 0; i < prefablist.size(); i++)
		{
			// Matches the exact runtime class only, so an instance of a subclass of a registered
			// class finds nothing.
			if (prefablist.get(i).getClassObject() == instance.getClass()) return prefablist.get(i);
		}
		return null;
	}
	public final int getPrefabCount()
	{
		return prefablist.size();
	}
	public final Prefab<T>[] getPrefabArray()
	{
		return prefablist.toArray(new Prefab[prefablist.size()]);
	}
	public final void clear()
	{
		// staticid is not reset, so after three prefabs are added and the list is cleared, the
		// next prefab added gets ID 3.
		prefablist.clear();
	}
	public final Prefab<T> getDefaultPrefab()
	{
		return defaultprefab;
	}
	public final void setDefaultPrefab(Prefab<T> defaultprefab)
	{
		this.defaultprefab = defaultprefab;
	}
}
