// Stand-in for MySpeed Server's TestSpecConfigField: a test-spec option of a plug-in, with its default.
package myspeedserver.server;

public class TestSpecConfigField
{
    public final IPlugin plugin;
    public final String name;
    public final int type;
    public final String defaultValue;

    public TestSpecConfigField(IPlugin plugin, String name, int type, String defaultValue)
    {
        this.plugin = plugin;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
