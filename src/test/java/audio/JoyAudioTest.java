/*
 * Robolectric tests of the voice library through JoyAudioLibJNIWrapper and JoyAudioLib: recording
 * with speech recognition, direct recording, playback, and upload and download against a local
 * HTTP server, plus the HttpProcessor, JsonParser and VoiceProcessor helpers. The four native
 * status callbacks are shadowed to append text lines to a shared list, and each test waits for its
 * line with await while pumping the main looper. Microphone input comes from ShadowAudioRecord fed
 * with a generated 440 Hz sine, and recorded files are checked by decoding them and measuring that
 * tone. setUp starts the server once, builds the app activity and points the wrapper at the server
 * before every test.
 */
package audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import ccc.mhws.guopan.AppActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.jalvero.hxty.libvoice.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JoyAudioTest.ShadowWrapper.class)
public class JoyAudioTest {
    static final String ROLE = "{\"userid\":\"u9\",\"serverid\":\"s1\",\"rolename\":\"名字\",\"rolelevel\":12}";
    /**
     * CopyOnWriteArrayList because the shadowed natives append from other threads while await
     * iterates the list on the test thread.
     */
    static final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Static, so the server started by the first setUp serves all later tests.
     */
    static String server;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Captures the four natives the wrapper calls on the GL thread. */
    @Implements(JoyAudioLibJNIWrapper.class)
    public static class ShadowWrapper {
        @Implementation protected static void nativeDownloadStatusNotify(String id, int code, String data) {
            calls.add("download " + id + " " + code + " " + data);
        }
        @Implementation protected static void nativeUploadStatusNotify(String id, int code, String data) {
            calls.add("upload " + id + " " + code + " " + data);
        }
        @Implementation protected static void nativePlayStatusNotify(boolean ok, String reason) {
            calls.add("play " + ok + " " + reason);
        }
        @Implementation protected static void nativeRecordStatusNotify(boolean ok, String reason) {
            calls.add("record " + ok + " " + reason);
        }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            int port = freePort();
            // VoiceServer is loaded by name and its main runs with the port as its only argument;
            // server is set only after that call returns.
            Class.forName("VoiceServer").getMethod("main", String[].class).invoke(null, (Object) new String[] { "" + port });
            server = "http://127.0.0.1:" + port;
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        // Called before every test because unknownVoiceOrNoServerReportsFailure repoints both URLs
        // at a dead port; the idle lets work posted to the main looper run before calls is
        // cleared.
        JoyAudioLibJNIWrapper.initFromNative(server + "/up", server + "/down", "1.0.3", "7");
        idle();
        calls.clear();
        SpeechRecognizer.setHeardText();
    }

    @Test
    public void initFromNativeSetsUrlsAndChannel() {
        assertEquals(server + "/up", JoyAudioLib.strUploadUrl);
        assertEquals(server + "/down", JoyAudioLib.strDownloadUrl);
        assertEquals("1.0.3", JoyAudioLib.strGameVersion);
        // The expected channel joins 000123 and the last initFromNative argument, 7, with '#'.
        assertEquals("000123#7", JoyAudioLib.strChannel);
    }

    @Test
    public void recordingGivesRecognizedTextAndEncodedTone() throws Exception {
        feed(8000);
        SpeechRecognizer.setHeardText("你好", "世界");
        String path = tmp.getRoot() + "/talk.pcm";
        assertTrue(JoyAudioLibJNIWrapper.startRecord(path));
        idle();
        // About 300 ms of paced input, roughly 2400 samples at 8 kHz, reaches the recorder before
        // it stops.
        Thread.sleep(300);
        JoyAudioLibJNIWrapper.stopRecord();
        assertEquals("record true 你好世界", await("record"));
        // The encoded file sits at the given path with "gy" appended, so talk.pcm becomes
        // talk.pcmgy.
        assertTone(VoiceProcessor.Decode(20, 1, Files.readAllBytes(new File(path + "gy").toPath())));
    }

