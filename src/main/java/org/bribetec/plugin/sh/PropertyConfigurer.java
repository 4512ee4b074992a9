/*
 * Spring placeholder configurer that loads the usual properties, then adds the default section of
 * the classpath file datasource.ini.
 */
package org.bribetec.plugin.sh;

import java.io.IOException;
import java.util.Properties;

import org.bribetec.util.IniUtil;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class PropertyConfigurer extends PropertyPlaceholderConfigurer {

	@Override
	public void loadProperties(Properties props) throws IOException {
		super.loadProperties(props);
		// Added after super, so ini entries override same-named keys.
		props.putAll(IniUtil.getTitle(PropertyConfigurer.class.getResourceAsStream("/datasource.ini")).get("default"));
	}
}
