// Stand-in for MySpeed Server's DetailFile: one stored test's details, a key=value a line.
package myspeedserver.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DetailFile extends KeyValueLine
{
    public DetailFile(File f) throws IOException
    {
        super(new String(Files.readAllBytes(f.toPath()), "UTF-8"), "\r\n");
    }

    // the value's comma-separated integers, empty for an empty value, null when the key is absent
    public int[] getKeyAsIntArray(String key)
    {
        String value = get(key);
        if (value == null)
            return null;
        if (value.trim().length() == 0)
            return new int[0];
        String[] items = value.split(",");
        int[] ret = new int[items.length];
        for (int i = 0; i < items.length; i++)
            ret[i] = Integer.parseInt(items[i].trim());
        return ret;
    }
}
