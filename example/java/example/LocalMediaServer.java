/*
 * Serves generated audio over HTTP on the loopback address so the SDK can download media by URL.
 * The constructor binds the port, registers one handler for every path and starts the server. url
 * gives the base address with the real bound port, and stop shuts the server down. The handler
 * builds each body on request: a sine-wave WAV from toneWav or a two-track MIDI file from song.
 * Any other path, or a request whose numbers don't parse, gets a 404.
 */
package example;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * The host's media server on this machine (getBaseServerUrl): serves the files a page names.
 *   /tone/HZ/MS.wav  a tone, 16-bit mono PCM at 44100 Hz
 *   /song.mid        a MIDI file of 2 s at 120 bpm, tracks "Piano" and "Violin"
 */
public class LocalMediaServer {
    private final HttpServer server;

    public LocalMediaServer(int port) throws IOException {
        // Backlog 0 leaves the queue length to the system default; port 0 would pick a free port,
        // which url reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try {
                if (path.startsWith("/tone/") && path.endsWith(".wav")) {
                    // For /tone/440/250.wav the text between prefix and suffix is 440/250, giving
                    // hz 440 and ms 250; a missing part or a non-number throws and becomes a 404.
                    String[] parts = path.substring(6, path.length() - 4).split("/");
                    body = toneWav(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                } else if (path.equals("/song.mid")) {
                    body = song();
                } else {
                    body = null;
                }
            } catch (Exception e) {
                body = null;
            }
            if (body == null) {
                // Length -1 tells the server there is no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static byte[] toneWav(int hz, int ms) {
        // For 250 ms this is 44100 * 250 / 1000 = 11025 samples, two bytes each, after the 44-byte
        // header.
        int samples = RobolectricHost.SAMPLE_RATE * ms / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The header declares PCM format 1, one channel, the sample rate, a byte rate of rate
        // times 2, block align 2 and 16 bits, little-endian as WAV requires; the RIFF size is the
        // data size plus the 36 header bytes after that field.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RobolectricHost.SAMPLE_RATE)
                .putInt(RobolectricHost.SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Amplitude is half of full scale.
            wav.putShort((short) (0.5 * Short.MAX_VALUE * Math.sin(2 * Math.PI * hz * i / RobolectricHost.SAMPLE_RATE)));
        }
        return wav.array();
    }

    public static byte[] song() throws Exception {
        // 480 ticks per quarter note; at MIDI's default 120 bpm the four beats take 2 seconds.
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        String[] names = {"Piano", "Violin"};
        for (int t = 0; t < names.length; t++) {
            Track track = sequence.createTrack();
            byte[] name = names[t].getBytes();
            // Meta type 0x03 is the track name, placed at tick 0.
            track.add(new MidiEvent(new MetaMessage(0x03, name, name.length), 0));
            for (int beat = 0; beat < 4; beat++) {
                // Track t plays on channel t, note 60 for the first and 67 for the second, each
                // note lasting 470 of its 480 ticks so consecutive notes don't overlap.
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, t, 60 + 7 * t, 90), beat * 480L));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, t, 60 + 7 * t, 0), beat * 480L + 470));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // File type 1 keeps the two tracks separate in one file.
        MidiSystem.write(sequence, 1, out);
        return out.toByteArray();
    }
}
