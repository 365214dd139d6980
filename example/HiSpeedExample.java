// Plays MySpeed Server's part for the MyHiSpeed plug-in, so that each of its jobs can be run by hand:
// java -Dmyspeed.home=<server folder> -cp target/classes HiSpeedExample "<server config>" "<applet config>" "<url>" <rights>
import java.util.Vector;

import lorlalor.hispeed.hispeed;
import myspeedserver.server.AppletConfig;
import myspeedserver.server.AppletConfigField;
import myspeedserver.server.Boot;
import myspeedserver.server.DatabaseField;
import myspeedserver.server.DetailFile;
import myspeedserver.server.HttpResponse;
import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;
import myspeedserver.server.TestSpecConfigField;

public class HiSpeedExample
{
    /**
     * The four arguments are used in order: the server's settings as key=value pairs joined by
     * '&', the applet's parameters in the same form, a URL, and comma-separated integer permission
     * masks. Fewer arguments stop the run with an ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args)
    {
        hispeed plugin = new hispeed();
        // The server settings go in before anything is read back, because the server config and
        // MSS options printed below are derived from them.
        plugin.setServerConfig(new KeyValueLine(args[0]));

        System.out.println("name: " + plugin.getName());
        System.out.println("display name: " + plugin.getDisplayName());
        System.out.println("short display name: " + plugin.getShortDisplayName());
        System.out.println("description: " + plugin.getDescription());
        System.out.println("build number: " + plugin.getBuildNumber());
        System.out.println("database mask: " + plugin.getDatabaseMask());
        System.out.println("min server version: " + plugin.getMinRequiredServerVersion());
        printPairs("server config", plugin.getServerConfig());
        printPairs("MSS options", plugin.getMSSOptions());

        StringBuffer sb = new StringBuffer("database fields:");
        DatabaseField[] dbFields = plugin.getDatabaseFields();
        for (int i = 0; i < dbFields.length; i++)
            sb.append(" " + dbFields[i].name);
        sb.append("\ntest spec fields:");
        TestSpecConfigField[] testFields = plugin.getTestSpecConfigFields();
        for (int i = 0; i < testFields.length; i++)
            sb.append(" " + testFields[i].name + "=" + testFields[i].defaultValue);
        sb.append("\napplet config fields:");
        AppletConfigField[] appletFields = plugin.getAppletConfigFields();
        for (int i = 0; i < appletFields.length; i++)
            sb.append(" " + appletFields[i].name);
        System.out.println(sb);

        System.out.println("applet tabs: " + String.join(" ", plugin.getAppletTabs()));
        System.out.println("applet tests: " + String.join(" ", plugin.getAppletTests()));
        System.out.println("agent test name: " + plugin.getAgentTestFriendlyName());
        printPairs("applet config find/replace", plugin.getAppletConfigFindReplace(new AppletConfig(args[1])));

        // the URL's path, and its query as the request's KeyValueLine
        String url = args[2];
        // Splits at the first '?'. For "/speedtable?id=7&serverid=2", q is 11, so the path is
        // "/speedtable" and the request holds id=7 and serverid=2. With no '?', the whole URL is
        // the path and the request is empty.
        int q = url.indexOf('?');
        KeyValueLine request = new KeyValueLine((q < 0) ? "" : url.substring(q + 1));
        String path = (q < 0) ? url : url.substring(0, q);
        Vector groupPermissions = new Vector();
        // "1, 16" gives the masks 1 and 16; trim allows spaces after the commas. A part that is
        // not an integer throws NumberFormatException.
        String[] masks = args[3].split(",");
        for (int i = 0; i < masks.length; i++)
            groupPermissions.addElement(Integer.valueOf(masks[i].trim()));

        HttpResponse response = plugin.getHttpResponse(new MySpeedClient(), path, request, new Vector(), groupPermissions);
        // There are three outcomes. Null means the path is not the plug-in's. A positive
        // bytesWritten means the request was refused, and the test expects the status 403 there
        // rather than in status. Otherwise the status, type and body are printed.
        if (response == null)
            System.out.println(path + ": not served by the plug-in");
        else if (response.bytesWritten > 0)
            System.out.println(path + ": refused, bytesWritten " + response.bytesWritten);
        else
            System.out.println(path + ": status " + response.status + ", content type " + response.contentType + "\n" + response.body);

        // Looks up the stored test named by the same id and serverid query values, each defaulting
        // to 0. In the stub this reads db/<serverid>/<id>.txt; when no such file exists the result
        // is null and the substitutions are skipped.
        DetailFile df = Boot.getDatabase().getDetailFile(request.get("id", 0L), (int) request.get("serverid", 0L));
        if (df != null)
            printPairs("result substitutions", plugin.getDatabaseResultSubstitutions(df, false));
    }

    // names in the first row, values in the second
    private static void printPairs(String title, Object[][] pairs)
    {
        System.out.println(title + ":" + ((pairs == null) ? " null" : ""));
        // The loop is bounded by the names row, so the values row must be at least as long. For
        // {{"A","B"},{"1","2"}} it prints "  A=1" and "  B=2"; for null it prints only the title
        // followed by " null".
        for (int i = 0; pairs != null && i < pairs[0].length; i++)
            System.out.println("  " + pairs[0][i] + "=" + pairs[1][i]);
    }
}
