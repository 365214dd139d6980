/*
 * Plugs a high-speed bandwidth test into the server as an IPlugin, declaring its stored result
 * columns, its per-test settings and its applet configuration keys with default texts. One
 * maximum-transfer size in megabytes comes in through setServerConfig, is clamped and kept in
 * HiSpeedINI, then goes back out in getServerConfig and, as bytes, in getMSSOptions. Stored
 * results are read from a DetailFile, either to hide report sections for a missing direction or to
 * export per-sample timings over the /speedtable URL. Applet configuration pages get a drop-down
 * built from custom speed-dial folders on disk.
 */
package lorlalor.hispeed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import myspeedserver.server.AppletConfig;
import myspeedserver.server.AppletConfigField;
import myspeedserver.server.Boot;
import myspeedserver.server.DatabaseField;
import myspeedserver.server.DetailFile;
import myspeedserver.server.HttpResponse;
import myspeedserver.server.IPlugin;
import myspeedserver.server.KeyValueLine;
import myspeedserver.server.MySpeedClient;
import myspeedserver.server.TestSpecConfigField;

/**
 * Every declaration table below is built once per plugin instance and handed out by reference from
 * its getter. No mutable state is held here apart from the transfer limit, which lives in
 * HiSpeedINI.
 */
public class hispeed extends IPlugin
{
    /**
     * The value getDatabaseMask returns for this plugin.
     */
    public static final short DB_HISPEED = 0x0B;
    
    /**
     * Each DatabaseField passes this plugin as its owner, a short column key, display texts and a
     * unit. The numeric arguments are kept exactly as given, and their meaning rests with the
     * DatabaseField class.
     */
    private final DatabaseField m_fieldDSpeed = new DatabaseField(this, "dspeed", "Download speed", "The connection's download speed", "Kbps", (short) 1, 50000, 500000, true, 0, 1000);
    private final DatabaseField m_fieldUSpeed = new DatabaseField(this, "uspeed", "Upload speed", "The connection's upload speed", "Kbps", (short) 1, 50000, 500000, true, 0, 1000);
    private final DatabaseField m_fieldQOS = new DatabaseField(this, "qos", "D/load COS", "The connection's downstream consistency of service", "%", (short) 2, 20, 50, true, 0);
    private final DatabaseField m_fieldUQOS = new DatabaseField(this, "uqos", "U/load COS", "The connection's upstream consistency of service", "%", (short) 2, 20, 50, true, 0);
    private final DatabaseField m_fieldRTT = new DatabaseField(this, "rtt", "RTT", "The round-trip time to the server", "ms", (short) 2, 200, 100, false, 0);
    private final DatabaseField m_fieldMaxPause = new DatabaseField(this, "maxpause", "Max Delay", "The maximum delay in communications to/from the server", "ms", (short) 2, 20, 50, false, 0);
    private final DatabaseField m_fieldAvgPause = new DatabaseField(this, "avgpause", "Avg Delay", "The average delay in communications to/from the server", "ms", (short) 2, 20, 50, false, 0);
    private final DatabaseField m_fieldBandwidth = new DatabaseField(this, "bandwidth", "Max Bandwidth", "The max bandwidth that this pipeline offers", "Kbps", (short) 1, 50000, 500000, true, 0, 1000);
    private final DatabaseField m_fieldRouteSpeed = new DatabaseField(this, "routespeed", "Route Speed", "The max speed that is permitted on this route given the RTT", "Kbps", (short) 1, 50000, 500000, true, 0, 1000);
    private final DatabaseField m_fieldForcedIdle = new DatabaseField(this, "forcedidle", "Forced Idle", "The percentage time the TCP connection is waiting for ACKs", "%", (short) 2, 80, 30, false, 0);
    private final DatabaseField m_fieldRouteConc = new DatabaseField(this, "routeconc", "Route Conc", "The number of connections at this speed that this route could sustain", "", (short) 5, 10, 3, false, 1);
    private final DatabaseField m_fieldDTestType = new DatabaseField(this, "dtesttype", "Download test", "The download test type", "", (short) 3, 0, 0, false, 0);
    private final DatabaseField m_fieldUTestType = new DatabaseField(this, "utesttype", "Upload test", "The upload test type", "", (short) 3, 0, 0, false, 0);
    /**
     * getDatabaseFields returns this array itself, in the order listed. Adding a column means both
     * declaring the field above and adding it here, or it will not be offered.
     */
    private final DatabaseField[] m_fields = { 
        m_fieldDSpeed, 
        m_fieldUSpeed, 
        m_fieldQOS,
        m_fieldUQOS,
        m_fieldRTT,
        m_fieldMaxPause,
        m_fieldAvgPause,
        m_fieldBandwidth,
        m_fieldRouteSpeed,
        m_fieldForcedIdle,
        m_fieldRouteConc,
        m_fieldDTestType,
        m_fieldUTestType
    };
    
