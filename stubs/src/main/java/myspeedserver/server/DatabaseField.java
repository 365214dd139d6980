// Stand-in for MySpeed Server's DatabaseField: a field that a plug-in stores with each test.
package myspeedserver.server;

public class DatabaseField
{
    public final IPlugin plugin;
    public final String name;
    public final String displayName;
    public final String description;
    public final String units;
    public final short type;
    public final int low;
    public final int high;
    public final boolean higherIsBetter;
    public final int decimals;
    public final int scale;

    public DatabaseField(IPlugin plugin, String name, String displayName, String description, String units,
        short type, int low, int high, boolean higherIsBetter, int decimals)
    {
        this(plugin, name, displayName, description, units, type, low, high, higherIsBetter, decimals, 1);
    }

    public DatabaseField(IPlugin plugin, String name, String displayName, String description, String units,
        short type, int low, int high, boolean higherIsBetter, int decimals, int scale)
    {
        this.plugin = plugin;
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.units = units;
        this.type = type;
        this.low = low;
        this.high = high;
        this.higherIsBetter = higherIsBetter;
        this.decimals = decimals;
        this.scale = scale;
    }
}
