// Stand-in for MySpeed Server's IPlugin: the abstract base of the plug-ins that the server loads.
package myspeedserver.server;

import java.io.File;

public abstract class IPlugin
{
    private boolean m_enabled = true;

    public abstract String getName();

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    // the server's www folder
    public File getWWWDir()
    {
        return new File(Boot.getHomeDir(), "www");
    }

    // the plug-in's own folder, plugins/<name>
    public File getDirectory()
    {
        return new File(new File(Boot.getHomeDir(), "plugins"), getName());
    }
}
