/*
 * Runs the plug-in against a throwaway server folder: setUp points myspeed.home at a fresh
 * temporary folder, so every Boot.getHomeDir lookup made by the database and the plug-in's folders
 * resolves inside it. write lays out stored tests and dial folders before each check. The tests
 * cover four jobs: server settings coming back as a placeholder and a transfer size, /speedtable
 * serving a stored test under permission bits, result-page substitutions, and the applet config's
 * dial selector. Two of them also check that a disabled plug-in answers null.
 */
package lorlalor.hispeed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import myspeedserver.server.AppletConfig;
import myspeedserver.server.Boot;
import myspeedserver.server.HttpResponse;
import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HiSpeedTest
{
    /**
     * JUnit requires a rule field to be public. It creates a new folder for each test and deletes
     * it afterwards, so files never carry over between tests.
     */
    @Rule
    public TemporaryFolder m_home = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so setEnabled(false) in one test never reaches
     * another.
     */
    private final hispeed m_plugin = new hispeed();

    @Before
    public void setUp()
    {
        // Must run before any lookup, since the stub's Boot.getHomeDir reads this property on
        // every call.
        System.setProperty("myspeed.home", m_home.getRoot().getPath());
    }

    // writes a file under the server's folder
    private void write(String path, String text) throws IOException
    {
        File f = new File(m_home.getRoot(), path);
        // Creates the missing folders, such as db/2, so the write does not fail.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    private String xferFor(String maxTransferMB)
    {
        m_plugin.setServerConfig(new KeyValueLine("hispeed.maxtransfermb=" + maxTransferMB));
        String[][] placeholders = m_plugin.getServerConfig();
        Object[][] options = m_plugin.getMSSOptions();
        assertEquals("HISPEED.MAXTRANSFERMB", placeholders[0][0]);
        assertEquals("hispeed.xfer", options[0][0]);
        // Joins the placeholder's value with the transfer value, for example "250 262144000".
        return placeholders[1][0] + " " + options[1][0];
    }

    @Test
    public void serverSettingsComeBackAsPlaceholderAndXfer()
    {
        // Each expectation is megabytes times 1048576: 250 gives 262144000. 5000 gives 5242880000,
        // which is above the int range. 0 is raised to 1, 2000000 is capped at 1000000, and a
        // value that is not a number falls back to 100.
        assertEquals("250 262144000", xferFor("250"));
        assertEquals("5000 5242880000", xferFor("5000"));
        assertEquals("1 1048576", xferFor("0"));
        assertEquals("1000000 1048576000000", xferFor("2000000"));
        assertEquals("100 104857600", xferFor("lots"));

        m_plugin.setEnabled(false);
        assertNull(m_plugin.getServerConfig());
        assertNull(m_plugin.getMSSOptions());
    }

    private HttpResponse request(String query, int rights)
    {
        Vector groupPermissions = new Vector();
        // One group whose mask is the given rights. Mask 17 (1|16) and mask 16 are served, while
        // mask 9 (1|8) lacks bit 16 and is refused.
        groupPermissions.addElement(Integer.valueOf(rights));
        return m_plugin.getHttpResponse(new MySpeedClient(), "/speedtable", new KeyValueLine(query), new Vector(), groupPermissions);
    }

    @Test
    public void speedTableServesStoredTest() throws IOException
    {
        write("db/2/7.txt", "dms=0,100,200\ndby=0,5000,12000\nums=0,300\nuby=0,800\n");

        HttpResponse download = request("id=7&serverid=2", 1 | 16);
        assertEquals(200, download.status);
        assertEquals("text/plain", download.contentType);
        // The reply has a header row, then each millisecond value paired with the byte count at
        // the same position, separated by a tab, with CRLF line ends.
        assertEquals("Milliseconds\tBytes Transferred\r\n0\t0\r\n100\t5000\r\n200\t12000\r\n", download.body);

        // upload=y selects the second pair of lists; format=excel changes only the content type.
        HttpResponse upload = request("id=7&serverid=2&upload=y&format=excel", 16);
        assertEquals("application/vnd.ms-excel", upload.contentType);
        assertEquals("Milliseconds\tBytes Transferred\r\n0\t0\r\n300\t800\r\n", upload.body);

        assertEquals(404, request("id=8&serverid=2", 16).status);
        // A refusal is reported through bytesWritten, not status, while the missing test above
        // comes back as status 404.
        assertEquals(403, request("id=7&serverid=2", 1 | 8).bytesWritten);
        assertNull(m_plugin.getHttpResponse(new MySpeedClient(), "/other", new KeyValueLine("id=7"), new Vector(), new Vector()));
    }

    @Test
    public void resultsPageHidesMissingUpload() throws IOException
    {
        // The upload list is present but empty, so the upload section is wrapped in HTML comment
        // markers while the download markers are empty.
        write("db/0/3.txt", "dms=0,100\ndby=0,5000\nums=\n");
        String[][] subs = m_plugin.getDatabaseResultSubstitutions(Boot.getDatabase().getDetailFile(3, 0), false);
        assertArrayEquals(new String[] {"NOUPLOADCOMMENTSTART", "NOUPLOADCOMMENTEND", "NODOWNLOADCOMMENTSTART", "NODOWNLOADCOMMENTEND"}, subs[0]);
        assertArrayEquals(new String[] {"<!--", "-->", "", ""}, subs[1]);

        m_plugin.setEnabled(false);
        assertNull(m_plugin.getDatabaseResultSubstitutions(Boot.getDatabase().getDetailFile(3, 0), false));
    }

    @Test
    public void appletConfigListsCustomDials() throws IOException
    {
        // blue, in the server's www folder, has a NAME to use as its label. red, only in the
        // plug-in's own folder, has no NAME, so its folder name is the label. nometrics has no
        // dialmetrics.txt and must not be listed.
        write("www/speeddials/blue/dialmetrics.txt", "NAME=Blue Dial\nsize=200\n");
        write("plugins/hispeed/www/speeddials/red/dialmetrics.txt", "size=200\n");
        write("www/speeddials/nometrics/dial.png", "");

        String[][] replace = m_plugin.getAppletConfigFindReplace(new AppletConfig("hispeed.customdial=red"));
        assertEquals("HISPEED.CUSTOMDIALSELECT", replace[0][0]);
        String html = replace[1][0];
        assertTrue(html.startsWith("<select name=\"hispeed.customdial\"><option value=\"\">Default Acme Speed Dial</option>"));
        assertTrue(html.contains("<option value=\"blue\">Blue Dial</option>"));
        assertTrue(html.contains("<option value=\"red\" selected>red</option>"));
        assertFalse(html.contains("nometrics"));
        assertTrue(html.endsWith("</select>"));

        // With no customdial set, the default entry is the one selected.
        html = m_plugin.getAppletConfigFindReplace(new AppletConfig(""))[1][0];
        assertTrue(html.contains("<option value=\"\" selected>Default Acme Speed Dial</option>"));
        assertFalse(html.contains("red\" selected"));
    }
}
