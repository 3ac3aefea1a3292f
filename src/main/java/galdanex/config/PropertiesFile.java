package galdanex.config;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * A thin wrapper around java.util.Properties that adds defaults and integer parsing.
 */
public class PropertiesFile {
	
	private Properties props;
	
	{
		props = new Properties();
	}
	
	/**
	 * @param filePath The full path to the properties file
	 * @return true if the file was loaded, false otherwise
	 */
	public boolean loadPropertyFile(String filePath){
		// Any failure to open or read the file turns into false instead of an exception.
		try {
			FileInputStream fis = new FileInputStream(filePath);
			// Properties.load on an InputStream decodes the file as ISO-8859-1.
			this.props.load(fis);
			return true;
		} catch (Exception ex){
			return false;
		}
	}
	
	/**
	 * @param propertyName 		The property name, e.g threadpool.size
	 * @param defaultValue		The value you want to return if no cases of
	 * 							propertyName is found
	 * @return a string value of what was put in
	 */
	public String get(String propertyName, String defaultValue){
		// The default applies only when the key is absent. A key with an empty value returns "".
		return this.props.getProperty(propertyName, defaultValue);
	}
	
	/**
	 * @param propertyName 	The property name, e.g threadpool.size
	 * @return the property value, or null if it is not present
	 */
	public String get(String propertyName){
		return get(propertyName, null);
	}
	
	/**
	 * Same a {@link PropertiesFile#get(String, String)} with the 
	 * exception that it will attempt to return an integer
	 * 
	 * @param propertyName	The property name, e.g threadpool.size
	 * @param defaultValue	The value you want to return if propertyName
	 * 						is not present or not a number
	 * @return the integer value of the property
	 */
	public int getInt(String propertyName, int defaultValue){
		try {
			// A missing key passes null to parseInt, which throws NumberFormatException, so the
			// default is returned. A value with trailing spaces, such as "30 ", also falls back to
			// the default.
			return Integer.parseInt(get(propertyName));
		} catch(NumberFormatException ex){
			return defaultValue;
		}
	}

	/**
	 * Overload of {@link PropertiesFile#getInt(String, int)}
	 * @param propertyName	The property name, e.g threadpool.size
	 * @return the integer value of the property
	 */
	public int getInt(String propertyName){
		return getInt(propertyName, 0);
	}
	
	/**
	 * @return The number of elements present in the loaded property file
	 */
	public int size(){
		return this.props.size();
	}
	
}
