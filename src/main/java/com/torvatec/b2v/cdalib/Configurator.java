/*
 * Holds library settings loaded once from `cdalib.properties` in the app's assets, plus a few
 * device facts. The first `getInstance` call reads the file through `ContextHolder`, so
 * `ContextHolder.setContext` must have run before then, or `getContext` throws
 * `IllegalStateException`. It then requires the file's `Version` entry to equal `CDALIB_VERSION`
 * and takes the initial log level from the file. Host, port, password-mask and proxy getters
 * return a runtime override when one was set through a setter, and otherwise fall back to the file
 * value. The device id is fetched lazily and cached for the lifetime of the instance.
 */
package com.torvatec.b2v.cdalib;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.torvatec.b2v.cdalib.exception.TechnicalException;
import com.torvatec.b2v.cdalib.logging.Level;
import com.torvatec.b2v.cdalib.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

/**
 * The Configurator class provides access to all properties used by the library.
 * These properties are mainly read from a properties file included in .apk
 * archive.
 * <p>
 * In addition the Configurator provides access to some selected device
 * properties.
 * 
 */
public final class Configurator {

    /**
     * Must exactly equal the `Version` entry of the properties file; for example, a file stating
     * 1.4.0 makes construction fail with `PROPERTIES_FILE_VERSION_MISMATCH`.
     */
    public static final String CDALIB_VERSION = "1.4.1";

    public static final String VERSION = "Version";

    // Logging section
    public static final String LOGGING_ENABLE_CONSOLE_LOGGING = "Logging.EnableConsoleLogging";

    public static final String LOGGING_LOG_LEVEL = "Logging.LogLevel";

    public static final String LOGGING_LOG_RECORD_LIMIT = "Logging.LogRecordLimit";

    public static final String LOGGING_CONTEXT = "CDaLib";

    // Service section
    public static final String SERVICES_B2V_COM_HOST = "Services.B2VCOMHost";

    public static final String SERVICES_B2V_COM_PORT = "Services.B2VCOMPort";

	public static final String SERVICES_CONNECTION_TIMEOUT = "Services.ConnectionTimeout";

    public static final String SERVICES_PROXY_HOST = "Services.ProxyHost";

    public static final String SERVICES_PROXY_PORT = "Services.ProxyPort";

    public static final String SERVICES_PROXY_USERNAME = "Services.ProxyUsername";

    public static final String SERVICES_PROXY_PASSWORD = "Services.ProxyPassword";

    public static final String SERVICES_SAVED_USERNAME = "Services.SavedUsername";

    public static final String SERVICES_SAVED_PASSWORD = "Services.SavedPassword";

    public static final String SERVICES_SAVED_PROXY_HOST = "Services.SavedProxyHost";

    public static final String SERVICES_SAVED_PROXY_PORT = "Services.SavedProxyPort";

    public static final String SERVICES_SAVED_PROXY_USERNAME = "Services.SavedProxyUsername";

    public static final String SERVICES_SAVED_PROXY_PASSWORD = "Services.SavedProxyPassword";

    public static final String SERVICES_SMARTPHONE_PATH = "Services.SmartphonePath";

    public static final String SERVICES_REGISTER_USER_PATH = "Services.RegisterUserPath";

    public static final String SERVICES_PASSWORD_MASK = "Services.PasswordMask";

    public static final String SERVICES_SMARTPHONE_VIN = "Services.SmartphoneVin";
    
    public static final String SERVICES_LOG_IMPORT_PATH = "Services.LogImportPath";

    public static final String CLASS_MAPPING_COMMANDDISPATCHER_CLASS = "ClassMapping.CommandDispatcherClass";

    public static final String CLASS_MAPPING_COMMANDDISPATCHERMCV_CLASS = "ClassMapping.CommandDispatcherMCVClass";

    public static final String CLASS_MAPPING_AUTHMANAGER_CLASS = "ClassMapping.AuthManager";

    public static final String CLASS_MAPPING_HTTPCONNECTIONMANAGER_CLASS = "ClassMapping.HTTPConnectionManagerClass";

    public static final String CLASS_MAPPING_DATAMAPPER_CLASS = "ClassMapping.DataMapperClass";

    public static final String DEFAULT_IMAGE_FILE = "Image.DefaultImageFile";

    public static final String IMAGE_VIEW = "Image.View";

    public static final String IMAGE_WIDTH = "Image.Width";

    public static final String IMAGE_HEIGHT = "Image.Height";

    public static final String IMAGE_BACKGROUND = "Image.Background";

    private static final String PROPERTIES_FILENAME = "cdalib.properties";

