// Stand-in for MySpeed Server's MySpeedClient: the client of one request, and its permission check.
package myspeedserver.server;

import java.util.Vector;

public class MySpeedClient
{
    // 0 when one of the groups' Integer bit masks has the asked bit, else 403
    public int doPermission(Vector groupPermissions, String url, int permission)
    {
        for (int i = 0; groupPermissions != null && i < groupPermissions.size(); i++)
        {
            if ((((Integer) groupPermissions.elementAt(i)).intValue() & permission) != 0)
                return 0;
        }
        return 403;
    }
}
