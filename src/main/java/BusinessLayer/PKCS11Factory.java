package BusinessLayer;

import GUILayer.CommonGUIParameters;

import java.util.logging.Level;

import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;

/**
 * Loads, once, the PKCS#11 library that the settings file names.
 */
public class PKCS11Factory {

    private static PKCS11 instance;
    private static boolean tried;

    /** The loaded library, null when it can't be loaded. */
    public static synchronized PKCS11 getInstance() {
        if (!tried) {
            tried = true;
            try {
                CK_C_INITIALIZE_ARGS args = new CK_C_INITIALIZE_ARGS();
                args.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
                instance = PKCS11.getInstance(InitializationFile.getPKCS11Library(), "C_GetFunctionList", args, false);
            } catch (Throwable ex) {
                CommonGUIParameters.logger.log(Level.SEVERE, ex.toString());
            }
        }
        return instance;
    }
}