    /**
     * Number of decimal digits produced by `generateRandomDeviceID`.
     */
    private static final int DEVICE_ID_LENGTH = 15;

    /**
     * A reported device id equal to this value is treated like a missing one and replaced by a
     * random id.
     */
    private static final String EMULATOR_DEVICE_ID = "000000000000000";

    /**
     * Created lazily by `getInstance`; it stays null after a failed construction, so a later call
     * tries loading again.
     */
    private static Configurator instance;

    private final Properties properties;

    private String deviceId;

    private Level currentLogLevel;

    /**
     * This and the following nullable fields are runtime overrides; null means the getters read
     * the properties file instead.
     */
    private String b2vCOMHost = null;

    private String pwdMask = null;

    private Integer b2vCOMPort = null;

    private String currentProxyHost = null;

    private String currentProxyUsername = null;

    private String currentProxyPassword = null;

    private Integer currentProxyPort = null;

    /**
     * Private so the only way in is `getInstance`; any read or version failure surfaces as
     * `TechnicalException` and no instance is stored.
     */
    private Configurator() throws TechnicalException {
        
        this.properties = new Properties();
        try {
            final InputStream is = IOUtils.openAssetFile(PROPERTIES_FILENAME,
                    ContextHolder.getContext());
            this.properties.load(is);
            is.close();
        } catch (final IOException e) {
            throw new TechnicalException(
                    TechnicalException.Reason.PROPERTIES_FILE_READING_FAILED,
                    e);
        }
        // Runs before the log level is read, so a file of the wrong version is rejected before any
        // of its values are used.
        versionSanityCheck();
        //init logging level
        this.currentLogLevel = Level.valueOf(getStringProperty(LOGGING_LOG_LEVEL));
    }

    /**
     * Synchronized so that concurrent first calls construct and load the file only once.
     */
    public static synchronized Configurator getInstance()
            throws TechnicalException {
        if (instance == null) {
            instance = new Configurator();
        }
        return instance;
    }

    private void versionSanityCheck() throws TechnicalException {
        final String propertiesVersion = getStringPropertyOrThrow(VERSION);
        if (!propertiesVersion.equals(CDALIB_VERSION)) {
            throw new TechnicalException(
                    TechnicalException.Reason.PROPERTIES_FILE_VERSION_MISMATCH,
                    "Expected " + CDALIB_VERSION + " but found "
                            + propertiesVersion);
        }
    }

    /**
     * Returns null for a missing key instead of throwing; use `getStringPropertyOrThrow` when
     * absence must be an error.
     */
    public String getStringProperty(final String key) {
        return this.properties.containsKey(key) ? this.properties
                .getProperty(key) : null;
    }

    public String getStringPropertyOrThrow(final String key)
            throws TechnicalException {
        if (!this.properties.containsKey(key)) {
            throw new TechnicalException(
                    TechnicalException.Reason.PROPERTY_NOT_FOUND,
                    "Missing property: " + key);
        }
        return this.properties.getProperty(key);
    }

    /**
     * Yields null both when the key is missing and when the value does not parse;
     * `Integer.valueOf` does not trim, so a value of "8080 " with a trailing space gives null
     * rather than 8080.
     */
    public Integer getIntegerProperty(final String key) {
        Integer value = null;
        if (this.properties.containsKey(key)) {
            try {
                value = Integer.valueOf(this.properties.getProperty(key));
            } catch (final NumberFormatException e) {
                // Swallow exception
            }
        }
        return value;
    }

    /**
     * Same null-on-missing-or-invalid rule as `getIntegerProperty`; for example, "1.5" gives 1.5
     * and "abc" gives null.
     */
    public Double getDoubleProperty(final String key) {
        Double value = null;
        if (this.properties.containsKey(key)) {
            try {
                value = Double.valueOf(this.properties.getProperty(key));
            } catch (final NumberFormatException e) {
                // Swallow exception
            }
        }
        return value;
    }

    /**
     * A missing key gives `false`, because `Boolean.valueOf(null)` is false; only "true" in any
     * letter case gives `true`, so "yes" or "1" also give `false`.
     */
    public boolean getBooleanProperty(final String key) {
        return Boolean.valueOf(this.properties.getProperty(key));
    }

