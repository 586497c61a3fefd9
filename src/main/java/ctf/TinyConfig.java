/*
 * Wraps a YAML file kept in a folder under the working directory. The constructor creates the
 * folder and an empty file when missing, then loads it. Getters and setters act on the in-memory
 * configuration, and nothing reaches disk until saveConfig. Every method catches its exceptions
 * and passes them to the optional ExceptionAction, which stays null until setExceptionAction is
 * called.
 */
package ctf;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

class TinyConfig {
static final String homeDir = System.getProperty("user.dir");
private final File file;
private final YamlConfiguration config;
private ExceptionAction ea = null;

public TinyConfig(String localfoldername, String filename) {
	// The path uses the system's separators under the working directory.
	final String dirpath = homeDir + File.separator + localfoldername + File.separator;
		this.file = new File(dirpath, filename);
		if (!file.exists()) {//write the config
			try {
				if (new File(dirpath).mkdirs()) {
				file.createNewFile();
				}
			}catch (IOException ex) {
				if (this.ea != null) {
					this.ea.ExceptionOccured(ex);
				}
			}
		}
		this.config = YamlConfiguration.loadConfiguration(file);
}

public void createConfigFile() {
	try {
		this.file.createNewFile();
	}catch (final Exception ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
	}
}

public boolean contains(String path) {
	try {
		return this.config.contains(path);
	}catch (final Exception ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
	}
	// When contains throws, the failure is reported and true is returned.
	return true;
}

public String getStringValue(String path) {
	try {
		if (!this.config.contains(path)) {
			return null;
		}
		return this.config.getString(path);
	}catch (final Exception ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
		return null;
	}
}

public void addDefaultStringValue(String path, String value) {
	try {
	// Writes only when the path is absent, so a value already in the file survives.
	if (!this.config.contains(path)) {
	this.setStringValue(path, value);
	}
	}catch (final Exception ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
	}
}

public void setStringValue(String path, String value) {
	try {
	// The value is stored both as the path's default and as its set value.
	this.config.addDefault(path, value);
	this.config.set(path, value);
	}catch (final Exception ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
	}
}

public void setExceptionAction(ExceptionAction exceptionaction) {
	this.ea = exceptionaction;
}

public void saveConfig() {
	try {
		this.config.save(file);
	}catch (IOException ex) {
		if (this.ea != null) {
			this.ea.ExceptionOccured(ex);
		}
	}
}

interface ExceptionAction {
public void ExceptionOccured(Exception ex);
}
}
