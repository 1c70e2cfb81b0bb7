// Stand-in for Samsung's SD card encryption manager, which only a Samsung device has.
package android.dirEncryption;

public class DirEncryptionManager {
}
