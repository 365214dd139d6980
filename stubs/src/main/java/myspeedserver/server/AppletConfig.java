// Stand-in for MySpeed Server's AppletConfig: the applet's parameters, key=value pairs joined by '&'.
package myspeedserver.server;

public class AppletConfig extends KeyValueLine
{
    public AppletConfig(String line)
    {
        super(line);
    }
}