    @Test
    public void recordingSilenceReportsRecognizerError() throws Exception {
        // Amplitude 0 feeds pure silence, so the record callback is expected to fail with the
        // recognizer error even though heard text is set.
        feed(0);
        SpeechRecognizer.setHeardText("ignored");
        assertTrue(JoyAudioLibJNIWrapper.startRecord(tmp.getRoot() + "/quiet.pcm"));
        idle();
        Thread.sleep(100);
        JoyAudioLibJNIWrapper.stopRecord();
        assertEquals("record false No speech was heard", await("record"));
    }

    @Test
    public void directRecordingEncodesIntoFile() throws Exception {
        feed(8000);
        File out = new File(tmp.getRoot(), "direct.gy");
        // Unlike the wrapper, JoyAudioLib writes the encoded stream to the exact path given and
        // reports "stop" as its reason.
        assertTrue(JoyAudioLib.initRecord(out.getPath()));
        JoyAudioLib.startRecord();
        Thread.sleep(300);
        JoyAudioLib.stopRecord();
        assertEquals("record true stop", await("record"));
        assertTone(VoiceProcessor.Decode(20, 1, Files.readAllBytes(out.toPath())));
    }

    @Test
    public void playbackEndsWithEnd() throws Exception {
        File file = tmp.newFile("play.gy");
        Files.write(file.toPath(), VoiceProcessor.Encode(20, tone(4000, 8000)));
        assertTrue(JoyAudioLibJNIWrapper.startPlay(file.getPath()));
        idle();
        assertEquals("play true end", await("play"));
    }