    /**
     * Defaults are given as strings even for numbers, for example "8" sockets, and are read by
     * TestSpecConfigField according to the numeric type argument.
     */
    private final TestSpecConfigField m_testDoDownloadTest = new TestSpecConfigField(this, "dodownload", 3, "yes");
    private final TestSpecConfigField m_testDoUploadTest = new TestSpecConfigField(this, "doupload", 3, "yes");
    private final TestSpecConfigField m_testSockets = new TestSpecConfigField(this, "numsockets", 1, "8");
    private final TestSpecConfigField m_testUSockets = new TestSpecConfigField(this, "numusockets", 1, "4");
    private final TestSpecConfigField m_testThreads = new TestSpecConfigField(this, "numthreads", 2, "2");
    /**
     * The test time default of "8000" is a separate field from the applet key hispeed.timeout,
     * which also defaults to "8000". Changing one does not change the other.
     */
    private final TestSpecConfigField m_testTimeout = new TestSpecConfigField(this, "testtime", 1, "8000");
    /**
     * This defaults to "5", while the applet key hispeed.rttnumtests defaults to "3". They are
     * independent settings.
     */
    private final TestSpecConfigField m_testRttNumTests = new TestSpecConfigField(this, "rttnumtests", 1, "5");
    private final TestSpecConfigField m_testThreadHighPrio = new TestSpecConfigField(this, "threadhighprio", 3, "no");
    /**
     * Returned as-is by getTestSpecConfigFields. A field declared above but left out of this array
     * is not offered.
     */
    private final TestSpecConfigField[] m_testFields = { 
        m_testDoDownloadTest,
        m_testDoUploadTest,
        m_testSockets,
        m_testUSockets,
        m_testThreads,
        m_testTimeout,
        m_testRttNumTests,
        m_testThreadHighPrio
    };
    
