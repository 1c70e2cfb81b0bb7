// Stand-in for the Knox framework class EnterpriseVpnConnection, which only a Samsung device has.
package android.app.enterprise;

public class EnterpriseVpnConnection {
}
