// Stand-in for MySpeed Server's Boot: the server's folder and its database of stored tests.
package myspeedserver.server;

import java.io.File;

public class Boot
{
    private static final Database m_database = new Database();

    // the server's folder: the system property myspeed.home, else the working directory
    public static File getHomeDir()
    {
        return new File(System.getProperty("myspeed.home", "."));
    }

    public static Database getDatabase()
    {
        return m_database;
    }
}