    /**
     * Each entry pairs a key under the hispeed. prefix with a type byte, a default value and a
     * flag. Message defaults use %0, %1 and so on as positional slots filled by whatever reads the
     * key. Numeric keys such as hispeed.dspeedbadnum sit beside matching message keys, but nothing
     * in this class compares them. Multi-line defaults are joined with \n, or with \r\n in
     * hispeed.downloadbox.
     */
    private final AppletConfigField[] m_appletFields = { 
        new AppletConfigField("hispeed.adv_avgpause", (byte) 2, "Average download pause", false),
        new AppletConfigField("hispeed.adv_avgrtt", (byte) 2, "Average round trip time to server", false),
        new AppletConfigField("hispeed.adv_bandwidth", (byte) 2, "Estimated download bandwidth", false),
        new AppletConfigField("hispeed.adv_dspeed", (byte) 2, "Download speed", false),
        new AppletConfigField("hispeed.adv_dtest", (byte) 2, "Download test type", false),
        new AppletConfigField("hispeed.adv_forcedidle", (byte) 2, "Download TCP forced idle", false),
        new AppletConfigField("hispeed.adv_maxpause", (byte) 2, "Maximum TCP delay", false),
        new AppletConfigField("hispeed.adv_minrtt", (byte) 2, "Minimum round trip time to server", false),
        new AppletConfigField("hispeed.adv_numlines", (byte) 2, "Number of VoIP lines supported", false),
        new AppletConfigField("hispeed.adv_qos", (byte) 2, "Download consistency of service", false),
        new AppletConfigField("hispeed.adv_uqos", (byte) 2, "Upload consistency of service", false),
        new AppletConfigField("hispeed.adv_routeconc", (byte) 2, "Route concurrency", false),
        new AppletConfigField("hispeed.adv_routespeed", (byte) 2, "Maximum route speed", false),
        new AppletConfigField("hispeed.adv_uspeed", (byte) 2, "Upload speed", false),
        new AppletConfigField("hispeed.adv_utest", (byte) 2, "Upload test type", false),

        new AppletConfigField("hispeed.bps2c", (byte) 2,
                "1000=FF8080\n"+
                "10000000=FF8080\n"+
                "28000000=FFC0C0\n"+
                "128000000=FFFFC0\n"+
                "300000000=C0FFC0\n"+
                "1000000000=C0FFC0\n"+
                "10000000000=00FF80", false),
        new AppletConfigField("hispeed.bwdownloadspeed", (byte) 2,
                "Achieved download speed is %0%1", false),
        new AppletConfigField("hispeed.bwstatus", (byte) 2,
                " (of about %0)", false),
        new AppletConfigField("hispeed.click", (byte) 2,
                "Click >", false),
        new AppletConfigField("hispeed.data.bin", (byte) 2,
                "data.bin", false),
        new AppletConfigField("hispeed.dialview", (byte) 2,
                "no", false),
        new AppletConfigField("hispeed.dortttest", (byte) 3,
                "yes", false),
        new AppletConfigField("hispeed.downloadbox", (byte) 2,
                "A %0 connection downloads:\r\n"+
                "   o 1 ms away at %1\r\n"+
                "   o 5 ms away at %2\r\n"+
                "   o 10 ms away at %3\r\n"+
                "   o 100 ms away at %5", false),
        new AppletConfigField("hispeed.downloadspeed", (byte) 2,
                "Acheived download speed is %0", false),
        new AppletConfigField("hispeed.dspeedbad", (byte) 2,
                "Your <b><a href=tab_speed>download speed</a></b> of %0 is not high enough to support any kind of voice-over-IP conversation.", false),
        new AppletConfigField("hispeed.dspeedbadnum", (byte) 1,
                "55000", false),
        new AppletConfigField("hispeed.dspeedgood", (byte) 2,
                "Your <b><a href=tab_speed>download speed</a></b> of %0 is high enough to support a high quality voice-over-IP conversation.", false),
        new AppletConfigField("hispeed.dspeednone", (byte) 2,
                "We were unable to measure your download speed", false),
        new AppletConfigField("hispeed.dspeedwarn", (byte) 2,
                "Your <b><a href=tab_speed>download speed</a></b> of %0 is probably not high enough to support a high quality voice-over-IP conversation. However, it may be able to support a low-quality encoding.", false),
        new AppletConfigField("hispeed.dspeedwarnnum", (byte) 1,
                "75000", false),
        new AppletConfigField("hispeed.forcedidle", (byte) 2,
                "TCP Forced Idle: %0% ", false),
        new AppletConfigField("hispeed.graph_speed", (byte) 2,
                "Bandwidth test", false),
        new AppletConfigField("hispeed.graph_speedx", (byte) 2,
                "Time (ms)", false),
        new AppletConfigField("hispeed.graph_speedy1", (byte) 2,
                "Transfer speed (Kbps)", false),
        new AppletConfigField("hispeed.graph_speedy2", (byte) 2,
                "Delay (ms)", false),
        new AppletConfigField("hispeed.graph_downloaded", (byte) 2,
                "Transferred", false),
        new AppletConfigField("hispeed.graph_pause", (byte) 2,
                "Pause after transfer", false),
        new AppletConfigField("hispeed.hibps", (byte) 1,
                "100000000000", false),
        new AppletConfigField("hispeed.isdownloadspeed", (byte) 2,
                "Is your download speed %0?", false),
        new AppletConfigField("hispeed.kbyteps", (byte) 2,
                "kBps=1000 bytes/second  MBps=1000000 bytes/second", false),
        new AppletConfigField("hispeed.kbitps", (byte) 2,
                "kbps=1000 bits/second  Mbps=1000000 bits/second", false),
        new AppletConfigField("hispeed.label", (byte) 2,
                "0,1000000,-,1 Mbps,125 KBps\n" +
                "0,10000000,Ethernet,10 Mbps,1.25 MBps\n" +
                "0,100000000,Fast Ethernet,100 Mbps,12.5 MBps\n" +
                "0,1000000000,Gigabit,1 Gbps,125 MBps\n" +
                "0,10000000000,10 Gigabit,10 Gbps,1.25 GBps", false),
        new AppletConfigField("hispeed.lobps", (byte) 1,
                "1000000", false),
        new AppletConfigField("hispeed.maindialpegs", (byte) 2,
                "0,100,500,1000,5000,10000", false),
        new AppletConfigField("hispeed.minidialpegs", (byte) 2,
                "0,100,500,1000,2000,3000,5000,7000,10000", false),
        new AppletConfigField("hispeed.maxattainable", (byte) 2,
                "Max Route Speed: %0", false),
        new AppletConfigField("hispeed.routespeed", (byte) 2,
                "TCP Max Route Speed: %0", false),
        new AppletConfigField("hispeed.maxheadersize", (byte) 2,
                "", false),
        new AppletConfigField("hispeed.maxpause", (byte) 2,
                "Max Delay: %0 ms ", false),
        new AppletConfigField("hispeed.maxpause.labels", (byte) 2,
                "(Good)<=75,(Acceptable)<=300,(Poor)", false),
        new AppletConfigField("hispeed.qos", (byte) 2,
                "Consistency of Service: %0% ", false),
        new AppletConfigField("hispeed.uqos", (byte) 2,
                "Upload Consistency of Service: %0% ", false),
        new AppletConfigField("hispeed.qos.labels", (byte) 2,
                "(Good)>=80,(Acceptable)>=60,(Poor)", false),
        new AppletConfigField("hispeed.qosbad", (byte) 2,
                "Your <b><a href=tab_speed>Consistency of Service</a></b> was measured at %0%, which shows that your connection is unable to produce a constant stream of data. This is key to providing a high quality voice-over-IP connection, so sound is likely to be broken.", false),
        new AppletConfigField("hispeed.qosbadnum", (byte) 1,
                "55", false),
        new AppletConfigField("hispeed.qosgood", (byte) 2,
                "Your <b><a href=tab_speed>Consistency of Service</a></b> was measured at %0%, which shows that your connection can produce a constant stream of data. This is key to providing a high quality voice-over-IP connection.", false),
        new AppletConfigField("hispeed.qosnone", (byte) 2,
                "We were unable to measure your connection's <b>Consistency of Service</b>, which would describe how well it produces a constant stream of data.", false),
        new AppletConfigField("hispeed.qoswarn", (byte) 2,
                "Your <b><a href=tab_speed>Consistency of Service</a></b> was measured at %0%, which shows that your connection can produce a relatively constant stream of data. This is key to providing a high quality voice-over-IP connection, so sound quality will mostly be reasonable but could be broken at times.", false),
        new AppletConfigField("hispeed.qoswarnnum", (byte) 1,
                "85", false),
        new AppletConfigField("hispeed.routeconcurrency", (byte) 2,
                "Route Concurrency: %0", false),
        new AppletConfigField("hispeed.rtt", (byte) 2,
                "Round Trip Time: %0 ms ", false),
        new AppletConfigField("hispeed.rtt.labels", (byte) 2,
                "(Good)<=100,(OK)<=200,(Slow)", false),
        new AppletConfigField("hispeed.rttnumtests", (byte) 1,
                "3", false),
        new AppletConfigField("hispeed.showextra81d", (byte) 2,
                "upburst\n" +
                "qos\n" +
                "uqos\n" +
                "rtt\n" +
                "maxpause\n" +
                "routespeed\n" +
                "forcedidle\n" +
                "routeconcurrency\n" +
                "testtype\n" +
                "timerres\n" +
                "sockets\n" +
                "mssid", false),
        new AppletConfigField("hispeed.socket", (byte) 2,
                "socket", false),
        new AppletConfigField("hispeed.sockets", (byte) 2,
                "Connections Used: %0", false),
        new AppletConfigField("hispeed.conclusions", (byte) 2,
                "dspeed\nuspeed\nqos", false),
        new AppletConfigField("hispeed.downloadgraph", (byte) 2,
                "Download speed", false),
        new AppletConfigField("hispeed.showstats", (byte) 2,
                "header/Speed test statistics\n" +
                "dspeed\n" +
                "uspeed\n" +
                "qos\n" +
                "uqos\n" +
                "dtest\n" +
                "utest\n" +
                "maxpause\n" +
                "avgpause\n" +
                "minrtt\n" +
                "avgrtt\n" +
                "bandwidth\n" +
                "routeconc\n" +
                "forcedidle\n" +
                "routespeed", false),
        new AppletConfigField("hispeed.uploadgraph", (byte) 2,
                "Upload speed", false),
        new AppletConfigField("hispeed.testtype", (byte) 2,
                "Test type: %0 download, %1 upload ", false),
        new AppletConfigField("hispeed.timeout", (byte) 1,
                "8000", false),
        new AppletConfigField("hispeed.timerres", (byte) 2,
                "Timer Accuracy: %0 ms", false),
        new AppletConfigField("hispeed.upburst", (byte) 2,
                "Upload Burst: %0", false),
        new AppletConfigField("hispeed.uploadspeed", (byte) 2,
                "Upload speed is %0", false),
        new AppletConfigField("hispeed.uspeedbad", (byte) 2,
                "Your <b><a href=tab_speed>upload speed</a></b> of %0 is not high enough to support any kind of voice-over-IP conversation.", false),
        new AppletConfigField("hispeed.uspeedbadnum", (byte) 1,
                "55000", false),
        new AppletConfigField("hispeed.uspeedgood", (byte) 2,
                "Your <b><a href=tab_speed>upload speed</a></b> of %0 is high enough to support a high quality voice-over-IP conversation.", false),
        new AppletConfigField("hispeed.uspeednone", (byte) 2,
                "We were unable to measure your upload speed", false),
        new AppletConfigField("hispeed.uspeedwarn", (byte) 2,
                "Your <b><a href=tab_speed>upload speed</a></b> of %0 is probably not high enough to support a high quality voice-over-IP conversation. However, it may be able to support a low-quality encoding.", false),
        new AppletConfigField("hispeed.uspeedwarnnum", (byte) 1,
                "75000", false),
    };
    
