// Stand-in for the Knox framework's enterprise device manager, which only a Samsung device has.
package android.app.enterprise;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The "enterprise_policy" service: the active admin is the platform's first active device admin.
 */
public class EnterpriseDeviceManager {
    private final Context mContext;

    public EnterpriseDeviceManager(Context context) {
        mContext = context;
    }

    public ComponentName getActiveAdminComponent() {
        List<ComponentName> admins = ((android.app.admin.DevicePolicyManager) mContext
                .getSystemService(Context.DEVICE_POLICY_SERVICE)).getActiveAdmins();
        return admins == null || admins.isEmpty() ? null : admins.get(0);
    }
}
