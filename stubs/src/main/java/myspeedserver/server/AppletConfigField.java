// Stand-in for MySpeed Server's AppletConfigField: an applet parameter of a plug-in, with its default.
package myspeedserver.server;

public class AppletConfigField
{
    public final String name;
    public final byte type;
    public final String defaultValue;
    public final boolean hidden;

    public AppletConfigField(String name, byte type, String defaultValue, boolean hidden)
    {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.hidden = hidden;
    }
}