    /**
     * The fixed internal plugin name. It matches the key prefix used by the applet fields and the
     * tab name returned by getAppletTabs.
     */
    public String getName() { return "hispeed"; }
    public String getDescription() { return "MyHiSpeed allows you test the speed and quality of the agent's high-speed Internet connection."; }
    public String getDisplayName() { return "MyHiSpeed"; }
    public String getShortDisplayName() { return "MyHiSpeed"; }
    /**
     * Returns DB_HISPEED rather than a separate literal, so the constant and the mask cannot drift
     * apart.
     */
    public short getDatabaseMask() { return DB_HISPEED; }
    public int getBuildNumber() { return 1; }
    public int getMinRequiredServerVersion() { return 0x09; }
    
    /**
     * Takes the limit from the hispeed.maxtransfermb key, with 100 as the fallback, and stores it
     * clamped to 1 to 1000000 MB. For example, 0 is stored as 1, 5000000 as 1000000, and an absent
     * key as 100.
     */
    public void setServerConfig(KeyValueLine cfg)
    {
        // The inner min caps the value first and the outer max then lifts zero or negative values
        // to 1.
        HiSpeedINI.setMaxTransferMB(Math.max(1, Math.min(1000000, (int)cfg.get("hispeed.maxtransfermb", 100L))));
    }
    /**
     * Returns two parallel arrays, keys in row 0 and values in row 1, matched by index. The single
     * key is HISPEED.MAXTRANSFERMB, with the current limit written as a decimal string.
     */
    public String[][] getServerConfig() {
        // A disabled plugin reports no server configuration at all, rather than empty arrays.
        if (!isEnabled())
            return null;
        String[][] ret = new String[2][];
        ret[0] = new String[] {"HISPEED.MAXTRANSFERMB"};
        ret[1] = new String[] {""+HiSpeedINI.getMaxTransferMB()};
        return ret;
    }

