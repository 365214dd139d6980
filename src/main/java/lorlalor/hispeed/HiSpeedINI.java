/*
 * Exposes the HiSpeed.MaxTransferMB setting through the inherited INI getValue and setValue,
 * passing 100 as the default.
 */
package lorlalor.hispeed;

import myspeedserver.server.INI;

public class HiSpeedINI extends INI{
    public static int getMaxTransferMB()
    {
        return getValue("HiSpeed.MaxTransferMB", 100);
    }
    
    public static void setMaxTransferMB(int maxTransferMB)
    {
        setValue("HiSpeed.MaxTransferMB", maxTransferMB);
    }
    
    
}
