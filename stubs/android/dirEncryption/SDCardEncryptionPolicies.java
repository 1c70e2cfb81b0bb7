// Stand-in for Samsung's SD card encryption policy values, which only a Samsung device has.
package android.dirEncryption;

public class SDCardEncryptionPolicies {
    public int mEnc;
}
