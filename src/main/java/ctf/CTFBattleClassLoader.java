/*
 * Loads one battleclass jar: it reads crcfg.yml from the jar, takes the CRclass entry as the main
 * class name, loads that class through this loader and checks that it extends CTFBattleClass. Any
 * failure throws InvalidBattleClassException with a reason. The name and description are also read
 * from the config, through the getters after construction. ScanClasses builds the list of
 * available classes: the built-in Tank and Archer first, then one entry for each jar in the folder
 * that loads, each with its own loader.
 */
package ctf;

import defaultclasses.Archer;
import defaultclasses.Tank;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

final class CTFBattleClassLoader extends URLClassLoader {

	private static final String configName = "crcfg.yml";
	private Class<CTFBattleClass> loadedClass;
	private YamlConfiguration config;

	CTFBattleClassLoader(ClassLoader parentLoader, File battleclass) throws IOException
	{
		// The jar is the only URL this loader searches; anything else is resolved by parentLoader.
		super(new URL[] { battleclass.toURI().toURL() }, parentLoader);
		try
		{
			ZipFile zf = new JarFile(battleclass);
			ZipEntry configEntry = zf.getEntry(configName);
			if (configEntry == null)
			{
				zf.close();
				// InvalidBattleClassException is unchecked and not an IOException, so it leaves
				// the try block without being caught below.
				throw new InvalidBattleClassException("Invalid " + configName + " file");
			}
			InputStream configStream = zf.getInputStream(configEntry);
			config = YamlConfiguration.loadConfiguration(configStream);
			zf.close();
		}
		catch (ZipException e)
		{
			// ZipException is a subclass of IOException, so it has to be caught first to get its
			// own message.
			throw new InvalidBattleClassException("Unknown ZIP format");
		}
		catch (IOException e)
		{
			throw new InvalidBattleClassException("Error reading jar");
		}
		String className = getMainClass();
		if (className == null)
		{
			throw new InvalidBattleClassException("Main class for " + battleclass.getName() + " not found!");
		}
		Class<?> jarClass;
		try
		{
			// false keeps the class's static initializers from running until the class is first
			// used.
			jarClass = Class.forName(className, false, this);
		}
		catch (ClassNotFoundException e)
		{
			// Releases the jar before reporting the failure.
			close();
			throw new InvalidBattleClassException("Main class (" + className + ") for " + battleclass.getName() + " not found!");
		}
		Class<? extends CTFBattleClass> mainClass;
		try
		{
			mainClass = jarClass.asSubclass(CTFBattleClass.class);
		}
		catch (ClassCastException e)
		{
			close();
			throw new InvalidBattleClassException("Main class for " + battleclass.getName() + " does not extends CTFBattleClass!");
		}
		this.loadedClass = (Class<CTFBattleClass>) mainClass;
	}
	@Override
	protected final Class<?> findClass(String name) throws ClassNotFoundException
	{
		// Reached only when the parent loader has no such class; names in the plugin's packages
		// are refused so a jar cannot define its own classes there.
		if (name.startsWith("ctf.") || name.startsWith("defaultclasses.") || name.startsWith("lib.")) throw new ClassNotFoundException(name);
		return super.findClass(name);
	}
	private final String getMainClass()
	{
		return config.getString("CRclass");
	}
	/**
	 * Not named getName: on Java 9 and later that overrides ClassLoader.getName(), which the
	 * ClassLoader constructor calls before config is read.
	 */
	final String getBattleClassName()
	{
		return config.getString("CRname", "<missing name>");
	}
	final String[] getDescription()
	{
		// A non-string entry makes toArray throw ArrayStoreException, which ScanClasses prints
		// before skipping that jar.
		List<?> list = config.getList("CRdesc");
		if (list == null) return new String[] { "<missing description>" };
		return list.toArray(new String[list.size()]);
	}
	final String[] getConflictingClasses()
	{
		List<?> list = config.getList("Conflicts");
		// A missing key means no conflicts.
		if (list == null) return new String[] {};
		return list.toArray(new String[list.size()]);
	}
	final Class<CTFBattleClass> getLoadedClass()
	{
		return loadedClass;
	}
	static final ArrayList<Prefab<CTFBattleClass>> ScanClassFolder()
	{
		return ScanClasses(new File(TinyConfig.homeDir + File.separator + "CTF" + File.separator + "classes" + File.separator));
	}
	static final ArrayList<Prefab<CTFBattleClass>> ScanClasses(File classfolder)
	{
		File[] jars = classfolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				try
				{
					// Keeps only readable regular files whose name ends in .jar, compared
					// case-sensitively; a file that throws while being checked is left out.
					if (!pathname.exists() || !pathname.canRead() || !pathname.isFile() || !pathname.getName().endsWith(".jar")) return false;
					return true;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		// missing or unreadable folder: only the built-in classes are available
		if (jars == null) jars = new File[0];
		ArrayList<Prefab<CTFBattleClass>> prefabs = new ArrayList<Prefab<CTFBattleClass>>();
		// Built-in classes come first, so they precede every jar in the returned order.
		prefabs.add(new Prefab(Tank.class, Tank.class.getSimpleName(), Tank.Description));
		prefabs.add(new Prefab(Archer.class, Archer.class.getSimpleName(), Archer.Description));
		// Jar loaders delegate to the plugin's own loader, which lets their main class extend
		// CTFBattleClass.
		ClassLoader parent = CTFBattleClassLoader.class.getClassLoader();
		for (int i = 0; i < jars.length; i++)
		{
			try
			{
				// The loader is not closed on success, because the loaded class may still need to
				// read further classes from its jar.
				CTFBattleClassLoader loader = new CTFBattleClassLoader(parent, jars[i]);
				Class<CTFBattleClass> clazz = loader.getLoadedClass();
				String classname = loader.getBattleClassName();
				String[] desc = loader.getDescription();
				prefabs.add(new Prefab<CTFBattleClass>(clazz, classname, desc));
				Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN.toString().concat("Class loaded: '".concat(classname)).concat("'"));
			}
			catch (InvalidBattleClassException e)
			{
				// Invalid jars are reported in red on the console and skipped; other exceptions
				// are printed to standard output, and that jar is also skipped.
				Bukkit.getConsoleSender().sendMessage(ChatColor.RED.toString().concat("Unable to load '".concat(jars[i].getName())).concat("': ".concat(e.getMessage())));
			}
			catch (Exception e)
			{
				e.printStackTrace(System.out);
			}
		}
		return prefabs;
	}
}
