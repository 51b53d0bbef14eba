package org.briteria.framework.persistence.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.briteria.framework.AppProperties;
import org.briteria.framework.AppRuntimeException;
import org.briteria.framework.log.AppLogger;
import org.briteria.framework.util.file.MD5FileUtil;
import org.briteria.framework.util.thread.ThreadImp;

/**
 * <p>
 * Class Name : WatchFileHelper
 * </p>
 * <p>
 * Description: helper for dealing with file
 * </p>
 */
public class WatchFileHelper
{
    private static final AppLogger LOGGER = AppLogger.getInstance(WatchFileHelper.class);

    private static final String USER_NAME = "database.username";
    private static final String PASSWORD = "database.password";
    /**
     * default monitoring time interval is : 30s
     */
    private static final int MONITOR_FILE_INTERVAL = 30000;
    /**
     * save info from file
     */
    private static Properties properties = new Properties();
    /**
     * absolute path of configuration file
     */
    private String fileName;
    /**
     * md5 value for comparing
     */
    private String md5Value;
    /**
     * currently user name
     */
    private String curUserName;
    /**
     * currently password
     */
    private String curPassword;
    /**
     * monitoring time interval : milliseconds
     */
    private int timeInterval;

    /**
     * Constructor with a parameter for fileName
     *
     * @param fileName : configuration file path
     */
    public WatchFileHelper(String fileName)
    {
        LOGGER.debug("WatchFileHelper invoked");
        this.fileName = fileName;
        this.init();
    }

    /**
     * get user name from configuration file
     *
     * @return user name
     */
    public String getUserName()
    {
        // Reads the shared table at call time, so it reflects the latest reload by any instance.
        return properties.getProperty(USER_NAME);
    }

    /**
     * get password from configuration file
     *
     * @return password
     */
    public String getPassword()
    {
        return properties.getProperty(PASSWORD);
    }

    /**
     * inner init method
     */
    private void init()
    {
        LOGGER.debug("init method invoked");
        // Interval is in milliseconds, with MONITOR_FILE_INTERVAL (30000 ms) passed as the
        // fallback.
        this.timeInterval = AppProperties.getAsInt("watchfile_interval", MONITOR_FILE_INTERVAL);
        // Loading must precede reading the credentials below; a missing file or empty name throws
        // here and ends construction.
        this.loadFile();

        try {
            //get currently md5 value
            md5Value = MD5FileUtil.getFileMD5String(new File(this.fileName));
        } catch (Exception e) {
            // A hashing failure is only logged at debug level, so construction goes on with
            // md5Value unset.
            LOGGER.debug("getMd5value exception occurs", e);
        }

        //get currently user name and password
        curUserName = properties.getProperty(USER_NAME);
        curPassword = properties.getProperty(PASSWORD);

        // Both keys are required; a file that loads but lacks either one makes the constructor
        // fail.
        if (null != curUserName && null != curPassword) {
            LOGGER.debug("init method left");
        } else {
            LOGGER.error("can not get userInfos from file,please check your configuration file {}", this.fileName);
            throw new AppRuntimeException("can not get db info from file");
        }
    }

    /**
     * load in configuration file
     */
    private void loadFile()
    {
        LOGGER.debug("loadFile method invoked");
        if (null != this.fileName && !this.fileName.isEmpty()) {
            File file = new File(this.fileName);
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // properties is static, so every instance shares one table; load only adds or
                    // overwrites keys, so a key deleted from the file keeps its last loaded value.
                    properties.load(fis);
                } catch (Exception e) {
                    // Read errors are logged and swallowed, leaving earlier values in place; only
                    // a missing file or a null or empty name throws.
                    LOGGER.error("Exception occurs while loading file");
                } finally {
                    if (null != fis) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            LOGGER.error("Exception occurs while closing file:", e);
                        }
                    }
                }
            } else {
                throw new AppRuntimeException("the file denoted by this abstract pathname not exist");
            }
        } else {
            throw new AppRuntimeException("fileName is null or empty.");
        }
    }

    /**
     * begin the thread for monitoring file
     */
    public void startMonitorFile()
    {
        // Each call starts another monitor thread using the interval set in init.
        new CycleMonitorFile("Monitor file thread", this.timeInterval).start();
    }

    /**
     * <p>
     * Class Name : CycleMonitorFile
     * </p>
     * <p>
     * Description: class for background monitoring file
     * </p>
     */
    private class CycleMonitorFile extends ThreadImp
    {
        public CycleMonitorFile(String threadName, long interval)
        {
            super(threadName, interval);
        }

        @Override
        protected void routine() throws Throwable
        {
            String curMd5Value = MD5FileUtil.getFileMD5String(new File(fileName));
            //if file has been changed
            if (isConfigurationChanged(curMd5Value)) {
                LOGGER.warn("config file has changed");
                //reload file
                loadFile();
                //get currently database info
                if (isDBinfoChanged()) {
                    LOGGER.warn("database infos changed and will reset db pool");
                    //if db infos changed
                    ConnectionFactory.resetPool();
                }
            }
        }

        /**
         * check file info has changed
         *
         * @param curMd5Value currently md5Value
         * @return result of checking
         */
        private boolean isConfigurationChanged(String curMd5Value)
        {
            // Storing the new hash on a mismatch means each edit of the file triggers one reload
            // rather than one per routine run.
            if (!WatchFileHelper.this.md5Value.equals(curMd5Value)) {
                WatchFileHelper.this.md5Value = curMd5Value;
                return true;
            }
            return false;
        }

        /**
         * check database info changed
         *
         * @return result of checking
         */
        private boolean isDBinfoChanged()
        {
            //try to get database db info
            String tempUserName = properties.getProperty(USER_NAME);
            String tempPassword = properties.getProperty(PASSWORD);

            // Both values must equal the recorded ones to skip the pool reset; a change to either
            // resets it, while edits to other keys only reload the table.
            if (tempUserName.equals(WatchFileHelper.this.curUserName)
                    && tempPassword.equals(WatchFileHelper.this.curPassword)) {
                return false;
            }
            // Recorded here so the same credentials do not reset the pool again after a later
            // edit.
            WatchFileHelper.this.curUserName = tempUserName;
            WatchFileHelper.this.curPassword = tempPassword;
            return true;
        }
    }
}
