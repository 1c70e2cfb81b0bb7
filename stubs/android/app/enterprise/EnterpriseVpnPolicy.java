// Stand-in for the Knox framework class EnterpriseVpnPolicy, which only a Samsung device has.
package android.app.enterprise;

public class EnterpriseVpnPolicy {
}
