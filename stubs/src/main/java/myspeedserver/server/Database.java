// Stand-in for MySpeed Server's database: stored tests as db/<serverID>/<detailID>.txt under the server's folder.
package myspeedserver.server;

import java.io.File;
import java.io.IOException;

public class Database
{
    public DetailFile getDetailFile(long detailID, int serverID)
    {
        File f = new File(new File(new File(Boot.getHomeDir(), "db"), "" + serverID), detailID + ".txt");
        try
        {
            return f.isFile() ? new DetailFile(f) : null;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
