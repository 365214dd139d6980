// Stand-in for MySpeed Server's INI: the server's integer settings, kept for the life of the process.
package myspeedserver.server;

import java.util.Hashtable;

public class INI
{
    private static final Hashtable m_values = new Hashtable();

    public static int getValue(String key, int def)
    {
        Integer value = (Integer) m_values.get(key);
        return (value == null) ? def : value.intValue();
    }

    public static void setValue(String key, int value)
    {
        m_values.put(key, Integer.valueOf(value));
    }
}
