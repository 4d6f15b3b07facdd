package br.org.velsaren.transmissao.helpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the ICY metadata that an internet radio stream interleaves with its audio: asked for with
 * "Icy-MetaData: 1", it comes after every icy-metaint audio bytes, one length byte (times 16)
 * followed by text such as "StreamTitle='Artist - Title';".
 */
public class SongInfoReader {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private URL url;
    private String metadata;

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Connects, skips the first block of audio and keeps the metadata that follows it.
     */
    public void refresh() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        try (DataInputStream stream = new DataInputStream(connection.getInputStream())) {
            String metaInt = connection.getHeaderField("icy-metaint");
            if (metaInt == null) {
                throw new IOException("The stream sends no ICY metadata");
            }
            stream.readFully(new byte[Integer.parseInt(metaInt.trim())]);
            byte[] block = new byte[stream.readUnsignedByte() * 16];
            stream.readFully(block);
            metadata = new String(block, StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The StreamTitle of the last block read, or "" when that block has none.
     */
    public String getArtistTitle() throws IOException {
        if (metadata == null) {
            throw new IOException("No metadata has been read");
        }
        Matcher matcher = STREAM_TITLE.matcher(metadata);
        return matcher.find() ? matcher.group(1) : "";
    }
}
