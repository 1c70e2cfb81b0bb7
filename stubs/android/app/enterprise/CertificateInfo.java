// Stand-in for the Knox framework class CertificateInfo, which only a Samsung device has.
package android.app.enterprise;

public class CertificateInfo {
}