    /**
     * Nothing needs setting up or tearing down, so startup and shutdown always report success.
     */
    protected boolean startup()
    {
        return true;
    }
    protected boolean shutdown()
    {
        return true;
    }
    /**
     * These server lifecycle hooks are no-ops that succeed, because the plugin keeps no running
     * server state of its own.
     */
    public boolean startServer() { return true; }
    public boolean stopServer() { return true; }
    public void reconfigureServer(){}

    /**
     * Reports the transfer limit in bytes under the key hispeed.xfer, as a string inside an Object
     * array. Like getServerConfig, it returns null when the plugin is disabled.
     */
    public Object[][] getMSSOptions() {
        if (!isEnabled())
            return null;
        Object[][] ret = new Object[2][];
        ret[0] = new String[] {"hispeed.xfer"};
        // The 1024L makes the multiplication use long arithmetic. At the 1000000 MB cap the result
        // is 1048576000000, which would overflow an int. At the default of 100 it is 104857600.
        ret[1] = new Object[] {""+(HiSpeedINI.getMaxTransferMB()*1024L*1024)};
        return ret;
    }

    /**
     * Returns the shared array, so changes made through it affect every later caller.
     */
    public DatabaseField[] getDatabaseFields()
    {
        return m_fields;
    }

    public TestSpecConfigField[] getTestSpecConfigFields()
    {
        return m_testFields;
    }