    @Test
    public void uploadThenDownloadReturnsSameBytes() throws Exception {
        byte[] voice = VoiceProcessor.Encode(20, tone(1600, 8000));
        File file = tmp.newFile("up.gy");
        Files.write(file.toPath(), voice);
        assertTrue(JoyAudioLibJNIWrapper.uploadVoiceFile("u1", file.getPath(), ROLE));
        String up = await("upload");
        // The id is the server's response body and ends with a newline; it is passed unchanged to
        // the download.
        assertTrue(up, up.startsWith("upload u1 200 ") && up.endsWith("\n"));
        String id = up.substring("upload u1 200 ".length());
        File save = new File(tmp.getRoot(), "down.gy");
        assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile("d1", save.getPath(), id, ROLE));
        assertEquals("download d1 200 " + save.getPath(), await("download"));
        assertArrayEquals(voice, Files.readAllBytes(save.toPath()));
    }

    @Test
    public void unknownVoiceOrNoServerReportsFailure() throws Exception {
        String save = tmp.getRoot() + "/none.gy";
        // An id the server never issued gives HTTP 404, while a port with no listener gives code
        // -1.
        assertTrue(JoyAudioLibJNIWrapper.downloadVoiceFile("d2", save, "voice999\n", ROLE));
        assertTrue(await("download").startsWith("download d2 404 "));
        String dead = "http://127.0.0.1:" + freePort();
        JoyAudioLibJNIWrapper.initFromNative(dead, dead, "1.0.3", "7");
        idle();
        assertTrue(JoyAudioLibJNIWrapper.uploadVoiceFile("u2", tmp.newFile("x.gy").getPath(), ROLE));
        assertTrue(await("upload").startsWith("upload u2 -1 "));
    }

    @Test
    public void badRoleInfoOrEmptyFieldSendsNothing() throws Exception {
        String file = tmp.newFile("v.gy").getPath();
        // Each call here returns false at once: role info that is not JSON, role JSON with only
        // userid, an empty upload id, and an empty or newline-only voice id.
        assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile("u3", file, "not json"));
        assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile("u3", file, "{\"userid\":\"u9\"}"));
        assertFalse(JoyAudioLibJNIWrapper.uploadVoiceFile("", file, ROLE));
        assertFalse(JoyAudioLibJNIWrapper.downloadVoiceFile("d3", file, "", ROLE));
        assertFalse(JoyAudioLibJNIWrapper.downloadVoiceFile("d3", file, "\n", ROLE));
        // Sleeping and then idling gives any stray background request time to report, so an empty
        // list shows none was started.
        Thread.sleep(200);
        idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void httpParamsKeepOrderAndEncode() throws Exception {
        JSONObject json = new JSONObject().put("30", "a b").put("28", "x&y=名");
        // Parameters keep insertion order, 30 before 28, and values are form-encoded: a space
        // becomes '+', '&' and '=' become %26 and %3D, and the CJK character becomes its three
        // UTF-8 bytes.
        assertEquals("?30=a+b&28=x%26y%3D%E5%90%8D", HttpProcessor.getInstance().makeHttpParams(json));
    }

    @Test
    public void iatResultJoinsFirstCandidatesUpToAFault() {
        // Only the first candidate word of each ws entry is used, so "x" is dropped; an entry with
        // an empty cw stops the text after "a", and unparsable input yields an empty string.
        assertEquals("ab", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"a\"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"b\"}]}]}"));
        assertEquals("a", JsonParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"a\"}]},{\"cw\":[]}]}"));
        assertEquals("", JsonParser.parseIatResult("oops"));
    }

    @Test
    public void encodeDropsOddBytePadsLastFrame() {
        assertNull(VoiceProcessor.Encode(20, null));
        assertNull(VoiceProcessor.Encode(20, new byte[1]));
        // The 323 bytes lose the odd byte and become 161 samples; with 160-sample frames that is
        // one full frame and one padded frame, so decoding gives 2 × 160 samples of 2 bytes, 640
        // bytes.
        byte[] pcm = VoiceProcessor.Decode(20, 1, VoiceProcessor.Encode(20, new byte[161 * 2 + 1]));
        assertEquals(2 * 160 * 2, pcm.length);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket closes on return, leaving
        // the port free for the server or usable as a dead address.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Waits (at most 10 s) for the first native call that starts with the prefix. */
    static String await(String prefix) throws InterruptedException {
        // Each round idles the main looper before scanning, so callbacks posted there get
        // delivered; the first matching line is returned, so a second await on the same prefix
        // within one test sees the old line.
        for (int i = 0; i < 1000; i++) {
            idle();
            for (String call : calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + calls);
    }

    /** 16-bit little-endian PCM of a 440 Hz sine at 8 kHz, starting at sample start. */
    static byte[] tone(int samples, int amplitude, long start) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            // start offsets the phase, so consecutive reads continue the same wave; with amplitude
            // 8000 the samples stay within about ±8000, well inside a short.
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (start + i) / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    static byte[] tone(int samples, int amplitude) {
        return tone(samples, amplitude, 0);
    }

    /** The microphone hears the 440 Hz tone at the amplitude, paced at about real time. */
    static void feed(final int amplitude) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long pos = 0;
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // size / 2 * 2 rounds an odd request down to whole samples, and pos advances so
                // the next read continues the wave.
                System.arraycopy(tone(size / 2, amplitude, pos), 0, data, offset, size / 2 * 2);
                pos += size / 2;
                try {
                    // Sleeping size / 16 ms paces input at 8000 samples per second: a 3200-byte
                    // read is 1600 samples and sleeps 200 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size / 2 * 2;
            }
        });
    }

    /** The decoded PCM keeps the 440 Hz tone: strong there, weak at 1 kHz. */
    static void assertTone(byte[] pcm) {
        double at440 = level(pcm, 440);
        // A pure tone of amplitude A measures about A / 2 at its own frequency, so a generated
        // 8000 tone gives near 4000 at 440 Hz; the check demands over 1000 and twenty times the 1
        // kHz level.
        assertTrue("440 Hz level " + at440, at440 > 1000 && at440 > 20 * level(pcm, 1000));
    }

    static double level(byte[] pcm, double hz) {
        double re = 0, im = 0;
        int n = pcm.length / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            re += s * Math.cos(2 * Math.PI * hz * i / 8000);
            im += s * Math.sin(2 * Math.PI * hz * i / 8000);
        }
        // re and im form one DFT bin at hz, and dividing by n makes the level independent of the
        // length.
        return Math.hypot(re, im) / n;
    }
}
