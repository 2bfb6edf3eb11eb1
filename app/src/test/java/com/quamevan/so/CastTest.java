package com.quamevan.so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.player.app_clink.dlna.ControlInputData;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.app_clink.fragment.ControlFragment;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.so.activity.VideoPlayActivity;
import com.quamevan.player.download.TorrentFilesFragment;
import com.welnolio.browser.act.CLinkControlActivity;
import com.welnolio.browser.act.TorrentFilesActivity;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.Rule;
import org.junit.rules.Verifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;

/**
 * Casting from the play screen. Its cast button opens the device list (DevicesFragment),
 * which lists the renderers SSDP discovery finds (the discovery packet is fed to the control point;
 * the renderer is a stand-in route serving its description and answering its SOAP calls); picking
 * one posts 1603 with what to play, on which the play screen opens the remote control
 * (CLinkControlActivity hosting ControlFragment); the test checks what it sends the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * A JUnit Verifier, so its check runs after each test method has passed and can still fail it.
     */
    @Rule
    public final Verifier noCrash = UpdateDbTest.failOnCrash();

    /**
     * Used both as the film's play address and as the CurrentURI the renderer must receive.
     */
    private static final String VIDEO = "http://www.player.example/v/1.mp4";
    /**
     * onEvent runs on whichever thread posted, while the test streams the list; a
     * CopyOnWriteArrayList lets it iterate while events still arrive.
     */
    private final List<DownloadTaskEvent> posted = new CopyOnWriteArrayList<>();
    /**
     * Only controllers the test does not destroy itself go here, so tearDown destroys each one
     * once.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private StubServer server;

    /**
     * Default thread mode, so an event posted from a worker thread is added directly on that
     * thread.
     */
    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() throws Exception {
        UpdateDbTest.prepareLaunch();
        server = StubServer.get();
        server.clear();
        stubs.FilmDbServer.install(RuntimeEnvironment.getApplication().getDatabasePath("filmscrapy"));
        // the control point outlives a test: the devices it knows say goodbye
        ssdp("tv", "ssdp:byebye");
        ssdp("nas", "ssdp:byebye");
        // Cleared after the byebyes, so each test starts with an empty device list whatever the
        // packets did.
        DLNAContainer.getInstance().clear();
        // tv is a MediaRenderer and nas a MediaServer; the last test relies on nas never being
        // listed.
        renderer("tv", "urn:schemas-upnp-org:device:MediaRenderer:1");
        renderer("nas", "urn:schemas-upnp-org:device:MediaServer:1");
        // Only a GetMediaInfo request gets the 00:02:05 duration the remote shows as total time;
        // any other action gets an empty response element.
        server.route("127.0.0.1/dlna/tv/avt", r -> soapReply(r, "GetMediaInfo", "<MediaDuration>00:02:05</MediaDuration>"));
        // RenderingControl answers GetVolumeDBRange with a range of 0 to 100.
        server.route("127.0.0.1/dlna/tv/rc", r -> soapReply(r, "GetVolumeDBRange", "<MinValue>0</MinValue><MaxValue>100</MaxValue>"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
        // Drops the sticky PlayVideoEvent of the first test, so a later VideoPlayActivity cannot
        // pick it up.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** A device description at http://127.0.0.1/dlna/NAME/desc.xml. */
    private void renderer(String name, String type) {
        // The UDN uuid:NAME matches the USN sent by ssdp. The relative control URLs avt and rc
        // resolve against the description's location to /dlna/NAME/avt and /dlna/NAME/rc, which
        // the routes and soapTo expect.
        String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>" + type + "</deviceType><friendlyName>" + name + " screen</friendlyName>"
                + "<UDN>uuid:" + name + "</UDN><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>avt</controlURL></service>"
                + "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><controlURL>rc</controlURL></service>"
                + "</serviceList></device></root>";
        // Route keys are host plus path, with no scheme.
        server.route("127.0.0.1/dlna/" + name + "/desc.xml", r -> new StubServer.Reply(200, xml.getBytes(), "text/xml"));
    }

    /**
     * Names the response element after the action actually requested and fills in out only when
     * that action equals the expected one.
     */
    private static StubServer.Reply soapReply(StubServer.Request r, String action, String out) {
        // Keeps the word after # and drops a trailing quote:
        // "urn:schemas-upnp-org:service:AVTransport:1#Play" becomes Play.
        String name = r.headers.get("SOAPACTION").get(0).replaceAll(".*#(\\w+)\"?", "$1");
        // For example, Play sent to a route expecting GetMediaInfo gets an empty PlayResponse.
        String body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + name
                + "Response xmlns:u=\"urn:x\">" + (name.equals(action) ? out : "") + "</u:" + name
                + "Response></s:Body></s:Envelope>";
        return new StubServer.Reply(200, body.getBytes(), "text/xml");
    }

    /** The SOAP bodies the renderer got, in order. */
    private List<String> soapTo(String name) {
        List<String> out = new ArrayList<>();
        for (StubServer.Request r : server.requests) {
            if (r.path.equals("/dlna/" + name + "/avt")) {
                out.add(new String(r.body));
            }
        }
        return out;
    }

    /**
     * Reads the private mControlPoint of the ControlPointWrap singleton by reflection, so packets
     * reach the control point the app uses without any socket.
     */
    private static ControlPoint controlPoint() throws Exception {
        java.lang.reflect.Field f = ControlPointWrap.class.getDeclaredField("mControlPoint");
        f.setAccessible(true);
        return (ControlPoint) f.get(ControlPointWrap.getInstance());
    }

    /** An SSDP search answer (or, with nts, a NOTIFY) for the device NAME. */
    private static void ssdp(String name, String nts) throws Exception {
        String head = nts == null ? "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\n"
                : "NOTIFY * HTTP/1.1\r\nNT: upnp:rootdevice\r\nNTS: " + nts + "\r\n";
        byte[] b = (head + "USN: uuid:" + name + "::upnp:rootdevice\r\n"
                + "LOCATION: http://127.0.0.1/dlna/" + name + "/desc.xml\r\n\r\n").getBytes();
        SSDPPacket packet = new SSDPPacket(b, b.length);
        if (nts == null) {
            // Handed straight to the control point's receive handlers, as a received datagram
            // would be.
            controlPoint().searchResponseReceived(packet);
        } else {
            controlPoint().notifyReceived(packet);
        }
    }

    @Test
    public void castButtonListsTheRendererAndTheRemotePlaysOnIt() throws Exception {
        // a film whose play address is known (a direct link, or one the plug-in parsed)
        PlayVideoEvent film = new PlayVideoEvent(false, VIDEO, 1L, null, 0L, null);
        film.setPlayUrl(VIDEO, null, VIDEO, false);
        // Sticky, so the activity built next gets it when it registers, even though it registers
        // after the post.
        EventBus.getDefault().postSticky(film);
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class).setup();
        opened.add(player);
        // the screen has read its film (the cast takes what it plays)
        assertTrue(UpdateDbTest.waitFor(() -> {
            // Each retry advances the main looper 100 ms, so the screen's posted work runs while
            // waitFor polls.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            TextView title = player.get().findViewById(R.id.expand_title);
            return title != null && title.getText().toString().startsWith("流浪地球");
        }));
        // The cast button adds DevicesFragment under the tag CLink_Devices; idling commits the
        // transaction before the lookup.
        player.get().findViewById(R.id.mediacontroller_clink_screen).performClick();
        ShadowLooper.idleMainLooper();
        DevicesFragment devices = (DevicesFragment) player.get().getFragmentManager().findFragmentByTag("CLink_Devices");

        // The tv answer arrives only after the list is showing, so the test covers a device found
        // while the picker is open.
        ssdp("tv", null);
        ListView list = devices.getView().findViewById(R.id.lst_devices);
        assertTrue("renderer listed", UpdateDbTest.waitFor(() -> list.getAdapter().getCount() == 1));
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_device);
        assertEquals("tv screen", row.getText().toString());

        // Row 0 must select the device, remove the picker and post 1603 with a ControlInputData;
        // the next assertions check each of these.
        list.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("uuid:tv", DLNAContainer.getInstance().getSelectedDevice().getUDN());
        assertTrue(!devices.isAdded());
        // get() throws when no 1603 event was posted, which fails the test.
        DownloadTaskEvent cast = posted.stream().filter(e -> e.mMsgType == 1603).findFirst().get();
        ControlInputData input = (ControlInputData) cast.mMsgData;
        assertEquals(VIDEO, input.mPlayUrl);

        // the play screen opens the remote control with what to play
        Intent next = Shadows.shadowOf(player.get()).getNextStartedActivity();
        assertEquals(CLinkControlActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started activities instead of launching them, so the remote is built
        // from the captured Intent.
        ActivityController<CLinkControlActivity> host = Robolectric.buildActivity(CLinkControlActivity.class, next).setup();
        opened.add(host);
        ControlFragment remote = (ControlFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.activity_clink_control);
        TextView total = remote.getView().findViewById(R.id.txt_total_time);
        // 00:02:05 comes only from GetMediaInfo, so seeing it shows the remote has queried the
        // renderer.
        assertTrue("duration shown", UpdateDbTest.waitFor(() -> "00:02:05".contentEquals(total.getText())));
        List<String> sent = soapTo("tv");
        // The first two AVTransport calls must be SetAVTransportURI with VIDEO and then Play at
        // speed 1, in that order; later calls are not checked.
        assertTrue(sent.get(0), sent.get(0).contains("<u:SetAVTransportURI") && sent.get(0).contains("<CurrentURI>" + VIDEO + "</CurrentURI>"));
        assertTrue(sent.get(1), sent.get(1).contains("<u:Play") && sent.get(1).contains("<Speed>1</Speed>"));

        // the play/pause button pauses the renderer
        remote.getView().findViewById(R.id.fl_play).performClick();
        assertTrue("paused", UpdateDbTest.waitFor(() -> soapTo("tv").stream().anyMatch(s -> s.contains("<u:Pause"))));

        // Back leaves the remote
        host.get().onBackPressed();
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void rendererPickedFromTheDownloadListStartsTheRemoteWithThatFile() throws Exception {
        // A 16-byte film.mp4 in files/bt/film; the activity is opened on that folder under the
        // name film.
        java.io.File folder = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "bt/film");
        folder.mkdirs();
        java.io.File file = new java.io.File(folder, "film.mp4");
        java.nio.file.Files.write(file.toPath(), new byte[16]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TorrentFilesActivity.class)
                .putExtra(TorrentFilesFragment.SAVESTATE_TAG_FILEPATH, folder.getPath())
                .putExtra(TorrentFilesFragment.SAVESTATE_TAG_NAME, "film");
        ActivityController<TorrentFilesActivity> files = Robolectric.buildActivity(TorrentFilesActivity.class, open).setup();
        opened.add(files);
        ListView rows = files.get().findViewById(R.id.lst_downloaded);
        // The cast control of the first row opens the same device picker as the play screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_cast).performClick();
        ShadowLooper.idleMainLooper();
        DevicesFragment devices = (DevicesFragment) files.get().getFragmentManager().findFragmentByTag("CLink_Devices");

        ssdp("tv", null);
        ListView list = devices.getView().findViewById(R.id.lst_devices);
        assertTrue("renderer listed", UpdateDbTest.waitFor(() -> list.getAdapter().getCount() == 1));
        // A null view is enough, because the picker reads only the position.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        Intent next = Shadows.shadowOf(files.get()).getNextStartedActivity();
        assertEquals(CLinkControlActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CLinkControlActivity> host = Robolectric.buildActivity(CLinkControlActivity.class, next).setup();
        opened.add(host);
        // Here CurrentURI is the local file path rather than an http address.
        assertTrue("file sent", UpdateDbTest.waitFor(() -> soapTo("tv").stream().anyMatch(
                s -> s.contains("<u:SetAVTransportURI") && s.contains("<CurrentURI>" + file.getPath() + "</CurrentURI>"))));
        // the remote has taken the renderer's answer (its duration) before the test closes it
        ControlFragment remote = (ControlFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.activity_clink_control);
        TextView total = remote.getView().findViewById(R.id.txt_total_time);
        assertTrue("duration shown", UpdateDbTest.waitFor(() -> {
            // Each retry idles the looper, so the answer the remote received is applied to its
            // views.
            ShadowLooper.idleMainLooper();
            return "00:02:05".contentEquals(total.getText());
        }));
    }

    /** The remote on the renderer "tv", picked, playing VIDEO. */
    private ActivityController<CLinkControlActivity> openRemoteOnTv() throws Exception {
        ssdp("tv", null);
        DLNAContainer.getInstance().setSelectedDevice(DLNAContainer.getInstance().getDevice(0));
        ControlInputData input = new ControlInputData();
        input.mPlayUrl = VIDEO;
        return Robolectric.buildActivity(CLinkControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CLinkControlActivity.class).putExtra("INTENT_CONTROL_INPUT_DATA", input)).setup();
    }

    @Test
    public void backOnTheRemoteStopsItsPolling() throws Exception {
        // Replaces setUp's AVTransport route: GetPositionInfo answers 00:00:10, and every other
        // action goes through the GetMediaInfo reply.
        server.route("127.0.0.1/dlna/tv/avt", r -> r.headers.get("SOAPACTION").get(0).contains("GetPositionInfo")
                ? soapReply(r, "GetPositionInfo", "<RelTime>00:00:10</RelTime>")
                : soapReply(r, "GetMediaInfo", "<MediaDuration>00:02:05</MediaDuration>"));
        ActivityController<CLinkControlActivity> host = openRemoteOnTv();
        // it polls the renderer's position once a second while it plays
        assertTrue("polling", UpdateDbTest.waitFor(() -> {
            // Each pass advances one second of looper time, enough for one poll per pass.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return positionPolls() >= 2;
        }));
        // Lets requests already in flight reach the log before Back is pressed.
        Thread.sleep(300);

        // Back closes it, and the system destroys it
        host.get().onBackPressed();
        assertTrue(host.get().isFinishing());
        host.pause().stop().destroy();
        // The count taken after destroy is the baseline; five seconds of looper time and half a
        // second of real time must add no GetPositionInfo call.
        int polls = positionPolls();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(polls, positionPolls());
    }

    @Test
    public void backBeforeTheRendererAnswersPlayLeavesNoCrash() throws Exception {
        // the renderer takes a second to start playing
        server.route("127.0.0.1/dlna/tv/avt", r -> {
            // Only the Play action ends with #Play and a closing quote, and only it is held for
            // one second.
            if (r.headers.get("SOAPACTION").get(0).endsWith("#Play\"")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // The interrupt is rethrown as an InterruptedIOException, so the route's reply
                    // is abandoned instead of being sent late.
                    throw new java.io.InterruptedIOException();
                }
            }
            return soapReply(r, "GetMediaInfo", "<MediaDuration>00:02:05</MediaDuration>");
        });
        ActivityController<CLinkControlActivity> host = openRemoteOnTv();
        assertTrue("play sent", UpdateDbTest.waitFor(() -> soapTo("tv").stream().anyMatch(s -> s.contains("<u:Play"))));

        // the user leaves while the renderer still thinks; its answer comes to a remote that is gone
        host.get().onBackPressed();
        host.pause().stop().destroy();
        // The 1.5 s wait outlasts the one-second delay on Play, so its reply arrives after
        // destroy, and idling then runs whatever it posted. There are no asserts: the noCrash rule
        // is what can fail this test.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    private int positionPolls() {
        // Counts GetPositionInfo bodies among tv's AVTransport calls.
        return (int) soapTo("tv").stream().filter(s -> s.contains("<u:GetPositionInfo")).count();
    }

    @Test
    public void onlyRenderersAreKeptOnceAndByeByeRemovesTheSelectedOne() throws Exception {
        // nas is a MediaServer and must not be counted.
        ssdp("nas", null);
        // tv arrives twice, once by an alive NOTIFY and once by a search answer, and must be
        // listed once.
        ssdp("tv", "ssdp:alive");
        ssdp("tv", null);
        assertEquals(1, DLNAContainer.getInstance().getCount());
        assertEquals("uuid:tv", DLNAContainer.getInstance().getDevice(0).getUDN());

        DLNAContainer.getInstance().setSelectedDevice(DLNAContainer.getInstance().getDevice(0));
        // A byebye for the selected device must empty both the list and the selection.
        ssdp("tv", "ssdp:byebye");
        assertEquals(0, DLNAContainer.getInstance().getCount());
        assertNull(DLNAContainer.getInstance().getSelectedDevice());
    }
}