    /**
     * Builds placeholder replacements for result pages. When a direction has no timing samples,
     * its section is wrapped in an HTML comment, so the browser hides it. Row 0 holds the four
     * placeholder names and row 1 their values at the same index.
     */
    public String[][] getDatabaseResultSubstitutions(DetailFile df, boolean spanish)
    {
        if (!isEnabled())
            return null;
        // dms and ums hold the download and upload sample times. A direction counts as present
        // only if its array exists and is non-empty.
        int[] dms = df.getKeyAsIntArray("dms");
        int[] ums = df.getKeyAsIntArray("ums");
        boolean hasUpload = ums != null && ums.length > 0;
        boolean hasDownload = dms != null && dms.length > 0;
        String[][] ret = new String[2][];
        ret[0] = new String[] {"NOUPLOADCOMMENTSTART", "NOUPLOADCOMMENTEND", "NODOWNLOADCOMMENTSTART", "NODOWNLOADCOMMENTEND"};
        // For example, with download samples but an empty ums, NOUPLOADCOMMENTSTART becomes "<!--"
        // and NOUPLOADCOMMENTEND becomes "-->", while both download placeholders become empty
        // strings.
        ret[1] = new String[] {hasUpload?"":"<!--", hasUpload?"":"-->", hasDownload?"":"<!--", hasDownload?"":"-->"};
        return ret;
    }

