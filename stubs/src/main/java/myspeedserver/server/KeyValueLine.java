// Stand-in for MySpeed Server's KeyValueLine: key=value pairs joined by '&', as in a URL's query.
package myspeedserver.server;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class KeyValueLine
{
    private final Hashtable m_values = new Hashtable();

    public KeyValueLine(String line)
    {
        this(line, "&");
    }

    // pairs split at any of the separator characters
    protected KeyValueLine(String text, String separators)
    {
        for (StringTokenizer st = new StringTokenizer(text, separators); st.hasMoreTokens();)
        {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0)
                m_values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    public String get(String key)
    {
        return (String) m_values.get(key);
    }

    public String get(String key, String def)
    {
        String value = get(key);
        return (value == null) ? def : value;
    }

    public long get(String key, long def)
    {
        try
        {
            return Long.parseLong(get(key).trim());
        }
        catch (Exception e)
        {
            return def;
        }
    }
}