    /**
     * Computed on first call and then cached, so a random id stays stable only while this instance
     * lives; it is not written back anywhere.
     */
    public String getDeviceId() {
        if (this.deviceId == null) {
            final TelephonyManager tm = (TelephonyManager) ContextHolder
                    .getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String did = tm.getDeviceId();
            if (did == null || did.equals(EMULATOR_DEVICE_ID)) {
                did = generateRandomDeviceID();
            }
            this.deviceId = did;
        }
        return this.deviceId;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Despite the name, `Locale.toString` returns the full locale tag, such as "de_DE", not just
     * the language code.
     */
    public String getIsoLanguage() {
        return Locale.getDefault().toString();
    }

    public Level getLogLevel() {
        return this.currentLogLevel;
    }

    public String getB2VCOMHost() {
        return this.b2vCOMHost == null ? this.properties
                .getProperty(SERVICES_B2V_COM_HOST) : this.b2vCOMHost;
    }

    /**
     * Goes through `getIntegerProperty`, so a non-numeric port in the file gives null rather than
     * an exception.
     */
    public Integer getB2VCOMPort() {
        return this.b2vCOMPort == null ? getIntegerProperty(SERVICES_B2V_COM_PORT)
                : this.b2vCOMPort;
    }

    /**
     * The mask override is set together with the host override, so setting a host with a null mask
     * makes this fall back to the file mask.
     */
    public String getPasswordMask() {
        return this.pwdMask == null ? this.properties
                .getProperty(SERVICES_PASSWORD_MASK) : this.pwdMask;
    }

    public String getProxyHost() {
        return (this.currentProxyHost == null ? this.properties
                .getProperty(SERVICES_PROXY_HOST) : this.currentProxyHost);
    }

    public Integer getProxyPort() {
        return this.currentProxyPort == null ? getIntegerProperty(SERVICES_PROXY_PORT)
                : this.currentProxyPort;
    }

    public String getProxyUsername() {
        return (this.currentProxyUsername == null ? this.properties
                .getProperty(SERVICES_PROXY_USERNAME) : this.currentProxyUsername);
    }

    public String getProxyPassword() {
        return (this.currentProxyPassword == null ? this.properties
                .getProperty(SERVICES_PROXY_PASSWORD) : this.currentProxyPassword);
    }

    /**
     * The saved values below have no runtime override and always come straight from the file.
     */
    public String getSavedUsername() {
        return this.properties.getProperty(SERVICES_SAVED_USERNAME);
    }

    public String getSavedPassword() {
        return this.properties.getProperty(SERVICES_SAVED_PASSWORD);
    }

    public String getSavedProxyHost() {
        return this.properties.getProperty(SERVICES_SAVED_PROXY_HOST);
    }

    public Integer getSavedProxyPort() {
        return getIntegerProperty(SERVICES_SAVED_PROXY_PORT);
    }

    public String getSavedProxyUsername() {
        return this.properties.getProperty(SERVICES_SAVED_PROXY_USERNAME);
    }

    public String getSavedProxyPassword() {
        return this.properties.getProperty(SERVICES_SAVED_PROXY_PASSWORD);
    }

    /**
     * A null host is ignored entirely, leaving the previous mask in place as well.
     */
    public void setB2VCOMHost(final String b2vCOMHost, final String passwordMask) {
        if (b2vCOMHost != null) {
            this.b2vCOMHost = b2vCOMHost;
            this.pwdMask = passwordMask;
        }
    }

    /**
     * Overrides the configured proxy server. Credentials are only taken over
     * when both username and password are given.
     */
    public void setProxyServer(final String proxyHost,
            final Integer proxyPort, final String proxyUsername,
            final String proxyPassword) {
        // Both host and port are required; if either is null, the whole call is ignored.
        if (proxyHost != null && proxyPort != null) {

            this.currentProxyHost = proxyHost;
            this.currentProxyPort = proxyPort;

            // When credentials are incomplete, the earlier username and password (override or
            // file) stay in effect alongside the new host and port.
            if (proxyUsername != null && proxyPassword != null) {
                this.currentProxyUsername = proxyUsername;
                this.currentProxyPassword = proxyPassword;
            }
        }
    }

    /**
     * A null level is ignored, so the current level is kept.
     */
    public void setLogLevel(final Level level) {
        if (level != null) {
            this.currentLogLevel = level;
        }
    }

    /**
     * Discards any level set through `setLogLevel` and re-reads the file value.
     */
    public void resetLogLevel() {
        this.currentLogLevel = Level.valueOf(getStringProperty(LOGGING_LOG_LEVEL));
    }

    /**
     * Builds 15 independent digits from 0 to 9, so a leading zero is possible.
     */
    private static String generateRandomDeviceID() {
        final StringBuilder builder = new StringBuilder();
        final Random randomizer = new Random();
        for (int i = 0; i < DEVICE_ID_LENGTH; i++) {
            builder.append(randomizer.nextInt(10));
        }
        return builder.toString();
    }
}