    /**
     * Serves only the /speedtable URL and returns null for every other URL. It exports one stored
     * test's transfer samples as a tab-separated table of elapsed milliseconds and bytes
     * transferred.
     */
    public HttpResponse getHttpResponse(MySpeedClient client, String url, KeyValueLine httpHeaders, Vector userPermissions, Vector groupPermissions)
    {
        if (url.equals("/speedtable"))
        {
            // The permission check runs before any header is parsed or any detail file is read. A
            // positive result is an error code.
            int errorCode = client.doPermission(groupPermissions, url, 16);
            if (errorCode > 0)
            {
                HttpResponse response = new HttpResponse();
                // The error code travels back in bytesWritten of an otherwise empty response.
                response.bytesWritten = errorCode;
                return response;
            }
            
            // Both IDs stay 0 if their header is missing or not a number, because the parse
            // failures are swallowed.
            long detailID = 0;
            int serverID = 0;
            try {
                detailID = Long.parseLong(httpHeaders.get("id"));
            } catch(Exception e) { }
            try {
                serverID = Integer.parseInt(httpHeaders.get("serverid"));
            } catch(Exception e) { }
            // An ID of 0 skips the database lookup. The null DetailFile then leads every sample
            // array to null and the request ends in a 404.
            DetailFile df = (detailID==0)?null:Boot.getDatabase().getDetailFile(detailID, serverID);

            int[] dms = (df == null)?null:df.getKeyAsIntArray("dms");
            int[] dby = (df == null)?null:df.getKeyAsIntArray("dby");
            int[] ums = (df == null)?null:df.getKeyAsIntArray("ums");
            int[] uby = (df == null)?null:df.getKeyAsIntArray("uby");
            
            // Only the exact header value "y" selects the upload arrays. A missing header defaults
            // to "n", and any other value selects the download arrays.
            boolean isUpload = "y".equals(httpHeaders.get("upload", "n"));
            int[] xferms = isUpload?ums:dms;
            int[] xferby = isUpload?uby:dby;
            // The format header only changes the content type. The body is the same tab-separated
            // text either way.
            boolean isExcel = "excel".equals(httpHeaders.get("format"));

            // A missing detail file or a missing time or byte array for the chosen direction gives
            // a 404.
            if (xferby == null || xferms == null)
                return new HttpResponse(404);
            StringBuffer sb = new StringBuffer();
            sb.append("Milliseconds\tBytes Transferred\r\n");
            // Rows are indexed by the time array, so the byte array must have at least as many
            // entries. With samples {120, 250} and {65536, 131072}, the body after the header is
            // "120\t65536\r\n250\t131072\r\n".
            for(int i = 0; i < xferms.length; i++)
                sb.append(xferms[i]+"\t"+xferby[i]+"\r\n");
            return new HttpResponse(200, isExcel?"application/vnd.ms-excel":"text/plain", sb.toString());
        }
        else
            return null;
    }

    /**
     * Returns the shared array of applet keys and defaults declared above.
     */
    public AppletConfigField[] getAppletConfigFields()
    {
        return m_appletFields;
    }

