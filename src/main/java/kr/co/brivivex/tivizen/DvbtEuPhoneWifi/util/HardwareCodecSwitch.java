/*
 * Stores a hardware-codec on/off setting as the presence of an empty marker file in a fixed
 * directory on external storage. on() creates the directory and the file, off() deletes the file,
 * and state() reports whether it exists, so the setting lasts across restarts. Each public call
 * first runs initializeHardwareSwitch, which only sets a static flag on the first call.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import java.io.File;
import java.io.FileOutputStream;

public class HardwareCodecSwitch {
    private static final String   CONFIGURATION_DIR_PATH = "/mnt/sdcard/TivizenAndroidPhoneConfiguration/";
    private static final String   CONFIGURATION_HW_CODEC_FILE_NAME = "useHWCodec.txt";
    
    private static boolean isInitialized = false;
    
    /**
     * Returns true only on the first call in the process; later calls return false and change
     * nothing.
     */
    private static boolean initializeHardwareSwitch()
    {
        boolean needInitialization = true;
        
        if(true == isInitialized)
        {
            needInitialization = false;
        }
        else
        {
            isInitialized = true;
        }
        
        return needInitialization;
    }
    
    public static boolean on()
    {
        initializeHardwareSwitch();

        boolean result = false;
        
        result = makeHardwareCodecConfigurationFile();
        
        return result;
    }
    
    public static boolean off()
    {
        initializeHardwareSwitch();
        
        boolean result = false;
        
        result = removeHardwareCodecConfigurationFile();
        
        return result;
    }
    
    public static boolean state()
    {
        initializeHardwareSwitch();
        
        File configurationFile = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_HW_CODEC_FILE_NAME);
        
        return configurationFile.exists();
    }
    
    private static boolean makeHardwareCodecConfigurationFile()
    {
        boolean result = false;
        
        File configurationDir = new File(CONFIGURATION_DIR_PATH);
        
        // mkdirs() runs only when the directory is missing; if it also fails, no file is written
        // and false is returned.
        if((true == configurationDir.exists()) || (true == configurationDir.mkdirs()))
        {
            try 
            {
                FileOutputStream fos = new FileOutputStream(CONFIGURATION_DIR_PATH + CONFIGURATION_HW_CODEC_FILE_NAME);
    
                fos.close();
                
                result = true;
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
        
        return result;
    }
    
    private static boolean removeHardwareCodecConfigurationFile()
    {        
        File configurationFile = new File(CONFIGURATION_DIR_PATH + CONFIGURATION_HW_CODEC_FILE_NAME);
        
        // delete() returns false when the file is already absent, so off() then reports failure.
        return configurationFile.delete();
    }
}
