/*
 * Manages capture-the-flag maps kept as world folders under CTF/maps in the working directory.
 * scanMapsFolder registers each prefixed folder as a CTFMap, whose constructor reads that map's
 * config through TinyConfig; load later creates the Bukkit world and rereads the settings against
 * it. Setters change only memory until SaveNewSettings writes the values back, and isSetup decides
 * which maps getSetupMaps offers. UnloadAll and dispose send players to the global spawn and
 * unload worlds without saving; dispose also empties the registry and restarts the id counter at
 * 0.
 */
package ctf;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class MapManager
{
	
	/**
	 * Relative path used both as the Bukkit world-name prefix and, under user.dir, as the folder
	 * that scanMapsFolder reads.
	 */
	static final String mapfolder = "CTF" + File.separator + "maps";
	/**
	 * Only folders whose names start with this are registered, so every stored map name carries
	 * it.
	 */
	private static final String mapprefix = "CTFCR_";
	
	/**
	 * Next id to hand out; CTFMap is an inner class and takes and increments it in its
	 * constructor.
	 */
	private int staticid = 0;
	private final ArrayList<CTFMap> maps = new ArrayList<CTFMap>();
	
	final void UnloadAll()
	{
		int j;
		// Players are moved out first because a world that still holds players may fail to unload;
		// a map with no world throws from getWorld().getPlayers(), which the empty catch absorbs.
		for(int i = 0;i < maps.size();i++)
		{
			try
			{
				for(Player p: maps.get(i).getWorld().getPlayers())
					p.teleport(CTFPLUGIN.getGlobalSpawn());
			}
			catch (NullPointerException e)
			{
				
			}
			// retry the unload a few times before giving up on this map
			j = 0;
			while(!maps.get(i).unload(true))
			{
				// The check runs after each failed attempt with j counting 0 to 5, so a map gets
				// at most six unload(true) calls, and each of those retries internally too.
				if(j++ >= 5)
					break;
			}
		}
	}
	
	/**
	 * Case-insensitive lookup that tries the name as given, then with the prefix added, so "arena"
	 * finds a map stored as "CTFCR_arena". Returns null when neither matches.
	 */
	final CTFMap getMap(String mapname)
	{
		for(int i = 0;i < maps.size();i++)
	    {
	    	if(mapname.equalsIgnoreCase(maps.get(i).name))
	    	{
	    		return maps.get(i);
	    	}
	    }
		mapname = MapManager.mapprefix + mapname;
		for(int i = 0;i < maps.size();i++)
	    {
	    	if(mapname.equalsIgnoreCase(maps.get(i).name))
	    	{
	    		return maps.get(i);
	    	}
	    }
		return null;
	}
	
	final void dispose()
	{
		for(int i = 0;i < maps.size();i++)
		{
			maps.get(i).dispose();
		}
		maps.clear();
		staticid = 0;
	}
	
	final int getMapCount()
	{
		return maps.size();
	}
	
	final int getSetupMapCount()
	{
		int x = 0;
		for(int i = 0;i < maps.size();i++)
	    {
	    	if(maps.get(i).isSetup())
	    	{
	    		x++;
	    	}
	    }
		return x;
	}
	
	/**
	 * Builds a new array on each call, so callers get a snapshot that later registry changes do
	 * not alter.
	 */
	final CTFMap[] getSetupMaps()
	{
		ArrayList<CTFMap> readmaps = new ArrayList<CTFMap>();
		for(int i = 0;i < maps.size();i++)
	    {
	    	if(maps.get(i).isSetup())
	    	{
	    		readmaps.add(maps.get(i));
	    	}
	    }
		return readmaps.toArray(new CTFMap[readmaps.size()]);
	}
	
	/**
	 * A bad index throws IndexOutOfBoundsException from the list; nothing is checked here.
	 */
	final CTFMap getMapByIndex(int index)
	{
		return maps.get(index);
	}
	final void scanMapsFolder(boolean verbose)
	{
		// The path is built from the working directory with the system's separators.
		File mapsfolder = new File(System.getProperty("user.dir") + File.separator + MapManager.mapfolder + File.separator);
	    // When the folder is missing it is only created, so no maps are registered until a later
	    // scan.
	    if(mapsfolder.exists())
	    {
	    	if(mapsfolder.isDirectory())
	    	{
	    		FileFilter ff = new FileFilter()
	    		{
	    			@Override
	    	        public boolean accept(File pathname)
	    	        {
	    	        	if(pathname.isDirectory())
	    	        	{
	    	        		String str = pathname.getName();
	    	        		// A name must be longer than the prefix, so a folder named exactly
	    	        		// "CTFCR_" is rejected while "CTFCR_x" is accepted.
	    	        		return (str.length() > MapManager.mapprefix.length() && str.substring(0, MapManager.mapprefix.length()).equals(MapManager.mapprefix));
	    	        	}
	    	        	else return false;
	    	        }
	    	    };
	    		
	    		File[] f = mapsfolder.listFiles(ff);
	    		String tmp;
	    		for(int i = 0;i < f.length;i++)
	    		{
	    			tmp = f[i].getName();
	        		// Skipping names already registered lets the scan run again without adding
	        		// duplicate maps.
	        		if(getMap(tmp) == null)
	    			{
	            		maps.add(new CTFMap(tmp));
	        			if(verbose) System.out.println(tmp);
	    			}
	    		}
	    	}
	    }
	    else
	    {
	    	mapsfolder.mkdirs();
	    }
	}
	
	/**
	 * Deletes depth-first so that a directory is empty by the time it is deleted. Entries that are
	 * not both readable and writable are left in place along with their contents, and exceptions
	 * are printed rather than thrown.
	 */
	final static void deleteFile(File file) 
	{   
	 	try
	 	{
	 		if(file.canRead() && file.canWrite())
	        {
		 		if (file.isDirectory())
		 		{  	  
		 			for (File f : file.listFiles())
		 			{    
		 				deleteFile(f);
		 			}  
		 		}
		 		file.delete();
	 		}
	 	}    
	 	catch (Exception e)
	 	{  
	 		e.printStackTrace();  
	 	}    
	}
	
	/**
	 * One map: its world, its config file and the settings loaded from it. The flag fields start
	 * at -1, a value that isSetup rejects, so a map counts as set up only after valid values are
	 * loaded or set.
	 */
	final class CTFMap
	{
		private final int id;
		private final String name;
		private Location lobbylocation;
		private final WorldCreator worldcreator;
		private final TinyConfig tc;
		private World bukkitworld;
		private final ArrayList<TeamData> teams = new ArrayList<TeamData>();
		/**
		 * Count of teams from the config or from setTeamCount; ReloadSettings and setTeamCount
		 * resize the teams list to match it.
		 */
		private int teamCount;
		private int flag_caps = -1;
		private int flag_updateinterval = -1;
		private int flag_respawnticks = -1;
		private int flag_removedropticks = -1;
		
		final int getFlagCaps()
		{
			return flag_caps;
		}
		final void setFlagCaps(int newCap)
		{
			flag_caps = newCap;
		}
		final int getFlagUpdateInterval()
		{
			return flag_updateinterval;
		}
		final int getFlagDropTickLimit()
		{
			return flag_removedropticks;
		}
		final int getFlagRespawnTicks()
		{
			return flag_respawnticks;
		}
		final String getName()
		{
			return name;
		}
		final boolean isSetup()
		{
			// Checks the values in memory, so unsaved changes (teams, lobby, flag values) stay.
			if(lobbylocation != null && teamCount > 1 && flag_caps > 0 && flag_updateinterval > 0 && flag_respawnticks >= 0 && flag_removedropticks >= 0 && teams.size() >= 2 && allTeamsValid())
				return true;
			else return false;
		}
		/**
		 * Ready only when the world is loaded as well as fully configured; a map that is set up
		 * but not loaded returns false.
		 */
		final boolean isReadyDeployment()
		{
			if(bukkitworld == null || !isSetup())
				return false;
			else return true;
		}
		final World getWorld()
		{
			return bukkitworld;
		}
		final int getID()
		{
			return this.id;
		}
		/**
		 * The world is created from the folder-based WorldCreator, then saving, weather, time and
		 * mob spawning are frozen. Settings are reread last so that locations are parsed against
		 * the world that now exists, not the null world used in the constructor.
		 */
		final boolean load()
		{
			bukkitworld = Bukkit.createWorld(worldcreator);
			World world = bukkitworld;
			world.setAutoSave(false);
			world.setKeepSpawnInMemory(false);
			world.setStorm(false);
			world.setThunderDuration(0);
			world.setThundering(false);
			world.setTime(0);
			world.setWeatherDuration(99999999);
			world.setAmbientSpawnLimit(0);
			world.setAnimalSpawnLimit(0);
			world.setMonsterSpawnLimit(0);
			return ReloadSettings(true);
		}
		/**
		 * Unloads without saving the world. With force, players are teleported to the global spawn
		 * first and the unload is tried up to five more times. Any exception, including a null
		 * world, is swallowed.
		 */
		final boolean unload(boolean force)
		{
			try
			{
				if(force)
				{
					for(Player p: bukkitworld.getPlayers())
						p.teleport(CTFPLUGIN.getGlobalSpawn());
				}
				if(Bukkit.unloadWorld(bukkitworld, false))
				{
					bukkitworld = null;
				}
				if(force && isLoaded())
				{
					for(int i = 0;i < 5;i++)
					{
						if(Bukkit.unloadWorld(bukkitworld, false))
						{
							bukkitworld = null;
							break;
						}
					}
				}
			}
			catch(Exception e){}
	    	// A last attempt that looks the world up by its folder name, in case the stored
	    	// reference did not unload.
	    	if(bukkitworld != null && Bukkit.unloadWorld(Bukkit.getWorld(MapManager.mapfolder + File.separator + name), false))
	    	{
    			bukkitworld = null;
	    	}
	    	
	    	// The data and playerdata subfolders are deleted even when the world stayed loaded.
	    	deleteFile(new File(System.getProperty("user.dir") + File.separator + MapManager.mapfolder + File.separator + name + File.separator + "data" + File.separator));
	    	deleteFile(new File(System.getProperty("user.dir") + File.separator + MapManager.mapfolder + File.separator + name + File.separator + "playerdata" + File.separator));
			
			// Success means the world reference was cleared by one of the attempts above, or was
			// already null.
			if(bukkitworld != null)
			{
	    		return false;
	    	}
			else return true;
		}
	    final boolean isLoaded()
	    {
	    	if(bukkitworld != null)
	    		return true;
	    	else return false;
	    }
	    final int getTeamCount()
	    {
	    	return teams.size();
	    }
	    final TeamData getTeamByIndex(int index)
	    {
	    	return teams.get(index);
	    }
	    
	    final TeamData getTeamByName(String teamname)
	    {
	    	int length = teams.size();
	    	for(int i = 0;i < length;i++)
	        {
	        	if(teamname.equalsIgnoreCase(teams.get(i).getName()))
	        	{
	        		return teams.get(i);
	        	}
	        }
	    	return null;
	    }
	    
	    final Location getLobbySpawn()
	    {
	    	return lobbylocation;
	    }
	    
	    /**
	     * Reads each key in turn and returns false if a required value is missing or invalid.
	     * Missing LobbyLocation, FlagCaps and TeamCount get a placeholder written and fail.
	     * Missing FlagUpdateInterval, FlagDroppedTickLimit and FlagRespawnTicks get defaults of 1,
	     * 200 and 100 written and do not fail. The teams list is then rebuilt from scratch, and
	     * saveConfig persists any placeholders or defaults.
	     */
	    final boolean ReloadSettings(final boolean verbose)
	    {
			boolean success = true;
			try
			{
		    	String value = tc.getStringValue("LobbyLocation");
		    	if(value != null)
		    	{
		    		// Locations are tied to bukkitworld as it is now, which is null when this runs
		    		// from the constructor.
		    		lobbylocation = CTFPLUGIN.parseLocation(value, bukkitworld);
		    	}
				else
				{
					tc.setStringValue("LobbyLocation", "null");
					lobbylocation = null;
					success = false;
					if(verbose) System.out.println("Map '" + name + "' load operation error: 'LobbyLocation' is not valid.");
				}
			}
			catch(CTFPLUGIN.LocationParseException e)
			{
				lobbylocation = null;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'LobbyLocation' is not valid.");
			}
			try
			{
		    	String value = tc.getStringValue("FlagCaps");
				if(value != null)
				{
					flag_caps = Integer.parseInt(value);
					if(flag_caps < 1)
					{
						if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagCaps' is not valid.");
					}
				}
				else
				{
					tc.setStringValue("FlagCaps", "-1");
					flag_caps = -1;
					success = false;
					if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagCaps' is not valid.");
				}
			}
			catch(NumberFormatException e)
			{
				flag_caps = -1;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagCaps' is not valid.");
			}
			try
			{
		    	String value = tc.getStringValue("FlagUpdateInterval");
		    	if(value != null)
				{
		    		flag_updateinterval = Integer.parseInt(value);
					if((flag_updateinterval < 1))
					{
						success = false;
						if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagUpdateInterval' is not valid.");
					}
				}
				else
				{
					flag_updateinterval = 1;
					tc.setStringValue("FlagUpdateInterval", "1");
				}
			}
			catch(NumberFormatException e)
			{
				flag_updateinterval = -1;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagUpdateInterval' is not valid.");
			}
			try
			{
		    	String value = tc.getStringValue("FlagDroppedTickLimit");
		    	if(value != null)
				{
		    		flag_removedropticks = Integer.parseInt(value);
					if(flag_removedropticks < 0)
					{
						success = false;
						if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagDroppedTickLimit' is not valid.");
					}
				}
				else
				{
					flag_removedropticks = 200;
					tc.setStringValue("FlagDroppedTickLimit", "200");
				}
			}
			catch(NumberFormatException e)
			{
				flag_removedropticks = -1;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagDroppedTickLimit' is not valid.");
			}
			try
			{
		    	String value = tc.getStringValue("FlagRespawnTicks");
		    	if(value != null)
				{
		    		flag_respawnticks = Integer.parseInt(tc.getStringValue("FlagRespawnTicks"));
					if(flag_respawnticks < 0)
					{
						success = false;
						if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagRespawnTicks' is not valid.");
					}
				}
				else
				{
					flag_respawnticks = 100;
					tc.setStringValue("FlagRespawnTicks", "100");
				}
			}
			catch(NumberFormatException e)
			{
				flag_respawnticks = -1;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'FlagRespawnTicks' is not valid.");
			}
			try
			{
		    	String value = tc.getStringValue("TeamCount");
		    	if(value != null)
				{
		    		teamCount = Integer.parseInt(value);
					if(teamCount < 2)
					{
						success = false;
						if(verbose) System.out.println("Map '" + name + "' load operation error: 'TeamCount' is not valid.");
					}
				}
				else
				{
					tc.setStringValue("TeamCount", "-1");
					teamCount = 0;
					success = false;
					if(verbose) System.out.println("Map '" + name + "' load operation error: 'TeamCount' is not valid.");
				}
			}
			catch(NumberFormatException e)
			{
				teamCount = 0;
				success = false;
				if(verbose) System.out.println("Map '" + name + "' load operation error: 'TeamCount' is not valid.");
			}
			
			TeamData teamdata;
			Location spawn, flag;
			// This local name hides the field, which is why the messages below use this.name for
			// the map.
			String name, itri, value;
			byte flagdata;
			// Old team entries are dropped first; with teamCount 0 or invalid the list stays
			// empty.
			teams.clear();
			if(teamCount > 0)
			{
				for(int i = 0;i < teamCount;i++)
				{
					try
					{
						itri = Integer.toString(i);
						
						try
						{
							// Team keys are indexed from 0, e.g. the second team's spawn is read
							// from "Teams.1.locations.spawn".
							value = tc.getStringValue("Teams." + itri + ".locations.spawn");
					    	if(value != null)
							{
					    		spawn = CTFPLUGIN.parseLocation(value, bukkitworld);
							}
							else
							{
								tc.setStringValue("Teams." + itri + ".locations.spawn", "null");
								spawn = null;
								success = false;
								if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + "locations.spawn' is not valid.");
							}
						}
						catch(CTFPLUGIN.LocationParseException e)
						{
							spawn = null;
							success = false;
							if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + "locations.spawn' is not valid.");
						}
						
						try
						{
							value = tc.getStringValue("Teams." + itri + ".locations.flag");
							if(value != null)
							{
								flag = CTFPLUGIN.parseLocation(value, bukkitworld);
							}
							else
							{
								tc.setStringValue("Teams." + itri + ".locations.flag", "null");
								flag = null;
								success = false;
								if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + "locations.flag' is not valid.");
							}
						}
						catch(Exception e)
						{
							flag = null;
							success = false;
							if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + "locations.flag' is not valid.");
						}
						
						try
						{
							name = tc.getStringValue("Teams." + itri + ".name");
							if(name == null)
							{
								// The name made here is written back into the config, so the next
								// reload reads it instead of making a new one.
								name = "Team-" + Team.getNextIndex();
								tc.setStringValue("Teams." + itri + ".name", name);
								success = false;
								if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + ".name' is not valid. Value assigned: " + name);
							}
						}
						catch(Exception e)
						{
							name = "Team-" + Team.getNextIndex();
							success = false;
							if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + ".name' is not valid. Value assigned: " + name);
						}
						
						// Stays -1 when the value is missing or does not parse; Byte.parseByte
						// accepts only -128 to 127, so "300" throws and keeps -1.
						flagdata = -1;
						
						try
						{
					    	value = tc.getStringValue("Teams." + itri + ".flagdata");
							if(value != null)
							{
				    			flagdata = Byte.parseByte(value);
							}
							else
							{
								tc.setStringValue("Teams." + itri + ".flagdata", "-1");
								success = false;
								if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + ".flagdata' is not valid.");
							}
						}
						catch(NumberFormatException e)
						{
							success = false;
							if(verbose) System.out.println("Map '" + this.name + "' load operation error: 'Teams." + itri + ".flagdata' is not valid.");
						}

						// A team is still added when its fields failed to load, so the list size
						// follows teamCount and allTeamsValid rejects the incomplete team.
						teamdata = new TeamData(name, flag, spawn, flagdata);
						
						teams.add(teamdata);
					}
					catch(Exception e)
					{
						success = false;
						if(verbose) e.printStackTrace(System.out);
					}
				}
			}
			
			tc.saveConfig();
			return success;
	    }
	    /**
	     * Writes the in-memory settings back to the config and reports each invalid field to the
	     * sender in yellow. Invalid values are still written, so the file reflects memory. The
	     * final status line is green only when every field passed. An unexpected exception aborts
	     * before saveConfig, leaving the file unwritten.
	     */
	    final void SaveNewSettings(CommandSender sender)
	    {
    		boolean success = true;
    		try
    		{
				try
				{
					// A null lobbylocation throws NullPointerException here, which the catch below
					// turns into a "null" entry.
					tc.setStringValue("LobbyLocation",CTFPLUGIN.locationToString(lobbylocation.getX(), lobbylocation.getY(), lobbylocation.getZ(), lobbylocation.getYaw(), lobbylocation.getPitch()));
				}
				catch(NullPointerException e)
			    {
					sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: NullPointerException: 'LobbyLocation' field is empty.");
					tc.setStringValue("LobbyLocation", "null");
					success = false;
			    }
				if(flag_caps < 1)
				{
					sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Invalid value for FlagCaps");
					// A cap below 1 is normalised to -1 before it is written.
					flag_caps = -1;
					success = false;
				}
				tc.setStringValue("FlagCaps", Integer.toString(flag_caps));
				if(flag_updateinterval < 1)
				{
					sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Invalid value for FlagUpdateInterval");
					success = false;
				}
				tc.setStringValue("FlagUpdateInterval", Integer.toString(flag_updateinterval));
				if(flag_removedropticks < 0)
				{
					sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Invalid value for FlagDroppedTickLimit");
					success = false;
				}
				tc.setStringValue("FlagDroppedTickLimit", Integer.toString(flag_removedropticks));
				if(flag_respawnticks < 0)
				{
					sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Invalid value for FlagRespawnTicks");
					success = false;
				}
				tc.setStringValue("FlagRespawnTicks", Integer.toString(flag_respawnticks));
				boolean saveteamdata = true;
				
				try
			    {
			    	// Team entries are written only when at least two teams are configured;
			    	// otherwise TeamCount is stored as -1 and the team loop is skipped.
			    	if(teamCount > 1)
			    	{
			    		tc.setStringValue("TeamCount", Integer.toString(teamCount));
			    	}
			    	else
			    	{
			    		saveteamdata = false;
			    		sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: IllegalArgumentException: 'TeamCount' field is negative.");
			    		tc.setStringValue("TeamCount", "-1");
			    		success = false;
			    	}
			    }
			    catch(NullPointerException e)
			    {
			    	saveteamdata = false;
			    	sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: NullPointerException: 'TeamCount' field is empty.");
			    	tc.setStringValue("TeamCount", "-1");
			    	success = false;
			    }
				if(saveteamdata)
				{
					String itri;
					TeamData itrteam = null;
					// The loop runs over the list size, which setTeamCount and ReloadSettings keep
					// equal to teamCount.
					for(int i = 0;i < teams.size();i++)
					{					
						itri = Integer.toString(i);
						try
						{
							itrteam = teams.get(i);
						}
						catch(IndexOutOfBoundsException ex)
						{
							continue;
						}
						try
						{
							tc.setStringValue("Teams." + itri + ".name", itrteam.getName());
						}
						catch (NullPointerException ex)
					    {
							sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Team '" + itrteam.getName() + "' is missing name.");
							// This fallback name uses the map's id, not the team index.
							tc.setStringValue("Teams." + itri + ".name", "Team-" + id);
							success = false;
					    }
						try
						{
							if(itrteam.getFlagData() >= 0)
							{
								tc.setStringValue("Teams." + itri + ".flagdata", String.valueOf(itrteam.getFlagData()));
							}
							else
							{
								sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Team '" + itrteam.getName() + "' has invalid flag data.");
								tc.setStringValue("Teams." + itri + ".flagdata", "-1");
								success = false;
							}
						}
						catch(NullPointerException e)
						{
							sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Team '" + itrteam.getName() + "' is missing flag data.");
							tc.setStringValue("Teams." + itri + ".flagdata", "-1");
							success = false;
						}
						try
						{
							tc.setStringValue("Teams." + itri + ".locations.spawn", CTFPLUGIN.locationToString(itrteam.getSpawn().getX(), itrteam.getSpawn().getY(), itrteam.getSpawn().getZ(), itrteam.getSpawn().getYaw(), itrteam.getSpawn().getPitch()));
						}
						catch (NullPointerException ex)
					    {
							sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Team '" + itrteam.getName() + "' is missing spawn location.");
							tc.setStringValue("Teams." + itri + ".locations.spawn", "null");
							success = false;
					    }
						try
						{
							// Only the flag position is kept, so yaw and pitch are always stored
							// as 0.
							tc.setStringValue("Teams." + itri + ".locations.flag", CTFPLUGIN.locationToString(itrteam.getFlag().getX(), itrteam.getFlag().getY(), itrteam.getFlag().getZ(), 0.0, 0.0));
						}
						catch (NullPointerException ex)
					    {
					    	sender.sendMessage(ChatColor.YELLOW + "Save operation [" + name + "]: Team '" + itrteam.getName() + "' is missing flag location.");
					    	tc.setStringValue("Teams." + itri + ".locations.flag", "null");
					    	success = false;
					    }
					}
				}
				if(success)
					sender.sendMessage(ChatColor.BLUE + "Save operation [" + name + "]: Save Completed; Map Config Status: " + ChatColor.RESET + ChatColor.GREEN + "Valid");
				else sender.sendMessage(ChatColor.BLUE + "Save operation [" + name + "]: Save Completed; Map Config Status: " + ChatColor.RESET + ChatColor.RED + "Invalid");
				
				tc.saveConfig();
    		}
    	    catch(Exception e)
    	    {
    	    	sender.sendMessage(ChatColor.RED + "Save operation [" + name + "]: Save Aborted; Exception occured during save operation.");
    	    	e.printStackTrace(System.out);
    	    }
	    }
	    /**
	     * Negative counts are ignored. Otherwise the list is trimmed or padded with empty
	     * TeamData, e.g. 4 teams with count 2 clears subList(2, 4) and leaves two, while count 5
	     * adds three blank teams.
	     */
	    final void setTeamCount(int count)
	    {
	    	if(count >= 0)
	    	{
	    		teamCount = count;
	    		if(teams.size() > teamCount)
	    		{
	    			if(teamCount > 0)
			    		teams.subList(teamCount, teams.size()).clear();
	    			else teams.clear();
	    		}
	    		else if((teams.size() < teamCount))
		    	{
	    			int amount = teamCount - teams.size();
		    		for(int i = 0;i < amount;i++)
		    		{
		    			teams.add(new TeamData());
		    		}
		    	}
	    	}
	    }
	    
	    final void setLobbyLocation(Location location)
	    {
	    	setLobbyLocation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
	    }
	    final void setLobbyLocation(double x, double y,double z)
	    {
	    	setLobbyLocation(x, y, z, 0.0F, 0.0F);
	    }
	    /**
	     * When a lobby already exists it is changed in place, so it keeps its original world and
	     * any reference from getLobbySpawn sees the new coordinates.
	     */
	    final void setLobbyLocation(double x, double y, double z, float yaw, float pitch)
	    {
	    	if(lobbylocation == null)
	    		lobbylocation = new Location(bukkitworld, x, y, z, yaw, pitch);
	    	lobbylocation.setX(x);
	    	lobbylocation.setY(y);
	    	lobbylocation.setZ(z);
	    	lobbylocation.setYaw(yaw);
	    	lobbylocation.setPitch(pitch);
	    }
	    
	    /**
	     * The world reference is cleared even when the forced unload reports failure, so the map
	     * no longer counts as loaded either way.
	     */
	    final void dispose()
	    {
	    	if(teams != null)
	    	{
	    		teams.clear();
	    	}
	    	if(!unload(true))
	    	{
	    		bukkitworld = null;
	    	}
	    }
		/**
		 * Any exception from a team, such as a null entry, counts as invalid. An empty list
		 * passes, but isSetup also requires at least two teams.
		 */
		private final boolean allTeamsValid()
	    {
	    	int count = teams.size();
	    	for(int i = 0;i < count;i++)
	    	{
	    		try
	    		{
	    			if(!teams.get(i).isValid())
	    			{
	    				return false;
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			return false;
	    		}
	    	}
	    	return true;
	    }
		
		/**
		 * The id comes from the outer counter. The world name and config directory are "CTF\maps\"
		 * ("CTF/maps/" on Linux) plus the map name, and the file is the map name plus ".mapcfg".
		 */
		private CTFMap(String mapname)
		{
			// The world is named by its path under the maps folder, so Bukkit opens the existing
			// map folder rather than a new world.
			worldcreator = new WorldCreator(MapManager.mapfolder + File.separator + mapname);
			tc = new TinyConfig(MapManager.mapfolder + File.separator + mapname, mapname + ".mapcfg");

		    // The config file is created before the settings are read, so ReloadSettings has a
		    // file to write placeholders into.
		    tc.createConfigFile();
		    
		    id = staticid++;
		    name = mapname;
			
			// Config errors are printed instead of thrown, so a broken file still gives a map that
			// loads with failing settings.
			tc.setExceptionAction(new TinyConfig.ExceptionAction()
			{				
				@Override
				public void ExceptionOccured(Exception e)
				{
					e.printStackTrace();
				}
			});

			this.ReloadSettings(true);
		}
	}
}