    /**
     * Replaces the HISPEED.CUSTOMDIALSELECT placeholder with an HTML select listing the default
     * dial followed by every custom dial found. The dial currently stored under hispeed.customdial
     * is marked as selected.
     */
    public String[][] getAppletConfigFindReplace(AppletConfig cfg)
    {
        // May be null when no dial has been chosen yet, and the comparisons below allow for that.
        String lastDial = cfg.get("hispeed.customdial");
        Hashtable dialsTable = new Hashtable();
        // Both folders go into one table keyed by folder name. Because the plugin's own www folder
        // is scanned second, its entry replaces one of the same name from the shared web folder.
        getCustomDials(getWWWDir(), dialsTable);
        getCustomDials(new File(getDirectory(), "www"), dialsTable);
        StringBuffer html = new StringBuffer("<select name=\"hispeed.customdial\">");
        // The default option has an empty value. It is selected when no dial is stored or the
        // stored name is blank after trimming.
        html.append("<option value=\"\""+((lastDial==null || lastDial.trim().length()==0)?" selected":"")+">Default Acme Speed Dial</option>");
        // Hashtable enumeration order is unspecified, so the custom dials can appear in any order
        // after the default entry.
        for(Enumeration en = dialsTable.keys(); en != null && en.hasMoreElements();)
        {
            String dialName = (String)en.nextElement();
            String dialText = (String)dialsTable.get(dialName);
            // The comparison is case-sensitive and uses the untrimmed stored name, so at most one
            // custom option is selected when names differ in case.
            String selected = (dialName.equals(lastDial))?" selected":"";
            html.append("<option value=\""+dialName+"\""+selected+">"+dialText+"</option>");
        }
        html.append("</select>");
        
        // One placeholder maps to one HTML string, returned as parallel rows in the same shape as
        // the other substitution methods.
        String[] paramsToReplace = new String[] { "HISPEED.CUSTOMDIALSELECT" };
        String[] replaceWith = new String[] { html.toString() };
        return new String[][]
        {
            paramsToReplace,
            replaceWith
        };
    }
    
    /**
     * Adds one entry per subfolder of wwwDir/speeddials that contains a dialmetrics.txt, mapping
     * the folder name to its display text. Existing entries with the same name are overwritten.
     */
    private static void getCustomDials(File wwwDir, Hashtable dialNames)
    {
        File f = new File(wwwDir, "speeddials");
        // File.list returns null when the path is not a directory, and the loop condition treats
        // that the same as a missing folder.
        String[] items = (f.exists())?f.list():null;
        for(int i = 0; items != null && i < items.length; i++)
        {
            String item = items[i];
            // Plain files inside speeddials have no dialmetrics.txt beneath them, so they fail the
            // exists check and are skipped.
            File metrics = new File(new File(f, item), "dialmetrics.txt");
            
            // if the dial metrics text file exists, try to look for the NAME=
            // parameter, and use that as the display text.  Otherwise, just use the dial folder name
            if (metrics.exists())
            {
                String name = null;
                try
                {
                    // An empty file makes readFirstLine return null, so trim throws. The catch
                    // leaves name null, and the folder name is used instead.
                    name = readFirstLine(metrics).trim();
                }
                catch(Exception e) {}
                // The name= prefix is matched case-insensitively, but the text after it keeps its
                // case. For example, a first line of "NAME=Blue Dial" in folder blue gives the
                // display text "Blue Dial", while a line of "title=x" gives "blue".
                dialNames.put(item, (name == null || !name.toLowerCase().startsWith("name=")) ?
                    item :
                    name.substring("name=".length()));
            }
        }
    }
    
    /**
     * Returns the first line without its line terminator, or null when the file is empty or cannot
     * be read.
     */
    private static String readFirstLine(File f)
    {
        // Declared outside the try block so that the finally block can reach it.
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(f));
            return br.readLine();
        }
        catch(Exception e)
        {
            // Any read or open failure is reported as null rather than thrown, and getCustomDials
            // relies on that.
            return null;
        }
        finally
        {
            // If opening the file failed, br is still null. The close call then throws, and the
            // empty catch swallows it.
            try { br.close(); }
            catch(Exception e) {}
        }
    }

    /**
     * Names the single applet tab this plugin contributes. It matches the plugin name and the
     * hispeed. key prefix.
     */
    public String[] getAppletTabs()
    {
        return new String[] {
            "hispeed"
        };
    }

    /**
     * The two test names this plugin offers to the applet, upload listed first.
     */
    public String[] getAppletTests()
    {
        return new String[] {
            "upload",
            "download"
        };
    }
    
    /**
     * The phrase used when the test is named to an agent.
     */
    public String getAgentTestFriendlyName()
    {
        return "high-speed bandwidth";
    }
}
