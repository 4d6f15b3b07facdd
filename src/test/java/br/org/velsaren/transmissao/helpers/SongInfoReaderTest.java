/*
 * Tests SongInfoReader against the full StubServer radio stream and against one-shot sockets that
 * send a fixed head and body. It must read the title that follows the first METAINT audio bytes. A
 * zero-length metadata block must give an empty title. A response without icy-metaint must make
 * both refresh and getArtistTitle throw IOException.
 */
package br.org.velsaren.transmissao.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import stubs.StubServer;

public class SongInfoReaderTest {

    /** Answers one request with the given head and body, then closes. */
    private static URL serveOnce(String head, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the returned URL then carries.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (server; Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                // Consumes one read of the request, without parsing it, before answering.
                socket.getInputStream().read(new byte[4096]);
                // The head must end with its own CRLF; the extra "\r\n" closes the header section.
                out.write(("HTTP/1.0 200 OK\r\n" + head + "\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
            } catch (IOException ignored) {
                // the reader has gone
            }
        }).start();
        return new URL("http://localhost:" + server.getLocalPort() + "/radio");
    }

    @Test
    public void readsTheTitleThatFollowsTheFirstAudioBlock() throws IOException {
        StubServer stub = new StubServer(0);
        try {
            SongInfoReader reader = new SongInfoReader();
            reader.setUrl(new URL(stub.url("/radio")));
            reader.refresh();
            // The stub's counter starts at 0, so the first metadata block carries the first line
            // of titles.txt.
            assertEquals("Coral Esperança - Manhã de Sol", reader.getArtistTitle());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void aBlockWithoutTitleGivesAnEmptyTitle() throws IOException {
        SongInfoReader reader = new SongInfoReader();
        // Four audio bytes, then a length byte of 0, meaning a block with no text.
        reader.setUrl(serveOnce("icy-metaint: 4\r\n", new byte[] {1, 2, 3, 4, 0}));
        reader.refresh();
        assertEquals("", reader.getArtistTitle());
    }

    @Test
    public void aStreamWithoutMetadataIsAnError() throws IOException {
        SongInfoReader reader = new SongInfoReader();
        // No icy-metaint header, so the stream has no metadata to find.
        reader.setUrl(serveOnce("Content-Type: audio/mpeg\r\n", new byte[16]));
        assertThrows(IOException.class, reader::refresh);
        // After a failed refresh, getArtistTitle throws too.
        assertThrows(IOException.class, reader::getArtistTitle);
    }
}
